/*
 * Stand-in for org.easydarwin.video.render.MediaSource, a class of an outside, obfuscated native
 * media library that no registry serves. Only the members AudioConverter calls, under the names
 * it calls, with the meaning its calls show: an audio file read block by block as 16-bit stereo
 * PCM, at the rate of the MediaTarget it feeds. Decoding and resampling are handed on to the
 * SDK's AudioCodecEngine (MediaExtractor and MediaCodec, 44.1 kHz stereo out); its decoded slices
 * are handed out in blocks of at most 1024 frames, so that a caller that stops at the block which
 * crosses its end loses no more than that.
 */
package org.easydarwin.video.render;

import com.cyvetec.mediasdk.camera.AudioCodecEngine;

import java.util.Arrays;

public class MediaSource {
    private static final int RATE = 44100;
    private static final int BLOCK_BYTES = 1024 * 4;

    private String path;
    private long startMs = 0;
    private long frames = 0;
    private byte[] data;
    private byte[] decoded;
    private int decodedPos = 0;
    private AudioCodecEngine engine;

    /** The file to read. */
    public void a(String path) {
        this.path = path;
    }

    /** Opens the file. */
    public void a() {
        a(0);
    }

    /** Starts reading at ms. */
    public void a(int ms) {
        f();
        engine = new AudioCodecEngine();
        engine.initMediaDecode(path, ms);
        startMs = ms;
        frames = 0;
        decoded = null;
    }

    /** Reads the next block into c(); 0 while the file has more. */
    public int b() {
        data = null;
        if (decoded == null || decodedPos >= decoded.length) {
            decoded = null;
            decodedPos = 0;
            for (int tries = 0; tries < 50 && decoded == null; tries++) {
                decoded = engine.getPCMData(e());
                if (decoded == null && engine.isOutputEOS()) {
                    return -1;
                }
            }
            if (decoded == null) {
                return -1;
            }
        }
        int len = Math.min(BLOCK_BYTES, decoded.length - decodedPos);
        data = Arrays.copyOfRange(decoded, decodedPos, decodedPos + len);
        decodedPos += len;
        frames += len / 4;
        return 0;
    }

    /** The block the last b() read. */
    public byte[] c() {
        return data;
    }

    /** Whether the last b() gave a block. */
    public boolean d() {
        return data != null;
    }

    /** Position (ms) of the file read so far. */
    public long e() {
        return startMs + frames * 1000 / RATE;
    }

    /** Closes the file. */
    public void f() {
        if (engine != null) {
            engine.release();
            engine = null;
        }
    }

    /** Stereo frames in c(). */
    public int g() {
        return data == null ? 0 : data.length / 4;
    }
}
