package com.fennomex.tools.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.media.MediaFormat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AudioCutterTest {

    /**
     * Registers a stereo 8 kHz file of 8000 frames whose left sample is the frame number and whose
     * right sample is its negative, and a decoder that hands the PCM on as a device's would.
     */
    static void feedStereoRamp(String path) {
        // Four bytes per frame: two 16-bit little-endian samples. 8000 frames at 8 kHz make one
        // second.
        ByteBuffer pcm = ByteBuffer.allocate(8000 * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 8000; i++) {
            pcm.putShort((short) i).putShort((short) -i);
        }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path),
                MediaFormat.createAudioFormat("audio/raw", 8000, 2), pcm.array());
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(4096, 4096,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        // The decoder copies its input unchanged, so the PCM comes out as it went
                        // in.
                        out.put(in);
                    }
                }));
    }

    @After
    public void tearDown() {
        // The registered track and decoder would otherwise carry over into other tests.
        ShadowMediaExtractor.reset();
        ShadowMediaCodec.clearCodecs();
    }

    private static ByteBuffer read(String path) throws Exception {
        return ByteBuffer.wrap(Files.readAllBytes(new File(path).toPath())).order(ByteOrder.LITTLE_ENDIAN);
    }

    @Test
    public void cutsTheChosenRangeOnFrameBoundaries() throws Exception {
        feedStereoRamp("/sdcard/ramp.wav");
        AudioCutter cutter = new AudioCutter();
        // Before load there is nothing to cut, so the result is null.
        assertNull(cutter.cutAudio(0, 1, "ramp.wav"));
        double[] wave = cutter.load("/sdcard/ramp.wav");
        // One value per 1024 frames, the last one for the 832 left over.
        assertEquals(8, wave.length);
        // The first value is the RMS of samples 0..1023 (their squares sum to 1023 × 1024 × 2047 /
        // 6), divided by the 32768 full scale.
        assertEquals(Math.sqrt((1023 * 1024 * 2047) / 6.0 / 1024) / 32768, wave[0], 1e-6);

        ByteBuffer wav = read(cutter.cutAudio(0.25f, 0.5f, "ramp.wav"));
        // 0.25 to 0.5 of 8000 frames is frames 2000..3999. 2000 frames × 4 bytes go in the data
        // size at offset 40.
        assertEquals(2000 * 4, wav.getInt(40));
        assertEquals(44 + 2000 * 4, wav.capacity());
        // In the 44-byte WAV header, offset 22 holds the channel count and offset 24 the sample
        // rate.
        assertEquals(2, wav.getShort(22));
        assertEquals(8000, wav.getInt(24));
        // Data starts at byte 44 with frame 2000. The last frame is 3999, so the end of the range
        // is excluded.
        assertEquals(2000, wav.getShort(44));
        assertEquals(-2000, wav.getShort(46));
        assertEquals(3999, wav.getShort(wav.capacity() - 4));

        // Out-of-range fractions are held to the file; a reversed range gives an empty cut.
        assertEquals(8000 * 4, read(cutter.cutAudio(-0.5f, 2f, "ramp.wav")).getInt(40));
        assertEquals(0, read(cutter.cutAudio(0.6f, 0.4f, "ramp.wav")).getInt(40));
    }
}
