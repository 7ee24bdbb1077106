/*
 * Robolectric tests that build template assets through AssetMgr.buildAsset and check what each
 * type reports: the uri, type and id of every type except video and audio, a decoded image's size,
 * and a video asset's frames, size, cursor and mixed sound. Media come from shadow extractor
 * tracks registered under a cache path by videoFile and AudioTest.audioFile. The codecs registered
 * before each test copy input to output, so decoded bytes equal the bytes stored in the track.
 * Video tests either clear the codec engine in ContextHolder, so frames are read without a view,
 * or create a MagicMediaCodecView first.
 */
package com.cyvetec.mediasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.net.Uri;

import com.cyvetec.mediasdk.template.AssetMgr;
import com.cyvetec.mediasdk.template.AssetType;
import com.cyvetec.mediasdk.template.ImageAsset;
import com.cyvetec.mediasdk.template.VideoAsset;
import com.cyvetec.mediasdk.util.ContextHolder;
import com.cyvetec.mediasdk.widget.MagicMediaCodecView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.FutureTask;

/** The template assets as AssetMgr builds them. */
@RunWith(RobolectricTestRunner.class)
public class AssetTest {

    @Before
    public void codecs() {
        // The shadow codec copies each input buffer of up to 4096 bytes to its output. One config
        // serves both the AVC video decoder and the AAC audio decoder, so frames and PCM come out
        // exactly as they were stored.
        ShadowMediaCodec.CodecConfig copy = new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in));
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, copy);
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, copy);
    }

    /** A 2 s 320x240 video whose frames are 4096 bytes of the frame's number, with a 44.1 kHz stereo track. */
    static Uri videoFile(String name) throws Exception {
        String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), name).getPath();
        // The file on disk stays empty; its tracks live in the shadow extractor, keyed by this
        // path.
        new File(path).createNewFile();
        MediaFormat video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240);
        // The duration is in microseconds: 2,000,000 is 2 s.
        video.setLong(MediaFormat.KEY_DURATION, 2000000L);
        // The track holds 50 frames of 4096 bytes, and byte i holds i / 4096, so every byte of
        // frame n is n. For example, byte 4100 falls in frame 1 and holds 1.
        byte[] frames = new byte[50 * 4096];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = (byte) (i / 4096);
        }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), video, frames);
        // audioFile builds the same cache path from the same name, so this file also gets 88200
        // stereo frames at 44.1 kHz, which is 2 s of sound.
        AudioTest.audioFile(name, 44100, 2, 44100 * 2);
        return Uri.fromFile(new File(path));
    }

    @Test
    public void buildsEveryTypeWithItsUriAndId() {
        Uri uri = Uri.parse("file:///sdcard/a.png");
        for (AssetType type : AssetType.values()) {
            if (type == AssetType.VIDEO || type == AssetType.AUDIO) {
                continue;
            }
            // Each call builds a new asset, and the id of each must begin with its type's name.
            assertEquals(type, AssetMgr.buildAsset(type, uri).getAssetType());
            assertEquals(uri, AssetMgr.buildAsset(type, uri).getUri());
            assertTrue(AssetMgr.buildAsset(type, uri).getId().startsWith(type.toString()));
        }
    }

    @Test
    public void imageAssetDecodesTheFileItWasBuiltWith() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(file);
        // The test writes a blank 64x48 PNG so that the decoded width can be checked.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ImageAsset image = (ImageAsset) AssetMgr.buildAsset(AssetType.IMAGE, Uri.fromFile(file));
        assertEquals(64, image.getImage().getWidth());
        assertEquals(40, image.drawABitmap(image.getImage()));
    }

    @Test
    public void videoAssetReadsFramesWithoutTheView() throws Exception {
        // With no codec engine set, the asset has to decode frames by itself.
        ContextHolder.getInstance().setCodecEngine(null);
        VideoAsset video = (VideoAsset) AssetMgr.buildAsset(AssetType.VIDEO, videoFile("frames.mp4"));
        // 2 s at 30 frames a second
        assertEquals(60, video.getDuration());
        assertEquals(320, video.getWidth());
        assertEquals(240, video.getHeight());
        // The first read returns frame 0, whose bytes are all 0. The second read returns frame 1,
        // so byte 100 holds 1, and the cursor has counted both reads.
        assertEquals(0, video.getNextBitmap()[0]);
        assertEquals(1, video.getNextBitmap()[100]);
        assertEquals(2, video.getCursor());
    }

    /**
     * A file with no video track gives no frame instead of reopening it forever. The read runs on
     * its own thread so the timeout can end the wait for it.
     */
    @Test(timeout = 10000)
    public void videoAssetWithoutAVideoTrackReadsNoFrame() throws Exception {
        ContextHolder.getInstance().setCodecEngine(null);
        // This file has only a 1 s stereo audio track, so the video asset finds no video track to
        // read.
        String path = AudioTest.audioFile("song.mp4", 44100, 2, 44100);
        VideoAsset video = (VideoAsset) AssetMgr.buildAsset(AssetType.VIDEO, Uri.fromFile(new File(path)));
        video.startDecodeBitmap();
        FutureTask<byte[]> next = new FutureTask<>(video::getNextBitmap);
        Thread reader = new Thread(next);
        // The thread is a daemon, so a read that never returns cannot keep the test JVM alive
        // after the timeout fails the test.
        reader.setDaemon(true);
        reader.start();
        // get waits for the read to finish. A null result with the cursor still at 0 means that no
        // frame was produced.
        assertNull(next.get());
        assertEquals(0, video.getCursor());
    }

    @Test
    public void videoAssetDecodesIntoTheViewAndScalesItsSound() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The view is created before the asset is built; this is the setup in which the video
        // decodes into the view.
        new MagicMediaCodecView(activity);
        VideoAsset video = (VideoAsset) AssetMgr.buildAsset(AssetType.VIDEO, videoFile("clip.mp4"));
        video.startDecode(0);
        assertEquals(60, video.getDuration());
        assertEquals(320, video.getWidth());
        video.getNextFrame();
        // 4000 bytes are 2000 16-bit samples, or 1000 stereo frames, so sample 600 is the left
        // channel of frame 300 and sample 601 is its right. The buffer starts at zero, so each
        // checked sample is the clip's scaled sound alone.
        byte[] pcm = new byte[4000];
        video.mixAudio(pcm, 0, 0.5f);
        // Frame 300 holds 8 * 300 in both channels; at half volume 1200.
        assertEquals(1200, AudioTest.sample(pcm, 600));
        assertEquals(1200, AudioTest.sample(pcm, 601));
        video.closeDecode();
    }
}
