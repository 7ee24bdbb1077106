/*
 * Runs a Looper thread that owns an EGL context, an H.264 and an AAC MediaCodec, and a MediaMuxer.
 * The public methods only post messages, and EncoderHandler runs the matching handle methods on
 * that thread, so all codec, muxer and GL work happens there in posting order. startRecording
 * starts the thread and waits on mReadyFence until its handler exists; frames, texture ids and
 * audio sent before then are dropped. Encoded output is held in mPending until the muxer has every
 * track it waits for. stopRecording signals end of stream, drains both encoders, releases
 * everything and quits the looper.
 */
package com.cyvetec.mediasdk.encoder.video;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.cyvetec.mediasdk.encoder.gles.EglCore;
import com.cyvetec.mediasdk.filter.advanced.MagicImageAdjustFilter;
import com.cyvetec.mediasdk.filter.base.MagicBaseFilter;
import com.cyvetec.mediasdk.filter.base.MagicCameraInputFilter;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Encodes what the GL view shows into an MP4 file, on a thread of its own: each frame draws the
 * view's texture (the decoder's external texture, or the picture's texture) with the view's
 * geometry and this encoder's adjust filter into a window surface on an H.264 MediaCodec encoder's
 * input surface. PCM16 at 44.1 kHz stereo given to addAudioData is encoded as AAC into the same
 * file by MediaMuxer.
 */
public class TextureMovieEncoder implements Runnable {
    private static final String TAG = "TextureMovieEncoder";

    private static final int MSG_START_RECORDING = 0;
    private static final int MSG_STOP_RECORDING = 1;
    private static final int MSG_FRAME_AVAILABLE = 2;
    private static final int MSG_SET_TEXTURE_ID = 3;
    private static final int MSG_UPDATE_SHARED_CONTEXT = 4;
    private static final int MSG_AUDIO_AVAILABLE = 5;
    private static final int MSG_QUIT = 6;

    private static final String VIDEO_MIME_TYPE = "video/avc";
    private static final String AUDIO_MIME_TYPE = "audio/mp4a-latm";
    private static final int FRAME_RATE = 30;
    private static final int IFRAME_INTERVAL = 5;
    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNELS = 2;
    private static final int AUDIO_BIT_RATE = 128000;
    /**
     * The wait for each dequeue, in microseconds: 10 ms.
     */
    private static final int TIMEOUT_USEC = 10000;
    // How many empty waits of TIMEOUT_USEC the end of stream may take before the encoder is left.
    private static final int EOS_TRIES = 100;

    // ----- accessed on the encoder thread only -----
    private WindowSurface mInputWindowSurface;
    private EglCore mEglCore;
    private MagicCameraInputFilter mInput;
    private MagicBaseFilter mBaseFilter;
    private int mTextureId;
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * -1 never equals a real preview size, so the first frame after prepareFilters always sizes
     * the input framebuffers.
     */
    private int mInputWidth = -1;
    private int mInputHeight = -1;
    private MediaCodec mVideoEncoder;
    private MediaCodec mAudioEncoder;
    private MediaMuxer mMuxer;
    /**
     * Muxer track indexes; each stays -1 until its encoder reports an output format.
     */
    private int mVideoTrack = -1;
    private int mAudioTrack = -1;
    private boolean mMuxerStarted;
    /**
     * Set when audio is first handled; it decides whether the muxer waits for an audio track and
     * whether stop sends audio end of stream.
     */
    private boolean mAudioGiven;
    /**
     * Total PCM bytes queued so far; this count is the clock for the audio timestamps.
     */
    private long mAudioBytes;
    private MediaCodec.BufferInfo mBufferInfo;
    /**
     * Copies of encoded samples produced before the muxer started, kept so the codec buffers can
     * be released.
     */
    private final List<PendingSample> mPending = new ArrayList<>();

    // ----- accessed by several threads -----
    private volatile EncoderHandler mHandler;
    /**
     * Guards mReady and mRunning; startRecording waits on it until run has created the handler.
     */
    private final Object mReadyFence = new Object();
    private boolean mReady;
    private boolean mRunning;
    /**
     * Written by the caller's thread and read on the encoder thread at each frame.
     */
    private volatile int mPreviewWidth = -1;
    private volatile int mPreviewHeight = -1;
    /**
     * Replaced from any thread; a null in either buffer skips the geometry pass for that frame.
     */
    private volatile FloatBuffer mGLCubeBuffer;
    private volatile FloatBuffer mGLTextureBuffer;
    /**
     * One instance for the encoder's lifetime; it is initialised again in each new context, and at
     * every frame.
     */
    private final MagicImageAdjustFilter filter = new MagicImageAdjustFilter();

    /**
     * What to record: output file, video size, video bit rate, and the EGL context whose textures
     * the encoder draws.
     */
    public static class EncoderConfig {
        final File mOutputFile;
        final int mWidth;
        final int mHeight;
        final int mBitRate;
        final EGLContext mEglContext;

        public EncoderConfig(File outputFile, int width, int height, int bitRate,
                             EGLContext sharedEglContext) {
            mOutputFile = outputFile;
            mWidth = width;
            mHeight = height;
            mBitRate = bitRate;
            mEglContext = sharedEglContext;
        }

        @Override
        public String toString() {
            return "EncoderConfig: " + mWidth + "x" + mHeight + " @" + mBitRate +
                    " to '" + mOutputFile.toString() + "' ctxt=" + mEglContext;
        }
    }

    /**
     * Starts the encoder thread and the recording; returns once the thread takes messages. Ignored
     * while a recording runs.
     */
    public void startRecording(EncoderConfig config) {
        Log.d(TAG, "Encoder: startRecording()");
        // mRunning is set under the lock before the thread starts, so a second call returns
        // instead of starting another thread.
        synchronized (mReadyFence) {
            if (mRunning) {
                Log.w(TAG, "Encoder thread already running");
                return;
            }
            mRunning = true;
            new Thread(this, "TextureMovieEncoder").start();
            // This loops because wait can return early; run sets mReady and calls notify only
            // after it has created mHandler.
            while (!mReady) {
                try {
                    mReadyFence.wait();
                } catch (InterruptedException ie) {
                    // ignore
                }
            }
        }
        // mHandler is volatile and is set before mReady, so the start message reaches the new
        // thread's handler.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_START_RECORDING, config));
    }

    /**
     * Ends the recording: the file is finished and the thread ends after the frames sent before.
     */
    public void stopRecording() {
        EncoderHandler handler = mHandler;
        if (handler == null) {
            return;
        }
        // Quit is posted after stop, so the looper ends only once the file is finished; frames
        // already posted run first, because messages run in order.
        handler.sendMessage(handler.obtainMessage(MSG_STOP_RECORDING));
        handler.sendMessage(handler.obtainMessage(MSG_QUIT));
    }

    public boolean isRecording() {
        synchronized (mReadyFence) {
            return mRunning;
        }
    }

    /**
     * The GL view's context changed (its surface was made again): draw from the new one.
     */
    public void updateSharedContext(EGLContext sharedContext) {
        EncoderHandler handler = mHandler;
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(MSG_UPDATE_SHARED_CONTEXT, sharedContext));
        }
    }

    /**
     * Size of the pictures the view draws; the encoder's offscreen passes run at that size.
     */
    public void setPreviewSize(int width, int height) {
        mPreviewWidth = width;
        mPreviewHeight = height;
    }

    /**
     * The view's geometry (crop, rotation, fit) for the next frames.
     */
    public void setTextureCubeBuffer(FloatBuffer textureBuffer, FloatBuffer cubeBuffer) {
        mGLTextureBuffer = textureBuffer;
        mGLCubeBuffer = cubeBuffer;
    }

    public void setTextureId(int id) {
        EncoderHandler handler;
        // Before the thread is ready there is no handler, so the id is dropped; afterwards it is
        // applied on the encoder thread, in order with the frames.
        synchronized (mReadyFence) {
            if (!mReady) {
                return;
            }
            handler = mHandler;
        }
        handler.sendMessage(handler.obtainMessage(MSG_SET_TEXTURE_ID, id, 0, null));
    }

    /**
     * Encodes the current texture as the frame at timestampNanos (nanoseconds from the start of
     * the video). previewMode 0: the texture is the external texture of surfaceTexture; 1: a 2D
     * picture texture.
     */
    public void frameAvailable(SurfaceTexture surfaceTexture, long timestampNanos, int previewMode) {
        EncoderHandler handler;
        synchronized (mReadyFence) {
            if (!mReady) {
                return;
            }
            handler = mHandler;
        }
        // The transform is read on the caller's thread, right after the SurfaceTexture update it
        // belongs to; a new array for each frame keeps queued frames from sharing one. Without a
        // SurfaceTexture, the identity matrix leaves the texture coordinates unchanged.
        float[] transform = new float[16];
        if (surfaceTexture != null) {
            surfaceTexture.getTransformMatrix(transform);
        } else {
            Matrix.setIdentityM(transform, 0);
        }
        // previewMode travels in arg1, and the transform with the boxed timestamp travels in obj.
        handler.sendMessage(handler.obtainMessage(MSG_FRAME_AVAILABLE, previewMode, 0,
                new Object[]{transform, timestampNanos}));
    }

    /**
     * PCM16 samples, 44.1 kHz stereo, following the samples given before; their time is counted
     * from the start of the video. Audio given before the first frame goes into the file; audio
     * given only after a file was started without any is dropped.
     */
    public void addAudioData(byte[] buf, int len) {
        EncoderHandler handler;
        synchronized (mReadyFence) {
            if (!mReady) {
                return;
            }
            handler = mHandler;
        }
        handler.sendMessage(handler.obtainMessage(MSG_AUDIO_AVAILABLE, new AudioCache(buf, len)));
    }

    /**
     * The adjust filter the frames are drawn through (colour adjustments and effects of the
     * export).
     */
    public MagicImageAdjustFilter getFilter() {
        return filter;
    }

    @Override
    public void run() {
        // Looper.prepare must run before the handler is created, because the handler binds to this
        // thread's looper.
        Looper.prepare();
        synchronized (mReadyFence) {
            mHandler = new EncoderHandler(this);
            mReady = true;
            mReadyFence.notify();
        }
        // Blocks here, handling messages, until MSG_QUIT calls quit.
        Looper.loop();

        Log.d(TAG, "Encoder thread exiting");
        synchronized (mReadyFence) {
            // Cleared under the lock so that isRecording turns false and startRecording can start
            // a new thread.
            mReady = mRunning = false;
            mHandler = null;
        }
    }

    /**
     * Holds the encoder weakly so a queued message does not keep it alive; once it is collected,
     * messages are dropped.
     */
    private static class EncoderHandler extends Handler {
        private final WeakReference<TextureMovieEncoder> mWeakEncoder;

        EncoderHandler(TextureMovieEncoder encoder) {
            mWeakEncoder = new WeakReference<>(encoder);
        }

        @Override
        public void handleMessage(Message inputMessage) {
            TextureMovieEncoder encoder = mWeakEncoder.get();
            if (encoder == null) {
                return;
            }
            switch (inputMessage.what) {
                case MSG_START_RECORDING:
                    encoder.handleStartRecording((EncoderConfig) inputMessage.obj);
                    break;
                case MSG_STOP_RECORDING:
                    encoder.handleStopRecording();
                    break;
                case MSG_FRAME_AVAILABLE:
                    Object[] args = (Object[]) inputMessage.obj;
                    encoder.handleFrameAvailable((float[]) args[0], (Long) args[1], inputMessage.arg1);
                    break;
                case MSG_SET_TEXTURE_ID:
                    // Set directly; the next frame draws from this texture.
                    encoder.mTextureId = inputMessage.arg1;
                    break;
                case MSG_UPDATE_SHARED_CONTEXT:
                    encoder.handleUpdateSharedContext((EGLContext) inputMessage.obj);
                    break;
                case MSG_AUDIO_AVAILABLE:
                    encoder.handleAudio((AudioCache) inputMessage.obj);
                    break;
                case MSG_QUIT:
                    Looper.myLooper().quit();
                    break;
                default:
                    throw new RuntimeException("Unhandled msg what=" + inputMessage.what);
            }
        }
    }

    /**
     * Resets the per-file state, then builds the video encoder, the audio encoder, the muxer, and
     * an EGL surface on the video encoder's input surface.
     */
    private void handleStartRecording(EncoderConfig config) {
        Log.d(TAG, "handleStartRecording " + config);
        mVideoWidth = config.mWidth;
        mVideoHeight = config.mHeight;
        mBufferInfo = new MediaCodec.BufferInfo();
        mVideoTrack = mAudioTrack = -1;
        mMuxerStarted = mAudioGiven = false;
        mAudioBytes = 0;
        mPending.clear();
        try {
            MediaFormat format = MediaFormat.createVideoFormat(VIDEO_MIME_TYPE, config.mWidth, config.mHeight);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, config.mBitRate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
            mVideoEncoder = MediaCodec.createEncoderByType(VIDEO_MIME_TYPE);
            mVideoEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // createInputSurface has to come between configure and start; frames then reach the
            // encoder through GL rather than through input buffers.
            android.view.Surface inputSurface = mVideoEncoder.createInputSurface();
            mVideoEncoder.start();

            MediaFormat audioFormat = MediaFormat.createAudioFormat(AUDIO_MIME_TYPE, SAMPLE_RATE, CHANNELS);
            audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, AUDIO_BIT_RATE);
            mAudioEncoder = MediaCodec.createEncoderByType(AUDIO_MIME_TYPE);
            mAudioEncoder.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mAudioEncoder.start();

            // The muxer is not started here; drain starts it once the tracks it needs have
            // formats.
            mMuxer = new MediaMuxer(config.mOutputFile.toString(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            // Shares textures with config.mEglContext so the view's textures can be drawn here;
            // the recordable flag lets the surface feed the encoder.
            mEglCore = new EglCore(config.mEglContext, EglCore.FLAG_RECORDABLE);
            mInputWindowSurface = new WindowSurface(mEglCore, inputSurface, true);
            // The context must be current before prepareFilters creates the GL programs in it.
            mInputWindowSurface.makeCurrent();
            prepareFilters();
        } catch (IOException ioe) {
            throw new RuntimeException(ioe);
        }
    }

    private void prepareFilters() {
        mInput = new MagicCameraInputFilter();
        mInput.init();
        mBaseFilter = new MagicBaseFilter();
        mBaseFilter.init();
        filter.init();
        // -1 forces the first frame in the new context to size the input framebuffers again.
        mInputWidth = mInputHeight = -1;
    }

    private void releaseFilters() {
        if (mInput != null) {
            mInput.destroy();
            mInput = null;
        }
        if (mBaseFilter != null) {
            mBaseFilter.destroy();
            mBaseFilter = null;
        }
        // the chain stays as it is; its programs and framebuffers belong to this thread's context
        filter.destroy();
    }

    private void handleFrameAvailable(float[] transform, long timestampNanos, int previewMode) {
        // Frames arriving before start or after stop find no encoder and are ignored.
        if (mVideoEncoder == null) {
            return;
        }
        // Draining before each draw moves the output produced so far to the muxer, so the
        // encoder's output buffers do not fill up.
        drainVideo(false);
        // For example, with a 720x1280 preview and input still at -1x-1 after prepareFilters, both
        // sizes become 720x1280 and the camera framebuffer and base filter are resized; later
        // frames of the same size skip this step.
        if (mPreviewWidth != mInputWidth || mPreviewHeight != mInputHeight) {
            mInputWidth = mPreviewWidth;
            mInputHeight = mPreviewHeight;
            mInput.initCameraFrameBuffer(mInputWidth, mInputHeight);
            mBaseFilter.onInputSizeChanged(mInputWidth, mInputHeight);
        }
        // Display sizes follow the video size on every frame, while input sizes follow the preview
        // size.
        mInput.onDisplaySizeChanged(mVideoWidth, mVideoHeight);
        mBaseFilter.onDisplaySizeChanged(mVideoWidth, mVideoHeight);
        filter.init();
        filter.onDisplaySizeChanged(mVideoWidth, mVideoHeight);
        filter.onInputSizeChanged(mInputWidth, mInputHeight);

        // Mode 0 first turns the external texture into a 2D texture through mInput, using the
        // SurfaceTexture transform; mode 1 uses the 2D texture id as it is.
        int textureId = mTextureId;
        if (previewMode == 0) {
            mInput.setTextureTransformMatrix(transform);
            textureId = mInput.onDrawToTexture(textureId);
        }
        if (mGLCubeBuffer != null && mGLTextureBuffer != null) {
            textureId = mBaseFilter.onDrawToTexture(textureId, mGLCubeBuffer, mGLTextureBuffer);
        }
        // The last pass draws into the window surface at the full video size.
        GLES20.glViewport(0, 0, mVideoWidth, mVideoHeight);
        filter.onDrawFrame(textureId);

        // The timestamp must be set before the swap that submits the frame to the encoder.
        mInputWindowSurface.setPresentationTime(timestampNanos);
        mInputWindowSurface.swapBuffers();
    }

    /**
     * Queues the PCM into the AAC encoder, in pieces of its input buffers, each stamped with the
     * time of its first sample.
     */
    private void handleAudio(AudioCache cache) {
        if (mAudioEncoder == null) {
            return;
        }
        // Once the muxer has started without an audio track, no track can be added, so the audio
        // is dropped.
        if (mMuxerStarted && mAudioTrack < 0) {
            Log.w(TAG, "audio after the file was started without audio: dropped");
            return;
        }
        // Once audio has been given, drain waits for the audio track before starting the muxer.
        mAudioGiven = true;
        int offset = 0;
        while (offset < cache.len) {
            int index = mAudioEncoder.dequeueInputBuffer(TIMEOUT_USEC);
            // No input buffer became free within 10 ms: draining output lets the encoder free one,
            // and the loop then retries the same offset.
            if (index < 0) {
                drainAudio(false);
                continue;
            }
            ByteBuffer input = mAudioEncoder.getInputBuffers()[index];
            input.clear();
            // If input buffers hold 4096 bytes, a 10000-byte cache goes in as 4096, 4096 and 1808
            // bytes, each stamped before its bytes are counted.
            int size = Math.min(input.remaining(), cache.len - offset);
            input.put(cache.audioBuf, offset, size);
            mAudioEncoder.queueInputBuffer(index, 0, size, audioTimeUs(), 0);
            mAudioBytes += size;
            offset += size;
            drainAudio(false);
        }
    }

    // 2 bytes a sample, CHANNELS samples a frame, SAMPLE_RATE frames a second
    private long audioTimeUs() {
        // Bytes become frames first and then microseconds: 88200 bytes is 22050 frames, and 22050
        // * 1000000 / 44100 = 500000 us. Both divisions truncate.
        return mAudioBytes / (2 * CHANNELS) * 1000000L / SAMPLE_RATE;
    }

    private void handleStopRecording() {
        Log.d(TAG, "handleStopRecording");
        try {
            // Tells the surface encoder that no more frames will come; if the codec refuses, the
            // exception is logged and draining still goes on.
            mVideoEncoder.signalEndOfInputStream();
        } catch (IllegalStateException e) {
            Log.w(TAG, "signalEndOfInputStream", e);
        }
        // Waits for the video end of stream, allowing up to EOS_TRIES empty waits of 10 ms.
        drainVideo(true);
        if (mAudioGiven) {
            // The audio end of stream is sent as an empty input buffer; if no buffer frees within
            // 10 ms, it is not sent, and drainAudio gives up after EOS_TRIES empty waits.
            int index = mAudioEncoder.dequeueInputBuffer(TIMEOUT_USEC);
            if (index >= 0) {
                mAudioEncoder.queueInputBuffer(index, 0, 0, audioTimeUs(), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
            drainAudio(true);
        }
        // Audio was expected but its format never arrived: the muxer starts with video alone and
        // writes the samples still pending.
        if (!mMuxerStarted && mVideoTrack >= 0) {
            startMuxer();
        }
        releaseEncoder();
    }

    private void handleUpdateSharedContext(EGLContext newSharedContext) {
        Log.d(TAG, "handleUpdatedSharedContext " + newSharedContext);
        // Before a recording starts there is nothing to move to the new context.
        if (mEglCore == null) {
            return;
        }
        // The EGL surface and the filters' GL objects are released while the old context still
        // exists, before that context goes; the same encoder input surface then gets a new EGL
        // surface in the new context.
        mInputWindowSurface.releaseEglSurface();
        releaseFilters();
        mEglCore.release();

        mEglCore = new EglCore(newSharedContext, EglCore.FLAG_RECORDABLE);
        mInputWindowSurface.recreate(mEglCore);
        mInputWindowSurface.makeCurrent();
        prepareFilters();
    }

    private void releaseEncoder() {
        // The codecs stop before the muxer so no more output can arrive; the muxer is stopped only
        // if it was started.
        if (mVideoEncoder != null) {
            mVideoEncoder.stop();
            mVideoEncoder.release();
            mVideoEncoder = null;
        }
        if (mAudioEncoder != null) {
            mAudioEncoder.stop();
            mAudioEncoder.release();
            mAudioEncoder = null;
        }
        if (mMuxer != null) {
            if (mMuxerStarted) {
                mMuxer.stop();
            }
            mMuxer.release();
            mMuxer = null;
        }
        // GL objects are released before the window surface and the context they live in.
        releaseFilters();
        if (mInputWindowSurface != null) {
            mInputWindowSurface.release();
            mInputWindowSurface = null;
        }
        if (mEglCore != null) {
            mEglCore.release();
            mEglCore = null;
        }
    }

    private void drainVideo(boolean endOfStream) {
        drain(mVideoEncoder, true, endOfStream);
    }

    private void drainAudio(boolean endOfStream) {
        drain(mAudioEncoder, false, endOfStream);
    }

    /**
     * Moves the encoder's output into the muxer. With endOfStream it waits for the end of the
     * stream, at most EOS_TRIES empty waits.
     */
    private void drain(MediaCodec encoder, boolean video, boolean endOfStream) {
        int emptyTries = 0;
        // The codec can replace this array; it is read again on INFO_OUTPUT_BUFFERS_CHANGED.
        ByteBuffer[] encoderOutputBuffers = encoder.getOutputBuffers();
        while (true) {
            int encoderStatus = encoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // Without endOfStream, the first empty wait ends the drain; with it, up to 100
                // empty waits of 10 ms (about one second) are allowed.
                if (!endOfStream || ++emptyTries >= EOS_TRIES) {
                    break;
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                encoderOutputBuffers = encoder.getOutputBuffers();
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Tracks can only be added before the muxer starts.
                if (mMuxerStarted) {
                    throw new RuntimeException("format changed twice");
                }
                MediaFormat newFormat = encoder.getOutputFormat();
                Log.d(TAG, "encoder output format changed: " + newFormat);
                if (video) {
                    mVideoTrack = mMuxer.addTrack(newFormat);
                } else {
                    mAudioTrack = mMuxer.addTrack(newFormat);
                }
                // The muxer starts when video has a track and either audio has one too or no audio
                // was given. For example, if the video format comes first after audio was given,
                // the muxer waits, and the audio format then starts it.
                if (mVideoTrack >= 0 && (mAudioTrack >= 0 || !mAudioGiven)) {
                    startMuxer();
                }
            } else if (encoderStatus >= 0) {
                ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // the config went to the muxer with the format
                    mBufferInfo.size = 0;
                }
                if (mBufferInfo.size != 0) {
                    encodedData.position(mBufferInfo.offset);
                    encodedData.limit(mBufferInfo.offset + mBufferInfo.size);
                    writeSample(video, encodedData, mBufferInfo);
                }
                // The buffer goes back to the codec in every case, whether it was written or not.
                encoder.releaseOutputBuffer(encoderStatus, false);
                // End of stream ends the loop whatever endOfStream says.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
        }
    }

    /**
     * Writes the sample, or keeps a copy until the muxer starts (it starts once every track it
     * waits for has its format).
     */
    private void writeSample(boolean video, ByteBuffer data, MediaCodec.BufferInfo info) {
        // After the muxer starts, samples for a track that was never added are dropped.
        if (mMuxerStarted) {
            int track = video ? mVideoTrack : mAudioTrack;
            if (track >= 0) {
                mMuxer.writeSampleData(track, data, info);
            }
            return;
        }
        PendingSample sample = new PendingSample();
        sample.video = video;
        // Copies the bytes between the position and limit set by drain, so the codec buffer can be
        // released; the copy's info starts at offset 0.
        sample.data = ByteBuffer.allocate(info.size);
        sample.data.put(data);
        sample.data.flip();
        sample.info.set(0, info.size, info.presentationTimeUs, info.flags);
        mPending.add(sample);
    }

    private void startMuxer() {
        mMuxer.start();
        mMuxerStarted = true;
        // mMuxerStarted is already true, so each pending sample is written directly, in the order
        // it was produced.
        for (PendingSample sample : mPending) {
            writeSample(sample.video, sample.data, sample.info);
        }
        mPending.clear();
    }

    private static class PendingSample {
        boolean video;
        ByteBuffer data;
        final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    }
}
