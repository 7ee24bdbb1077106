/*
 * Plays local videos in the player screen under Robolectric, where ShadowMediaPlayer supplies each
 * file's duration and play state and ShownSurfaceView gives the view a surface. open() builds the
 * activity from a two-video list, records every MediaPlayer it creates, fires surfaceCreated on
 * the holder's callbacks by hand and waits for playback; awaitPlaying polls the play button
 * together with the newest player. The tests then drive taps, seek bar calls, raw touch events and
 * sensor events and read back labels, window brightness, stream volume, requested orientation and
 * started intents.
 */
package com.fennomex.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvetec.xpro.R;
import com.fennomex.adapter.node.AppVideo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocalPlayVideoActivityTest.ShownSurfaceView.class)
public class LocalPlayVideoActivityTest {

    /** The host's part a device does: a shown SurfaceView has a surface, and its holder reports it created. */
    @Implements(SurfaceView.class)
    public static class ShownSurfaceView extends ShadowSurfaceView {
        /**
         * The callbacks the activity registers collect in this FakeSurfaceHolder, and getSurface
         * hands back the same Surface over a SurfaceTexture on every call, so the player gets a
         * real surface object.
         */
        final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            final Surface surface = new Surface(new SurfaceTexture(0));

            @Override
            public Surface getSurface() {
                return surface;
            }
        };

        /**
         * The shadowed getHolder returns this shadow's holder, so callbacks the activity adds land
         * where open() can read them.
         */
        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    private LocalPlayVideoActivity activity;
    private ActivityController<LocalPlayVideoActivity> controller;

    /** Leaves the screen, which stops the player, so its progress thread ends with the test. */
    @After
    public void leave() {
        // controller stays null when open() never ran, so teardown is skipped.
        if (controller != null)
            controller.pause().stop().destroy();
    }
    /**
     * Filled by the create listener in creation order; awaitPlaying checks the last entry, the
     * seek checks use the first.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    /** Opens the player as the local files grid does: the exported videos and the tapped one. */
    private List<File> open(boolean fromPreview) {
        // Registered before the activity is built so its first player is recorded too.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ArrayList<AppVideo> videos = new ArrayList<>();
        List<File> files = new ArrayList<>();
        for (String name : new String[]{"a.mp4", "b.mp4"}) {
            File file = LocalMedia.file("x-pro/video/" + name);
            // 65000 ms with no preparation delay; the screen shows it as 01:05.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                    new ShadowMediaPlayer.MediaInfo(65000, 0));
            AppVideo video = new AppVideo();
            video.filePath = file.getAbsolutePath();
            video.fileShowName = name;
            videos.add(video);
            files.add(file);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalPlayVideoActivity.class)
                .putParcelableArrayListExtra("app_file_play_video_list", videos)
                .putExtra("app_file_play_video_position", 0).putExtra("BOOLEAN", fromPreview);
        controller = Robolectric.buildActivity(LocalPlayVideoActivity.class, intent).setup();
        activity = controller.get();
        ShownSurfaceView surface = Shadow.extract(activity.findViewById(R.id.activity_local_play_video_surfaceview));
        // The callbacks are copied first so a callback that changes the holder's list during
        // surfaceCreated cannot break the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(surface.holder.getCallbacks()))
            callback.surfaceCreated(surface.holder);
        // open() returns only once the first video is playing.
        awaitPlaying(true);
        return files;
    }

    private void awaitPlaying(boolean playing) {
        // The button's selected state and the newest player must agree, so the check fails if the
        // UI and playback drift apart; LocalMedia.await times out after 30 s.
        LocalMedia.await(() -> view(R.id.activity_local_play_video_play_view_bottom_title_video_state_button).isSelected() == playing
                && players.get(players.size() - 1).isPlaying() == playing);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    // Plays the tapped video; pause, seek bar, next, share, and delete after the confirm.
    @Test
    public void playsPausesSeeksSkipsSharesAndDeletes() throws Exception {
        List<File> files = open(false);
        assertEquals("a.mp4", text(R.id.activity_local_play_video_title_textview));
        // 65000 ms is 65 s, shown as minutes and seconds, 01:05.
        assertEquals("01:05", text(R.id.activity_local_play_video_play_view_bottom_title_video_total_time_textview));

        // The state button toggles; here it pauses the playing video.
        view(R.id.activity_local_play_video_play_view_bottom_title_video_state_button).performClick();
        awaitPlaying(false);

        SeekBar bar = (SeekBar) view(R.id.activity_local_play_video_play_view_bottom_title_seelbar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // The listener is called directly in a drag's order, start, progress, stop, and the
        // progress is in milliseconds, so 30000 shows as 00:30.
        drag.onStartTrackingTouch(bar);
        bar.setProgress(30000);
        drag.onStopTrackingTouch(bar);
        assertEquals("00:30", text(R.id.activity_local_play_video_play_view_bottom_title_video_current_time_textview));
        // The media player is asked for 30 s (Robolectric's player drops the seek's completion on the pause that follows).
        assertEquals(30000, shadowOf(players.get(0)).getPendingSeek());
        // Playback resumes after the seek even though it was paused before.
        awaitPlaying(true);

        view(R.id.activity_local_play_video_play_view_bottom_title_next_button).performClick();
        // The title switches to the second entry at once; the following wait covers its player
        // starting.
        assertEquals("b.mp4", text(R.id.activity_local_play_video_title_textview));
        awaitPlaying(true);
        // b.mp4 is the last entry, so next does not wrap around but shows the toast.
        view(R.id.activity_local_play_video_play_view_bottom_title_next_button).performClick();
        assertEquals(activity.getString(R.string.it_was_the_last_one), ShadowToast.getTextOfLatestToast());

        view(R.id.activity_local_play_video_share_button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The send intent rides inside the chooser as EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("content", stream.getScheme());
        // Reading through the resolver proves the content uri resolves to the current video,
        // b.mp4, whose 64 zero bytes it must return.
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(Files.readAllBytes(files.get(1).toPath()), in.readAllBytes());
        }

        view(R.id.activity_local_play_video_delete_button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ViewGroup buttons = confirm.findViewById(R.id.action_sheet_buttons);
        // Child 1 of the action sheet's buttons confirms; only the shown video, b.mp4, is removed
        // and the screen closes.
        buttons.getChildAt(1).performClick();
        assertFalse(files.get(1).exists());
        assertTrue(files.get(0).exists());
        assertTrue(activity.isFinishing());
    }

    /**
     * Down, then one move 50 ms later, and no up: the gesture stays open so the hint and its
     * effect can be checked mid-swipe, and release() ends it; (w/2, 200) to (w/2, 100) is a 100 px
     * upward drag.
     */
    private void drag(float x0, float y0, float x1, float y1) {
        View surface = view(R.id.activity_local_play_video_surfaceview);
        long t = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y1, 0));
    }

    /** Lifts the finger 300 ms (real time, as the screen measures taps) after the last touch. */
    private void release(float x, float y) {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        long t = SystemClock.uptimeMillis();
        view(R.id.activity_local_play_video_surfaceview)
                .dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y, 0));
    }

    // Swipe zones: a vertical drag sets brightness on the left third and volume on the right third, none
    // in the middle; a horizontal drag seeks 300 ms a step; the lock stops them all. The rotate button and
    // the orientation sensor turn the screen.
    @Test
    public void swipesByZoneLockAndRotate() {
        // The orientation sensor must exist before open() so the screen can register for it while
        // starting.
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(orientation);
        open(false);
        // Zones are thirds of this width: x = 10 is the left, width - 10 the right, width / 2 the
        // middle.
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        View hint = view(R.id.activity_local_play_video_show_window_layout);

        drag(width / 2f, 200, width / 2f, 100);
        // The hint staying invisible shows the middle zone changed nothing.
        assertEquals(View.INVISIBLE, hint.getVisibility());
        release(width / 2f, 100);

        // From the window's default (-1, the system's level), a step up goes on from the system's 40 %.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
        drag(10, 200, 10, 100);
        assertEquals(0.42f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(activity.getString(R.string.brightness), text(R.id.activity_local_play_video_show_window_textview));
        assertEquals(View.VISIBLE, hint.getVisibility());
        release(10, 100);

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Flag 0 sets the level without showing any volume UI; the same 100 px upward drag on the
        // right edge raises it from 7 to 8.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        drag(width - 10, 200, width - 10, 100);
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(activity.getString(R.string.volume), text(R.id.activity_local_play_video_show_window_textview));
        release(width - 10, 100);

        int position = players.get(0).getCurrentPosition();
        // 50 px right with 5 px of vertical drift counts as horizontal, and one step asks for the
        // current position plus 300 ms; the label reads position over total as mm:ss/mm:ss.
        drag(width / 2f, 100, width / 2f + 50, 105);
        assertEquals(position + 300, shadowOf(players.get(0)).getPendingSeek());
        assertEquals("00:00/01:05", text(R.id.activity_local_play_video_show_window_time_textview));
        release(width / 2f + 50, 105);
        awaitPlaying(true);

        // The lock is on for the next drag, so a 100 px downward drag on the left leaves
        // brightness at 0.42; the second tap unlocks again.
        view(R.id.activity_local_play_screen_change_lock_button).performClick();
        drag(10, 100, 10, 200);
        assertEquals(0.42f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        release(10, 200);
        view(R.id.activity_local_play_screen_change_lock_button).performClick();

        // Each tap on the rotate layout toggles between landscape, which also hides the title bar,
        // and portrait.
        view(R.id.activity_local_play_video_screen_change_layout).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(View.GONE, view(R.id.activity_local_play_video_title_layout).getVisibility());
        view(R.id.activity_local_play_video_screen_change_layout).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        // Rolled on its side (roll 90 degrees), the phone turns the player to landscape.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(orientation, new float[]{0, 0, 90}).build());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    // Opened from the picker's preview, the player offers no share or delete.
    @Test
    public void fromThePreviewItHidesShareAndDelete() {
        // Playback still starts in the preview case, since open() waits for it.
        open(true);
        assertEquals(View.GONE, view(R.id.activity_local_play_video_share_button).getVisibility());
        assertEquals(View.GONE, view(R.id.activity_local_play_video_play_view_top_title_delete_button).getVisibility());
    }
}
