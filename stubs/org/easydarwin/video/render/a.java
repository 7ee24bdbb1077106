/*
 * Stand-in for org.easydarwin.video.render.a, a class of an outside, obfuscated native media
 * library that no registry serves. Only the members VideoAsset calls, under the names it calls,
 * with the meaning its calls show: a video file read frame by frame into byte arrays. The work is
 * handed on to Android's MediaExtractor and MediaCodec.
 */
package org.easydarwin.video.render;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

public class a {
    private static final long TIMEOUT_US = 10000;

    private String path;
    private MediaExtractor extractor;
    private MediaCodec decoder;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private boolean inputDone;
    private byte[] frame;
    private long frameMs;
    private int width;
    private int height;
    private long durationMs;

    /** The file to read. */
    public void a(String path) {
        this.path = path;
    }

    /** Opens the file's video track and its decoder; 0 when it can be read. */
    public int a() {
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(path);
            for (int t = 0; t < extractor.getTrackCount(); t++) {
                MediaFormat format = extractor.getTrackFormat(t);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    extractor.selectTrack(t);
                    width = format.getInteger(MediaFormat.KEY_WIDTH);
                    height = format.getInteger(MediaFormat.KEY_HEIGHT);
                    durationMs = format.containsKey(MediaFormat.KEY_DURATION)
                            ? format.getLong(MediaFormat.KEY_DURATION) / 1000 : 0;
                    decoder = MediaCodec.createDecoderByType(mime);
                    decoder.configure(format, null, null, 0);
                    decoder.start();
                    inputDone = false;
                    return 0;
                }
            }
        } catch (Exception e) {
            e();
            return -2;
        }
        e();
        return -1;
    }

    /** Decodes the next frame into c(); 0 when a frame came out, else the end or an error. */
    public int b() {
        if (decoder == null) {
            return -1;
        }
        frame = null;
        try {
            for (int tries = 0; tries < 100; tries++) {
                if (!inputDone) {
                    int in = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (in >= 0) {
                        ByteBuffer buf = decoder.getInputBuffer(in);
                        int size = extractor.readSampleData(buf, 0);
                        if (size < 0) {
                            inputDone = true;
                            decoder.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        } else {
                            decoder.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int out = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (out >= 0) {
                    boolean end = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    if (info.size > 0) {
                        ByteBuffer buf = decoder.getOutputBuffer(out);
                        frame = new byte[info.size];
                        buf.position(info.offset);
                        buf.get(frame);
                        frameMs = info.presentationTimeUs / 1000;
                    }
                    decoder.releaseOutputBuffer(out, false);
                    if (frame != null) {
                        return 0;
                    }
                    if (end) {
                        return -1;
                    }
                } else if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat format = decoder.getOutputFormat();
                    if (format.containsKey(MediaFormat.KEY_WIDTH)) {
                        width = format.getInteger(MediaFormat.KEY_WIDTH);
                        height = format.getInteger(MediaFormat.KEY_HEIGHT);
                    }
                }
            }
        } catch (IllegalStateException e) {
            return -2;
        }
        return -1;
    }

    /** The frame the last b() decoded, null when none. */
    public byte[] c() {
        return frame;
    }

    /** Closes the decoder and the file. */
    public void e() {
        if (decoder != null) {
            try {
                decoder.stop();
            } catch (IllegalStateException ignored) {
            }
            decoder.release();
            decoder = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
        frame = null;
    }

    /** Presentation time (ms) of the frame in c(). */
    public long f() {
        return frameMs;
    }

    public int g() {
        return width;
    }

    public int h() {
        return height;
    }

    /** Length of the video in ms. */
    public long i() {
        return durationMs;
    }
}
