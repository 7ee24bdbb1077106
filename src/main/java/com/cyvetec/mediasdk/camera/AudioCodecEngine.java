/*
 * Decodes the first audio track of a file with MediaCodec, resamples each decoded buffer to
 * two-channel 44100 Hz through the native audioResample, and hands the results out one chunk at a
 * time. initMediaDecode must run first: it releases any earlier codec and extractor, selects the
 * track, seeks to the start offset and starts the decoder. A getPCMData call that finds no queued
 * chunk performs one decode step, feeding at most one input sample and draining at most one output
 * buffer, so a call can return null before data flows. isOutputEOS reports the end, and release
 * frees the codec, extractor and any output stream.
 */
package com.cyvetec.mediasdk.camera;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/*
* 功能:audio_解码机
* */
public class AudioCodecEngine {
    /**
     * Implemented in the MediaJni library loaded below; its return value is used as the number of
     * bytes written to dst, with zero or less meaning nothing to keep.
     */
    private native int audioResample(byte[] src, int src_len, int src_channelCountType, int src_sampleate, byte[] dst, int dst_len, int dst_channelCountType, int dst_sampleate);

    private MediaCodec mediaDecode = null;
    private MediaExtractor mediaExtractor = null;

    private MediaCodec.BufferInfo decodeBufferInfo;
    /**
     * Indexed by the indices that dequeueInputBuffer and dequeueOutputBuffer return; the output
     * array is refreshed on INFO_OUTPUT_BUFFERS_CHANGED.
     */
    private ByteBuffer[] decodeInputBuffers;
    private ByteBuffer[] decodeOutputBuffers;
    /**
     * Used first-in first-out: putPCMData appends and getPCMData takes index 0.
     */
    private ArrayList<byte[]> chunkPCMDataContainer;//PCM数据块容器

    private long cur_ms = 0;
    private long offsetMs = -1;

    private boolean isInitial = false;
    /**
     * Failed initMediaDecode attempts since the last success; at three, getPCMData always returns
     * null.
     */
    private int errCount = 0;

    private static final String TAG = "AudioCodec";

    //解析音频信息变量
    private boolean sawInputEOS = false;
    private boolean sawOutputEOS = false;
    /**
     * Rate and channel count size the resample buffer and describe the source to audioResample;
     * they start from the track format and are overwritten on INFO_OUTPUT_FORMAT_CHANGED.
     */
    private int sampleRate = 0;
    private int channels = 0;
    private int bitrate = 0;
    private long presentationTimeUs = 0;
    private long duration = 0;

    /**
     * When non-null, each resampled chunk is also written here; release closes it.
     */
    FileOutputStream stream = null;

    static {
        System.loadLibrary("MediaJni");
    }

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    //初始化解码器
    public void initMediaDecode(String path, long offsetMs) {
        try {
            sawOutputEOS = false;
            sawInputEOS = false;
            presentationTimeUs = 0;

            // Frees any codec and extractor from an earlier call so the engine can be reused for
            // another file or offset.
            release();
            chunkPCMDataContainer = new ArrayList<byte[]>();

            //初始化媒体对象
            mediaExtractor = new MediaExtractor();
            mediaExtractor.setDataSource(path);
            // Only the first track whose MIME type starts with audio is used; if none matches,
            // mediaDecode stays null and the else branch below reports end of stream.
            for (int i = 0; i < mediaExtractor.getTrackCount(); i++) {
                MediaFormat format = mediaExtractor.getTrackFormat(i);

                String mime = format.getString(MediaFormat.KEY_MIME);

                if (mime.startsWith("audio")) {
                    if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                        sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    }
                    if (format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                        channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    }
                    if (format.containsKey(MediaFormat.KEY_DURATION)) {
                        duration = format.getLong(MediaFormat.KEY_DURATION);
                    }
                    if (format.containsKey(MediaFormat.KEY_BIT_RATE)) {
                        bitrate = format.getInteger(MediaFormat.KEY_BIT_RATE);
                    }
                    mediaExtractor.selectTrack(i);
                    mediaDecode = MediaCodec.createDecoderByType(mime); //创建解码器
                    mediaDecode.configure(format, null, null, 0); //配置解码器，第二个参数就是Surface, MediaCodec解码后直接输出到Surface
                    break;
                }
            }
            isInitial = true;
            errCount = 0;
        } catch (IOException e) {
            e.printStackTrace();
            // A failed setup leaves isInitial false and counts toward the three-failure limit.
            ++errCount;
        } catch (Exception e) {
            e.printStackTrace();
            ++errCount;
        }

        if (mediaDecode != null && isInitial) {
            this.offsetMs = offsetMs;
            cur_ms = offsetMs;

            // The offset is in milliseconds and seekTo takes microseconds, so 1500 ms becomes
            // 1500000; decoding resumes from the sync sample closest to that time.
            mediaExtractor.seekTo(offsetMs * 1000, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

            mediaDecode.start();
            decodeInputBuffers = mediaDecode.getInputBuffers();
            decodeOutputBuffers = mediaDecode.getOutputBuffers();
            decodeBufferInfo = new MediaCodec.BufferInfo();
        } else {
            // Initialized with no audio track: nothing to decode, so report end of stream.
            if (isInitial) {
                sawOutputEOS = true;
            }
            Log.e(TAG, "create mediaDecode failed");
        }
    }

    private void putPCMData(byte[] pcmChunk) {
        chunkPCMDataContainer.add(pcmChunk);
    }

    /**
     * 是否初始化完成
     */
    public boolean isInitial() {
        // Also true after three failed attempts, so a caller polling for readiness stops once
        // setup has failed that often.
        return isInitial || errCount >= 3;
    }

    /**
     * 音频解码，并重采样为44100Hz双声道PCM放入数据容器
     * 返回当前输出buffer的时间戳
     */
    private long srcAudioFormatToPCM(long curMs) {
        //将音频信息转换为PCM
        if (!sawOutputEOS) {
            if (!sawInputEOS) {
                // Waits up to 10 ms for a free input buffer; if none is free, this step skips
                // input and still tries to drain output.
                int inputIndex = mediaDecode.dequeueInputBuffer(10000);
                if (inputIndex >= 0) {
                    ByteBuffer buffer = decodeInputBuffers[inputIndex];
                    buffer.clear();
                    int sampleSize = mediaExtractor.readSampleData(buffer, 0);
                    // A negative size means no more samples: an empty buffer flagged END_OF_STREAM
                    // is queued with the last sample time, and advance is not called.
                    if (sampleSize < 0) {
                        sawInputEOS = true;
                        sampleSize = 0;
                    } else {
                        presentationTimeUs = mediaExtractor.getSampleTime();
                    }
                    mediaDecode.queueInputBuffer(inputIndex, 0, sampleSize,
                            presentationTimeUs,
                            sawInputEOS ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                    if (!sawInputEOS) {
                        mediaExtractor.advance();
                    }
                }
            }

            int outputIndex = mediaDecode.dequeueOutputBuffer(decodeBufferInfo, 10000);
            if (outputIndex >= 0) {
                ByteBuffer buffer = decodeOutputBuffers[outputIndex];
                byte[] chunkPCM = new byte[decodeBufferInfo.size];

                //数据拷贝到chunkPCM;
                buffer.get(chunkPCM);
                buffer.clear();

                byte[] realPCM = null;

                //分片进行重采样
                int dataSize = decodeBufferInfo.size;
                while (dataSize > 0) {
                    // Feeds audioResample at most 4096 bytes at a time; a 10000-byte buffer
                    // becomes slices of 4096, 4096 and 1808, and subtracting the full 4096 each
                    // round drives dataSize negative after the short last slice.
                    int sliceSize = dataSize > 1024 * 2 * 2 ? 1024 * 2 * 2 : dataSize;

                    byte[] sliceDst = new byte[sliceSize];
                    for (int j = 0; j < sliceDst.length; j++) {
                        sliceDst[j] = chunkPCM[decodeBufferInfo.size - dataSize + j];
                    }

                    dataSize -= 1024 * 2 * 2;

                    int k = sliceDst.length;
                    // Capacity scales the slice by (2 × 44100)/(channels × sampleRate), rounded
                    // down to whole 1024-byte blocks plus one spare block: 4096 bytes of stereo
                    // 48000 Hz input gives 361267200 / 98304000 = 3, so 4 × 1024 = 4096 bytes. If
                    // channels or sampleRate is still 0 this throws ArithmeticException, which
                    // getPCMData turns into null.
                    byte[] resmp = new byte[1024 * (2 * 44100 * k / (channels * sampleRate * 1024) + 1)];
                    int dstLen = audioResample(sliceDst, sliceDst.length, channels, sampleRate, resmp, resmp.length, 2, 44100);

                    // Only the dstLen bytes produced are copied out; a slice yielding nothing adds
                    // no chunk.
                    if (dstLen > 0) {
                        realPCM = new byte[dstLen];
                        for (int i = 0; i < dstLen; i++) {
                            realPCM[i] = resmp[i];
                        }

                        try {
                            if (stream != null) {
                                stream.write(realPCM, 0, realPCM.length);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        //realPCM放入数据容器
                        putPCMData(realPCM);
                    }
                }

                mediaDecode.releaseOutputBuffer(outputIndex, false);

                //判断输出buffer,是否结尾
                if ((decodeBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    Log.d(TAG, "saw output EOS.");
                    sawOutputEOS = true;
                }
            } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                decodeOutputBuffers = mediaDecode.getOutputBuffers();
                Log.w(TAG, "[AudioDecoder]output buffers have changed.");
            } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The decoded format can differ from the container's, so later buffers are
                // resampled with these refreshed values.
                MediaFormat oformat = mediaDecode.getOutputFormat();
                if (oformat.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                    sampleRate = oformat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                }
                if (oformat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                    channels = oformat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                }
                if (oformat.containsKey(MediaFormat.KEY_DURATION)) {
                    duration = oformat.getLong(MediaFormat.KEY_DURATION);
                }
                if (oformat.containsKey(MediaFormat.KEY_BIT_RATE)) {
                    bitrate = oformat.getInteger(MediaFormat.KEY_BIT_RATE);
                }
                Log.w(TAG, "[AudioDecoder]output format has changed to " + oformat);
            } else {
                Log.w(TAG, "[AudioDecoder] dequeueOutputBuffer returned " + outputIndex);
            }

            // After a timeout or format change this repeats the previous buffer's timestamp; once
            // output end of stream is seen the method returns 0.
            return decodeBufferInfo.presentationTimeUs;
        } else {
            //播放结束
            return 0;
        }
    }
    public byte[] getPCMData(long ms) {
        if (errCount >= 3) {
            return null;
        }

        long curMs = cur_ms;
        // One decode step can queue several chunks, one per slice, which later calls return
        // without decoding.
        if (chunkPCMDataContainer.isEmpty()) {
            try {
                curMs = srcAudioFormatToPCM(ms);
                if (curMs < 0) {
                    return null;
                } else {
                    cur_ms = curMs;
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "[decodeMP3] error:" + e.getMessage());
                return null;
            }
        }

        byte[] resBuffer = null;
        if (!chunkPCMDataContainer.isEmpty()) {
            resBuffer = chunkPCMDataContainer.get(0);
            chunkPCMDataContainer.remove(resBuffer);
        }
        return resBuffer;
    }

    //是否解码结束
    public boolean isOutputEOS() {
        return sawOutputEOS;
    }

    //释放
    public void release() {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            if (mediaDecode != null) {
                // An IllegalStateException from either call is swallowed so release continues with
                // the extractor.
                mediaDecode.stop();
                mediaDecode.release();
                mediaDecode = null;
            }
        } catch (IllegalStateException ex) {
        }

        try {
            if (mediaExtractor != null) {
                mediaExtractor.release();
                mediaExtractor = null;
            }
        } catch (IllegalStateException ex) {
        }

        isInitial = false;
    }
}
