/*
 * Records three frames with sound into a cache file through TextureMovieEncoder. Before each frame
 * it adds 4410 four-byte frames of PCM, then signals the frame with a timestamp 33 ms further on.
 * stopRecording finishes later, so the test polls isRecording before checking that the file holds
 * at least all the PCM it was given.
 */
package com.cyvetec.mediasdk.encoder.video;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.opengl.EGL14;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The encoder records frames and the project's audio into the export file. */
@RunWith(RobolectricTestRunner.class)
public class TextureMovieEncoderTest {

    @Test
    public void recordsAudioAndFramesIntoTheFile() throws InterruptedException {
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "export.mp4");
        TextureMovieEncoder encoder = new TextureMovieEncoder();
        encoder.startRecording(new TextureMovieEncoder.EncoderConfig(out, 640, 360, 500000,
                EGL14.eglGetCurrentContext()));
        assertTrue(encoder.isRecording());

        encoder.setPreviewSize(640, 360);
        encoder.setTextureId(5);
        byte[] pcm = new byte[4410 * 4];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (byte) i;
        }
        for (int frame = 1; frame <= 3; frame++) {
            encoder.addAudioData(pcm, pcm.length);
            // Timestamps are in nanoseconds: 33,000,000 ns is 33 ms between frames.
            encoder.frameAvailable(null, frame * 33000000L, 1);
        }
        encoder.stopRecording();
        // The poll waits at most 3000 times 10 ms, which is 30 s.
        for (int i = 0; i < 3000 && encoder.isRecording(); i++) {
            Thread.sleep(10);
        }
        assertFalse(encoder.isRecording());
        // 3 * 17640 = 52920 bytes is the least size for the file.
        assertTrue(out.length() >= 3 * pcm.length);
    }
}
