/*
 * Runs a VideoProcessTask over a small project using shadow codecs and registered extractor
 * tracks. A background thread stands in for the host's GL thread, drawing frames of a
 * MagicMediaCodecView every 5 ms until tearDown clears the rendering flag. Each test starts the
 * task on a cached thread pool, records its callbacks into progress and ends, and polls with
 * waitFor, which idles the main looper. The tests cover preview to the end, export to the
 * configured path, seeking while paused, and cancel. A final test covers a clip's own text overlay
 * appearing and disappearing as the position moves.
 */
package com.fennomex.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Looper;

import com.cyvetec.mediasdk.encoder.video.TextureMovieEncoder;
import com.cyvetec.mediasdk.model.ProcessTask;
import com.cyvetec.mediasdk.psd.PsdAudio;
import com.cyvetec.mediasdk.psd.PsdImage;
import com.cyvetec.mediasdk.psd.PsdMedia;
import com.cyvetec.mediasdk.psd.PsdText;
import com.cyvetec.mediasdk.psd.PsdVideo;
import com.cyvetec.mediasdk.psd.PsdView;
import com.cyvetec.mediasdk.filter.advanced.MagicImageAdjustFilter;
import com.cyvetec.mediasdk.filter.advanced.transition.MagicOverlayFilter;
import com.cyvetec.mediasdk.util.ContextHolder;
import com.cyvetec.mediasdk.widget.MagicMediaCodecView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

/** A project of a video clip, a picture, a music track and a text, played and exported as ClipPlayer does. */
@RunWith(RobolectricTestRunner.class)
public class VideoProcessTaskTest {
    private Activity activity;
    /**
     * Volatile because tearDown writes it on the test thread while the render thread's loop reads
     * it; without that the loop might never see the change.
     */
    private volatile boolean rendering = true;
    private final List<Integer> progress = new ArrayList<>();
    /**
     * Holds "cancel", "preview" for a null Uri, or the Uri of the exported file, in the order the
     * callbacks arrive.
     */
    private final List<Object> ends = new ArrayList<>();

    @Before
    public void setUp() {
        // Every registered codec copies its input buffer straight to its output, so decoding and
        // encoding pass the track bytes through unchanged; 4096 and 8192 are the input and output
        // buffer sizes.
        ShadowMediaCodec.CodecConfig copy = new ShadowMediaCodec.CodecConfig(4096, 8192, (in, out) -> out.put(in));
        for (String mime : new String[]{MediaFormat.MIMETYPE_VIDEO_AVC, MediaFormat.MIMETYPE_AUDIO_AAC}) {
            ShadowMediaCodec.addDecoder(mime, copy);
            ShadowMediaCodec.addEncoder(mime, copy);
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The view's encoder is static: a fresh one, as a new process has, whatever tests ran before.
        ReflectionHelpers.setStaticField(MagicMediaCodecView.class, "videoEncoder", new TextureMovieEncoder());
        final MagicMediaCodecView view = new MagicMediaCodecView(activity);
        // The host's GL thread: the surface comes up, then frames are drawn as they are asked for.
        new Thread(() -> {
            // The surface is created and sized to 320 by 180 before the first draw, the same size
            // the export test asks for.
            view.onSurfaceCreated(null, null);
            view.onSurfaceChanged(null, 320, 180);
            while (rendering) {
                view.onDrawFrame(null);
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    // An interrupt ends the render thread.
                    return;
                }
            }
        }).start();
    }

    @After
    public void tearDown() {
        rendering = false;
    }

    /**
     * Creates an empty file so the path exists on disk, then registers a track of `bytes` zero
     * bytes for that path with the shadow extractor.
     */
    private String file(String name, MediaFormat format, int bytes) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        file.createNewFile();
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), format, new byte[bytes]);
        return file.getPath();
    }

    private ProcessTask project() throws Exception {
        MediaFormat avc = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240);
        avc.setLong(MediaFormat.KEY_DURATION, 1000000L);
        MediaFormat aac = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
        String clip = file("clip.mp4", avc, 25 * 4096);
        // A second call with the same name adds an audio track to the clip file, so clip.mp4
        // carries both video and audio. The music track is three times this size.
        file("clip.mp4", aac, 44100 * 4);
        String music = file("music.m4a", aac, 44100 * 4 * 3);
        File photo = new File(activity.getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        // 2 s of the video at double speed: 1 s of the timeline
        PsdVideo video = new PsdVideo(clip, 0, 2000);
        video.setSpeed(2f);
        video.filterID = 1;
        // The picture adds 1000 after the video's 1000, making a 2000 ms timeline that progress
        // maps onto 0 to 1000, that is, 2 ms per unit.
        PsdImage image = new PsdImage(photo.getPath(), 1000);
        image.transferID = 0;
        PsdAudio audio = new PsdAudio();
        audio.url = music;
        audio.end = 2000;
        // Both end and stop are set to 2000, the length of the timeline.
        audio.stop = 2000;
        PsdText text = new PsdText();
        text.text = Bitmap.createBitmap(64, 16, Bitmap.Config.ARGB_8888);
        // The project-level text starts at 1200 and lasts 500, which falls inside the span the
        // picture covers.
        text.setOffset(1200);
        text.setDuration(500);
        ProcessTask task = new ProcessTask();
        task.setMedia(new ArrayList<PsdMedia>(Arrays.asList(video, image)));
        task.setPSDAudio(new ArrayList<>(Arrays.asList(audio)));
        task.setPSDText(new ArrayList<>(Arrays.asList(text)));
        task.setPSDView(new ArrayList<PsdView>());
        task.setThemeId("0");
        return task;
    }

    /** Starts the task as ClipPlayer.startExport does. */
    private VideoProcessTask start(boolean export) throws Exception {
        // The two flags are inverses: export true gives a saving task, and export false gives a
        // preview.
        VideoProcessTask task = new VideoProcessTask(activity, !export, export, project());
        task.executeOnExecutor(Executors.newCachedThreadPool());
        task.setCallback(new VideoProcessTask.ProcessCallback() {
            public void onCancel() {
                ends.add("cancel");
            }

            public void onComplete(Uri uri) {
                // A preview completes with a null Uri; an export completes with the Uri of the
                // written file.
                ends.add(uri == null ? "preview" : uri);
            }

            public void onProgress(int value) {
                progress.add(value);
            }
        });
        return task;
    }

    /**
     * Polls until the condition holds or ms milliseconds pass, idling the main looper each round
     * so results posted there are delivered. It does not fail on timeout and leaves that to the
     * assert that follows.
     */
    private void waitFor(int ms, java.util.function.BooleanSupplier until) throws Exception {
        for (long end = System.currentTimeMillis() + ms; !until.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void previewPlaysToTheEnd() throws Exception {
        start(false);
        waitFor(20000, () -> !ends.isEmpty());
        assertEquals(Arrays.asList((Object) "preview"), ends);
        assertEquals(1000, (int) progress.get(progress.size() - 1));
        // The last value is the full 1000 and the first is below it, so updates arrived along the
        // way.
        assertTrue(progress.get(0) < 1000);
    }

    @Test
    public void exportWritesTheFileAtTheExportPath() throws Exception {
        File out = new File(activity.getCacheDir(), "export.mp4");
        // Sets the output size and path before the task starts; the reported Uri must be that
        // file's, and the file must not be empty.
        ContextHolder.getInstance().setExportParam(320, 180, out.getPath());
        VideoProcessTask task = start(true);
        assertTrue(task.isSaving());
        waitFor(20000, () -> !ends.isEmpty());
        assertEquals(Arrays.asList((Object) Uri.fromFile(out)), ends);
        assertTrue(out.length() > 0);
    }

    @Test
    public void seekAndPauseTakeEffect() throws Exception {
        VideoProcessTask task = start(false);
        // Pausing before the seek keeps the position at the seek target. It must read 750 once
        // reached and still read 750 300 ms later, with no end callback until resume.
        task.pause();
        // the video's 1 s and the picture's 1 s: 1500 ms is 750 of 1000
        task.seekTo(1500);
        waitFor(20000, () -> task.processor.getProgress() == 750);
        assertEquals(750, task.processor.getProgress());
        Thread.sleep(300);
        assertEquals(750, task.processor.getProgress());
        assertTrue(ends.isEmpty());
        task.resume();
        waitFor(20000, () -> !ends.isEmpty());
        assertEquals(1000, (int) progress.get(progress.size() - 1));
    }

    @Test
    public void cancelCallsBack() throws Exception {
        VideoProcessTask task = start(false);
        // Waits for some progress so the cancel reaches a task that is already running. The test
        // then expects a single "cancel", a done processor and no output Uri.
        waitFor(20000, () -> task.processor.getProgress() > 0);
        task.cancel(false);
        waitFor(20000, () -> !ends.isEmpty() && task.processor.isDone());
        assertEquals(Arrays.asList((Object) "cancel"), ends);
        assertTrue(task.processor.isDone());
        assertNull(task.processor.getProcessedUri());
    }

    @Test
    public void aVideoClipsTextIsLaidOverItsFramesWhileItIsShown() throws Exception {
        ProcessTask project = project();
        PsdText own = new PsdText();
        own.text = Bitmap.createBitmap(64, 16, Bitmap.Config.ARGB_8888);
        own.setDuration(500);
        // The text is attached to the first media, the video, and lasts 500. At 100 it should be
        // on screen, and at 700 it should not.
        project.getMedia().get(0).psdText = own;
        // the processor draws nothing before the view's surface is up
        waitFor(20000, () -> ContextHolder.getInstance().getCodecEngine().SurfaceReady());
        VideoProcessTask task = new VideoProcessTask(activity, true, false, project);
        // The task, and then its processor's video, are paused so frames change only through the
        // seeks below.
        task.pause();
        task.executeOnExecutor(Executors.newCachedThreadPool());
        task.processor.pauseVideo(true);
        // Reads the view's private filter chain by reflection. The overlay counts as shown when
        // any filter in the chain is a MagicOverlayFilter.
        MagicImageAdjustFilter chain = ReflectionHelpers.getField(ContextHolder.getInstance().getSurfaceView(), "filter");
        java.util.function.BooleanSupplier overlaid = () -> {
            for (Object filter : chain.getFilters().toArray())
                if (filter instanceof MagicOverlayFilter)
                    return true;
            return false;
        };
        task.seekTo(100);
        waitFor(20000, overlaid);
        assertTrue(overlaid.getAsBoolean());
        task.seekTo(700);
        waitFor(20000, () -> !overlaid.getAsBoolean());
        assertFalse(overlaid.getAsBoolean());
        // The task is cancelled and waited on so its processor has stopped before the test ends.
        task.cancel(false);
        waitFor(20000, () -> task.processor.isDone());
    }
}
