/*
 * Renders decoded video frames and still bitmaps on a GL surface through filters, and feeds the
 * same textures to a static video encoder. The engine decodes into a SurfaceTexture bound to an
 * external OES texture, and each new frame calls requestRender. On each draw, onDrawFrame either
 * drains queued GL tasks or draws the video frame through the camera input and beauty filters.
 * Other threads pass work to the GL thread through two queues, then wait by polling with short
 * sleeps. Recording is a state machine (-1, off, on, resumed) that queued tasks move on the GL
 * thread and that encodeFrame reads from the caller's thread.
 */
package com.cyvetec.mediasdk.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.cyvetec.mediasdk.camera.MediaCodecEngine;
import com.cyvetec.mediasdk.encoder.video.TextureMovieEncoder;
import com.cyvetec.mediasdk.filter.advanced.MagicImageAdjustFilter;
import com.cyvetec.mediasdk.filter.base.MagicBaseFilter;
import com.cyvetec.mediasdk.filter.base.MagicCameraInputFilter;
import com.cyvetec.mediasdk.filter.base.gpuimage.GPUImageFilter;
import com.cyvetec.mediasdk.helper.SavePictureTask;
import com.cyvetec.mediasdk.psd.ViewParam;
import com.cyvetec.mediasdk.util.ContextHolder;
import com.cyvetec.mediasdk.utils.MagicParams;
import com.cyvetec.mediasdk.utils.OpenGLUtils;
import com.cyvetec.mediasdk.widget.base.MagicBaseView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;
import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MagicMediaCodecView extends MagicBaseView {
    private MagicBaseFilter beautyFilter;
    private MagicCameraInputFilter cameraInputFilter;
    private GPUImageFilter imageInput;

    /**
     * Static and reassigned by every constructor, so the most recently built view's engine is the
     * one all callers see.
     */
    public static MediaCodecEngine mediaCodecEngine;
    private SurfaceTexture surfaceTexture;
    /**
     * Written by the caller of getCurBitmap and cleared on the GL thread; volatile so the caller's
     * polling loop sees the GL thread's write.
     */
    private volatile boolean gotCurBitmap = false;
    private Bitmap mBitmap = null;
    /**
     * The last bitmap uploaded as a texture, compared by identity so redrawing the same object
     * skips a second upload.
     */
    private Bitmap lastBitmap = null;

    /**
     * Tasks run on the GL thread in place of the normal video draw for that frame.
     */
    private Queue<Runnable> mRunOnDraw;
    /**
     * Tasks run on the GL thread right after a video frame is drawn, so they can read its pixels.
     */
    private Queue<Runnable> mRunOnDrawEnd;

    public MagicMediaCodecView(Context context) {
        this(context, null);
    }

    public MagicMediaCodecView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        // unknown until the GL surface has been created
        recordingStatus = -1;
        recordingEnabled = false;
        mediaCodecEngine = new MediaCodecEngine(this);
        ContextHolder.getInstance().setContext(context);
        // The context must be an Activity; any other context throws ClassCastException here.
        ContextHolder.getInstance().setActivity((Activity) context);
        ContextHolder.getInstance().setSurfaceView(this);
        ContextHolder.getInstance().setCodecEngine(mediaCodecEngine);
        // videoEncoder is a static field set when the class loads, so it is already non-null in
        // every constructor.
        ContextHolder.getInstance().setTextureEncoder(videoEncoder);

        MagicParams.context = context;
        MagicParams.magicBaseView = this;
        mRunOnDraw = new LinkedList<>();
        mRunOnDrawEnd = new LinkedList<>();
        glTextureCube = new GLTextureCube();
    }

    /**
     * The queue's lock is held until it is empty, so a runOnDraw call from another thread blocks
     * until the whole batch has run.
     */
    private void runAll(Queue<Runnable> queue) {
        synchronized (queue) {
            while (!queue.isEmpty()) {
                queue.poll().run();
            }
        }
    }

    /**
     * Applies geometry to the texture cube and the same six adjustments to the preview filter and
     * the encoder's filter, so recorded frames look like the preview. It runs on the caller's
     * thread and is not queued.
     */
    public void applyViewParam(ViewParam viewParam, int previewMode) {
        glTextureCube.setViewParam(viewParam.getRotate(), viewParam.getFlipH(), viewParam.getFlipV());
        glTextureCube.setViewRect(viewParam.getViewRect());
        filter.setBrightness(viewParam.brightness);
        filter.setExposure(viewParam.exposure);
        filter.setContrast(viewParam.contrast);
        filter.setHue(viewParam.hue);
        filter.setSaturation(viewParam.saturation);
        filter.setSharpness(viewParam.sharpness);

        // The encoder's filter is set only when the encoder returns one.
        if (videoEncoder.getFilter() != null) {
            videoEncoder.getFilter().setBrightness(viewParam.brightness);
            videoEncoder.getFilter().setExposure(viewParam.exposure);
            videoEncoder.getFilter().setContrast(viewParam.contrast);
            videoEncoder.getFilter().setHue(viewParam.hue);
            videoEncoder.getFilter().setSaturation(viewParam.saturation);
            videoEncoder.getFilter().setSharpness(viewParam.sharpness);
        }
    }

    /**
     * Written by callers at once, while recordingStatus is changed only where the GL context is
     * current.
     */
    private boolean recordingEnabled = false;
    private int recordingStatus;
    private static final int RECORDING_OFF = 0;
    private static final int RECORDING_ON = 1;
    private static final int RECORDING_RESUMED = 2;
    /**
     * Static, so it outlives surface recreation; onSurfaceCreated can find it still recording and
     * choose RECORDING_RESUMED.
     */
    private static TextureMovieEncoder videoEncoder = new TextureMovieEncoder();

    /**
     * The flag changes at once, but the encoder start or stop is queued because both need
     * EGL14.eglGetCurrentContext(), which is current only on the GL thread.
     */
    public void changeRecordingState(boolean isRecording) {
        recordingEnabled = isRecording;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (recordingEnabled) {
                    switch (recordingStatus) {
                        case RECORDING_OFF:
                            int bitRate = 0;
                            // Bitrate by pixel count: 1920x1080 = 2,073,600 gives 6,000,000;
                            // 1280x720 = 921,600 gives 2,000,000; 800x600 = 480,000 (at least
                            // 640x480 = 307,200) gives 500,000; 320x240 gives 0.
                            if(ContextHolder.getInstance().getExportWidth() * ContextHolder.getInstance().getExportHeight() >= 1920 * 1080){
                                bitRate = 6000000;
                            }else if(ContextHolder.getInstance().getExportWidth() * ContextHolder.getInstance().getExportHeight() >= 1280 * 720){
                                bitRate = 2000000;
                            }else if(ContextHolder.getInstance().getExportWidth() * ContextHolder.getInstance().getExportHeight() >= 640 * 480){
                                bitRate = 500000;
                            }
                            videoEncoder.startRecording(new TextureMovieEncoder.EncoderConfig(
                                    new File(ContextHolder.getInstance().getExportPath()), ContextHolder.getInstance().getExportWidth(), ContextHolder.getInstance().getExportHeight(),
                                    bitRate, EGL14.eglGetCurrentContext()));
                            recordingStatus = RECORDING_ON;
                            break;
                        case RECORDING_RESUMED:
                            // The surface was recreated while the encoder kept running, so the
                            // encoder is given the new EGL context to share.
                            videoEncoder.updateSharedContext(EGL14.eglGetCurrentContext());
                            recordingStatus = RECORDING_ON;
                            break;
                        case RECORDING_ON:
                            break;
                        default:
                            throw new RuntimeException("unknown status " + recordingStatus);
                    }
                } else {
                    switch (recordingStatus) {
                        case RECORDING_ON:
                        case RECORDING_RESUMED:
                            videoEncoder.stopRecording();
                            recordingStatus = RECORDING_OFF;
                            break;
                        case RECORDING_OFF:
                            break;
                        default:
                            throw new RuntimeException("unknown status " + recordingStatus);
                    }
                }
            }
        });

        // Forces a draw so the queued task runs even when no new decoded frame arrives.
        requestRender();
    }

    static long consumingTime = 0;
    private int imgTextureId = -1;

    /**
     * Uploads the bitmap as a texture and draws it through the beauty filter on the GL thread. The
     * wait loop first lets earlier queued tasks finish, so at most one batch is pending.
     */
    public void drawABitmap(final Bitmap bitmap) {
        // The caller's thread is interrupted when its work is stopped, and then waits no longer.
        while (!mRunOnDraw.isEmpty() && !Thread.currentThread().isInterrupted()) {
            requestRender();
            SystemClock.sleep(10);
        }
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp = null;
                try {
                    // A bitmap recycled before the task runs is neither uploaded nor drawn.
                    if (lastBitmap != bitmap && !bitmap.isRecycled()) {
                        // pad odd widths to an even width
                        if (bitmap.getWidth() % 2 == 1) {
                            // For example, a 641x480 bitmap becomes a 642x480 copy with a
                            // transparent last column. imageWidth below still takes the original
                            // 641.
                            bmp = Bitmap.createBitmap(bitmap.getWidth() + 1, bitmap.getHeight(),
                                    Bitmap.Config.ARGB_8888);
                            Canvas cas = new Canvas(bmp);
                            cas.drawARGB(0, 0, 0, 0);
                            cas.drawBitmap(bitmap, 0, 0, null);
                        } else {
                            bmp = bitmap;
                        }
                        // Media type 1 makes the next video draw see a non-zero type and rebuild
                        // geometry from the decoder's size.
                        glTextureCube.setMediaType(1);

                        imageWidth = bitmap.getWidth();
                        imageHeight = bitmap.getHeight();
                        glTextureCube.setViewSize(imageWidth, imageHeight, surfaceWidth, surfaceHeight);
                        glTextureCube.adjustSize();

                        videoEncoder.setPreviewSize(imageWidth, imageHeight);

                        videoEncoder.setTextureCubeBuffer(glTextureCube.getTextureBuffer(), glTextureCube.getCubeBuffer());
                        // The previous picture texture is deleted before the upload, so only one
                        // picture texture stays alive.
                        if (imgTextureId != -1) {
                            int[] delText = {imgTextureId};
                            GLES20.glDeleteTextures(1, delText, 0);
                        }

                        imgTextureId = OpenGLUtils.loadTexture(bmp, -1, false);

                        lastBitmap = bitmap;
                    }
                } catch (Exception e) {
                    // Cleared so a later call with the same bitmap retries the upload.
                    lastBitmap = null;
                }

                // Drawn to the screen only when not recording; while recording, encodeFrame passes
                // imgTextureId to the encoder.
                if (!bitmap.isRecycled() && !recordingEnabled) {
                    beautyFilter.onInputSizeChanged(imageWidth, imageHeight);

                    int pictureTextureID = beautyFilter.onDrawToTexture(imgTextureId,
                            glTextureCube.getCubeBuffer(), glTextureCube.getTextureBuffer());

                    DrawFilterFrame(pictureTextureID);
                }

                // Only the padded copy made here is recycled; the caller still owns the original
                // bitmap.
                if (null != bmp && bmp != bitmap) {
                    bmp.recycle();
                }

            }
        });
        requestRender();
    }

    /**
     * The timestamp is the frame's time in the video, in nanoseconds. A negative timestamp stops
     * recording at once on the calling thread. Zero only requests a render. A positive one waits up to 20 × 50 ms = 1 s for the GL thread to start the encoder;
     * if it is still not on, the frame is dropped.
     */
    public void encodeFrame(long timeStamp, int previewMode) {
        if (timeStamp < 0) {
            recordingEnabled = false;
            switch (recordingStatus) {
                case RECORDING_ON:
                case RECORDING_RESUMED:
                    videoEncoder.stopRecording();
                    recordingStatus = RECORDING_OFF;
                    break;
                case RECORDING_OFF:
                    break;
                default:
                    throw new RuntimeException("unknown status " + recordingStatus);
            }
        } else {
            if (timeStamp == 0) {
                requestRender();
                return;
            }
            // wait up to 20 * 50 ms for the recorder to start
            int tryTime = 0;
            // The loop also ends on RECORDING_RESUMED, but the check below needs RECORDING_ON, so
            // such a frame is dropped.
            while ((recordingStatus == RECORDING_OFF || !recordingEnabled) && tryTime < 20) {
                SystemClock.sleep(50);
                tryTime++;
            }

            if (recordingStatus == RECORDING_ON && recordingEnabled) {
                // camera frames use the external texture, pictures the bitmap texture
                if (previewMode == 0) {
                    // mTextureId is the OES texture the decoder writes into.
                    videoEncoder.setTextureId(mTextureId);
                } else {
                    videoEncoder.setTextureId(imgTextureId);
                }
                videoEncoder.frameAvailable(surfaceTexture, timeStamp, previewMode);
            }
        }
    }

    /**
     * The picture on the view at the end of the next frame, top row first (glReadPixels gives the
     * bottom row first); null if no frame comes within 1 s. gotCurBitmap is set while the read is
     * pending.
     */
    public Bitmap getCurBitmap() {
        if (recordingEnabled) {

        }
        // Set before the task is queued so the GL thread's clear can't come first and be lost.
        gotCurBitmap = true;
        runOnDrawEnd(new Runnable() {
            @Override
            public void run() {
                // One int per RGBA pixel, allocated on every call; a 1080x1920 surface takes
                // 2,073,600 ints, about 8 MB.
                IntBuffer mGLintBuffer = IntBuffer.allocate(surfaceWidth * surfaceHeight);
                GLES20.glReadPixels(0, 0, surfaceWidth, surfaceHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,
                        mGLintBuffer);
                Bitmap read = Bitmap.createBitmap(surfaceWidth, surfaceHeight, Bitmap.Config.ARGB_8888);
                // The raw RGBA bytes match the byte order of ARGB_8888 in memory, so no channel
                // swap is needed.
                read.copyPixelsFromBuffer(IntBuffer.wrap(mGLintBuffer.array()));
                Matrix m = new Matrix();
                m.postScale(1, -1);
                mBitmap = Bitmap.createBitmap(read, 0, 0, surfaceWidth, surfaceHeight, m, false);
                gotCurBitmap = false;
            }
        });
        requestRender();
        int tryTime = 0;
        // The task runs only after a normal video draw, so queued mRunOnDraw tasks delay it as
        // well.
        while (gotCurBitmap && tryTime < 100) {
            SystemClock.sleep(10);
            tryTime++;
        }
        // After a timeout the task stays queued; it later overwrites mBitmap and clears the flag.
        return gotCurBitmap ? null : mBitmap;
    }

    public MagicImageAdjustFilter getEncodeFilter() {
        return videoEncoder.getFilter();
    }

    public void onBeautyLevelChanged() {
        cameraInputFilter.onBeautyLevelChanged();
    }

    /**
     * Each draw first latches the newest decoded frame and its transform, even when queued tasks
     * replace the video draw.
     */
    @Override
    public void onDrawFrame(GL10 glUnused) {
        final float[] mtx = new float[16];
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(mtx);
        cameraInputFilter.setTextureTransformMatrix(mtx);

        // A picture drawn by a queued task takes this frame, so the video is not drawn over it.
        if (!mRunOnDraw.isEmpty()) {
            runAll(mRunOnDraw);
        } else {
            super.onDrawFrame(glUnused);

            if (surfaceTexture != null) {
                int textureID = mTextureId;

                // Geometry is rebuilt when the cube changed, after picture mode, or when the
                // decoder size changed; for example, a switch from 1280x720 to 1920x1080 rebuilds
                // the camera framebuffer and the encoder's preview size.
                if (glTextureCube.isChange() || glTextureCube.getMediaType() != 0
                        || imageHeight != mediaCodecEngine.getVideoHeight()
                        || imageWidth != mediaCodecEngine.getVideoWidth()) {

                    glTextureCube.setMediaType(0);

                    imageWidth = mediaCodecEngine.getVideoWidth();
                    imageHeight = mediaCodecEngine.getVideoHeight();

                    glTextureCube.setViewSize(imageWidth, imageHeight, surfaceWidth, surfaceHeight);
                    glTextureCube.adjustSize();

                    if (cameraInputFilter != null) {
                        cameraInputFilter.initCameraFrameBuffer(imageWidth, imageHeight);
                    }

                    videoEncoder.setPreviewSize(imageWidth, imageHeight);


                    videoEncoder.setTextureCubeBuffer(glTextureCube.getTextureBuffer(), glTextureCube.getCubeBuffer());
                }
                // While recording, the preview draw is skipped; the encoder draws the frame after
                // encodeFrame passes it on.
                if (!recordingEnabled) {
                    int cameraFrameBufferTextureID = cameraInputFilter.onDrawToTexture(textureID);

                    beautyFilter.onInputSizeChanged(imageWidth, imageHeight);

                    int cameraTextureID = beautyFilter.onDrawToTexture(cameraFrameBufferTextureID,
                            glTextureCube.getCubeBuffer(), glTextureCube.getTextureBuffer());

                    DrawFilterFrame(cameraTextureID);
                }

                // Run after the frame is drawn, so glReadPixels in these tasks reads the finished
                // frame.
                runAll(mRunOnDrawEnd);
            }
        }
    }

    @Override
    protected void onFilterChanged() {
        super.onFilterChanged();
        cameraInputFilter.onDisplaySizeChanged(surfaceWidth, surfaceHeight);
        beautyFilter.onDisplaySizeChanged(surfaceWidth, surfaceHeight);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, final int width, final int height) {
        super.onSurfaceChanged(gl, width, height);
        glTextureCube.setViewSize(imageWidth, imageHeight, width, height);
        cameraInputFilter.initCameraFrameBuffer(imageWidth, imageHeight);
        if (mBitmap == null) {
            mBitmap = Bitmap.createBitmap(surfaceWidth, surfaceHeight, Bitmap.Config.ARGB_8888);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);

        if (videoEncoder.isRecording()) {
            recordingStatus = RECORDING_RESUMED;
        } else {
            recordingStatus = RECORDING_OFF;
        }

        if (cameraInputFilter == null) {
            cameraInputFilter = new MagicCameraInputFilter();
        }
        cameraInputFilter.init();

        if (beautyFilter == null) {
            beautyFilter = new MagicBaseFilter();
        }
        beautyFilter.init();

        filter.destroy();

        // On recreation the old OES texture is deleted and its SurfaceTexture released, then a new
        // pair is handed to the engine so decoding targets the new context.
        if (mTextureId == -1) {
            mTextureId = OpenGLUtils.getExternalOESTextureID();
            if (mTextureId != -1) {
                surfaceTexture = new SurfaceTexture(mTextureId);
                surfaceTexture.setOnFrameAvailableListener(onFrameAvailableListener);
                mediaCodecEngine.setupOutputSurfaceTexture(surfaceTexture);
            }
        } else {
            int[] delText = {mTextureId};
            GLES20.glDeleteTextures(1, delText, 0);
            surfaceTexture.release();

            mTextureId = OpenGLUtils.getExternalOESTextureID();
            if (mTextureId != -1) {
                surfaceTexture = new SurfaceTexture(mTextureId);
                surfaceTexture.setOnFrameAvailableListener(onFrameAvailableListener);
                mediaCodecEngine.setupOutputSurfaceTexture(surfaceTexture);
            }
        }
    }

    /**
     * Decoder output drives rendering: each available frame asks for one draw.
     */
    private SurfaceTexture.OnFrameAvailableListener onFrameAvailableListener = new SurfaceTexture.OnFrameAvailableListener() {
        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            requestRender();
        }
    };

    protected void runOnDraw(final Runnable runnable) {
        synchronized (mRunOnDraw) {
            mRunOnDraw.add(runnable);
        }
    }

    protected void runOnDrawEnd(final Runnable runnable) {
        synchronized (mRunOnDrawEnd) {
            mRunOnDrawEnd.add(runnable);
        }
    }

    /**
     * Writes a 140x140 PNG thumbnail, flipped vertically, deleting any file already at the path.
     * The scale ignores aspect ratio: 1080x1920 gives s1 ≈ 0.1296 and s2 ≈ 0.0729, both reaching
     * 140.
     */
    public void saveBitmapCache(Bitmap bitmap, String bitmapPath) {
        File file = new File(bitmapPath);
        if (file.exists())
            file.delete();
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            float s1 = 140f / bitmap.getWidth();
            float s2 = 140f / bitmap.getHeight();
            Matrix m = new Matrix();
            m.postScale(s1, s2);
            m.postScale(1, -1);
            Bitmap BM = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
            BM.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void saveCurBitmap() {
    }

    /**
     * Writes the bitmap at full size as a PNG, flipped vertically because glReadPixels rows start
     * at the bottom.
     */
    public void saveHDBitmap(Bitmap bitmap, String bitmapPath) {
        File file = new File(bitmapPath);
        if (file.exists())
            file.delete();
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);

            Matrix m = new Matrix();
            m.postScale(1, -1);
            Bitmap BM = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
            BM.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void savePicture(final SavePictureTask savePictureTask) {
    }

    /**
     * Does nothing while recording. The read and save run later on the GL thread after the next
     * video draw. The loop waits only while a getCurBitmap read is pending, not for this save.
     */
    public void savePicture(final String path) {
        if (recordingEnabled) {
            return;
        }
        runOnDrawEnd(new Runnable() {
            @Override
            public void run() {
                IntBuffer mGLintBuffer = IntBuffer.allocate(surfaceWidth * surfaceHeight);
                GLES20.glReadPixels(0, 0, surfaceWidth, surfaceHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,
                        mGLintBuffer);

                Bitmap dstBM = Bitmap.createBitmap(surfaceWidth, surfaceHeight, Bitmap.Config.ARGB_8888);
                dstBM.copyPixelsFromBuffer(IntBuffer.wrap(mGLintBuffer.array()));
                saveHDBitmap(dstBM, path);
            }
        });
        requestRender();
        while (gotCurBitmap) {
            SystemClock.sleep(10);
        }

    }

    @Override
    public void setGPUImageScale(int width, int height) {
        ViewGroup.LayoutParams mLayoutParams = getLayoutParams();
        mLayoutParams.height = height;
        mLayoutParams.width = width;
        setLayoutParams(mLayoutParams);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        deleteTextures();
        consumingTime = 0;
        cameraInputFilter.destroyFramebuffers();
    }

}
