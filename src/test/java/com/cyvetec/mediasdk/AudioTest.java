package com.cyvetec.mediasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;
import android.net.Uri;

import com.cyvetec.mediasdk.camera.AudioCodecEngine;
import com.cyvetec.mediasdk.render.AudioConverter;
import com.cyvetec.mediasdk.template.AudioAsset;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;

/** Audio decode, resample, mix and convert through the shadows' media classes. */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    static final String AAC = MediaFormat.MIMETYPE_AUDIO_AAC;

    @Before
    public void codecs() {
        // As a device's codecs would: PCM in, PCM out (the shadow's codec copies its input).
        ShadowMediaCodec.CodecConfig copy = new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in));
        ShadowMediaCodec.addDecoder(AAC, copy);
        ShadowMediaCodec.addEncoder(AAC, copy);
    }

    /** A file whose audio track is PCM16 samples value(i) at rate Hz and channels. */
    static String audioFile(String name, int rate, int channels, int frames) {
        String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), name).getPath();
        MediaFormat format = MediaFormat.createAudioFormat(AAC, rate, channels);
        // The duration is in microseconds: 4096 frames at 22050 Hz give 185759.
        format.setLong(MediaFormat.KEY_DURATION, frames * 1000000L / rate);
        byte[] pcm = new byte[frames * channels * 2];
        for (int i = 0; i < frames * channels; i++) {
            // Every channel of frame n holds 8 * n, little-endian; frame 100 holds 800. Past frame
            // 4095 the value wraps in the short.
            short v = (short) (i / channels * 8);
            pcm[2 * i] = (byte) v;
            pcm[2 * i + 1] = (byte) (v >> 8);
        }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, pcm);
        return path;
    }

    static short sample(byte[] pcm, int i) {
        // The low byte is masked and the high byte keeps its sign, giving a signed 16-bit sample.
        return (short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8));
    }

    static byte[] decodeAll(AudioCodecEngine engine) {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        // Reads are capped at 1000, so a decoder that never reaches end of stream fails the test
        // instead of hanging it. Null reads add nothing.
        for (int i = 0; i < 1000 && !engine.isOutputEOS(); i++) {
            byte[] pcm = engine.getPCMData(0);
            if (pcm != null) {
                all.write(pcm, 0, pcm.length);
            }
        }
        return all.toByteArray();
    }

    @Test
    public void decodesToStereo44100() {
        AudioCodecEngine engine = new AudioCodecEngine();
        engine.initMediaDecode(audioFile("mono.m4a", 22050, 1, 4096), 0);
        byte[] pcm = decodeAll(engine);
        assertTrue(engine.isOutputEOS());
        // 4096 mono frames at 22.05 kHz are 8192 stereo frames at 44.1 kHz.
        assertEquals(8192 * 4, pcm.length);
        // Left and right carry the mono sample; odd frames lie halfway between two samples.
        assertEquals(sample(pcm, 0), sample(pcm, 1));
        assertEquals(100 * 8, sample(pcm, 2 * 200));
        // Frame 201 lies halfway between source samples 100 and 101 (800 and 808), so its value is
        // 804.
        assertEquals(100 * 8 + 4, sample(pcm, 2 * 201 + 1));
        engine.release();
    }

    @Test
    public void resamplesDownAndKeepsStereo() {
        AudioCodecEngine engine = new AudioCodecEngine();
        engine.initMediaDecode(audioFile("stereo48.m4a", 48000, 2, 1024), 0);
        byte[] pcm = decodeAll(engine);
        // 1024 frames at 48 kHz are 940 frames at 44.1 kHz.
        assertEquals(940 * 4, pcm.length);
        // Frame 470 sits at 511.56 source frames: value 8 * 511.56.
        assertEquals(4092, sample(pcm, 2 * 470), 1);
        assertEquals(sample(pcm, 2 * 470), sample(pcm, 2 * 470 + 1));
    }

    @Test
    public void audioAssetMixesPerSampleWithVolume() {
        AudioAsset asset = new AudioAsset();
        asset.setUri(Uri.fromFile(new File(audioFile("mix.m4a", 44100, 2, 4096))));
        int[] mix = new int[3000];
        for (int i = 0; i < mix.length; i++) {
            mix[i] = 1000;
        }
        asset.mixAudio(mix, 0, 0.5f);
        // Frame 0 holds 0, so only the 1000 already in the array is left.
        assertEquals(1000, mix[0]);
        // Stereo sample 2 * 700 + 1 is frame 700: 8 * 700 at half volume on top of 1000.
        assertEquals(1000 + 2800, mix[2 * 700 + 1]);
        // The rest of the decoded block is kept for the next call, which goes on where this ended.
        asset.mixAudio(mix = new int[4], 0, 1f);
        assertEquals(8 * 1500, mix[0]);
        assertEquals(8 * 1501, mix[3]);
    }

    @Test
    public void convertWritesTheRangeAsAac() {
        // The source is one second of mono at 22.05 kHz.
        String src = audioFile("voice.wav", 22050, 1, 22050);
        File dst = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cut.m4a");
        AudioConverter.convert(src, dst.getPath(), 0, 250);
        // A quarter second of 16-bit stereo at 44.1 kHz, less at most the last 1024-frame block.
        assertTrue(dst.length() >= (44100 / 4 - 1024) * 4);
        // The upper bound is 44100 bytes; the lower bound, one block short, is 40004 bytes.
        assertTrue(dst.length() <= 44100 / 4 * 4);
    }
}
