/*
 * Robolectric test of VideoPlayer on a shadowed MediaPlayer holding an 8000 ms clip. A path alone
 * prepares nothing, and once a surface is set, prepare starts playback. Pause stops it, a seek
 * resumes it, and completion fires after the clip's end. release puts the duration back to -1.
 */
package com.fennomex.tools.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    @Test
    public void playsAVideoFromPreparedToCompletion() {
        Context context = RuntimeEnvironment.getApplication();
        String path = "/sdcard/x-pro/XPro-Video/XPro-1.mp4";
        // MediaInfo gives the clip a duration of 8000 ms and a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(8000, 0));
        List<String> events = new ArrayList<>();
        VideoPlayer player = new VideoPlayer(context);
        player.setPreparedListener(mp -> events.add("prepared"));
        player.setCompletionListener(mp -> events.add("completed"));

        // No surface yet: nothing is prepared.
        player.setPath(path);
        // -1 stands for no prepared media.
        assertEquals(-1, player.getDuration());

        player.setSurface(new Surface(new SurfaceTexture(0)));
        assertEquals(0, player.prepare());
        // Idling the main looper delivers any posted callbacks before the events are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("prepared"), events);
        assertTrue(player.isPlaying());
        assertEquals(8000, player.getDuration());

        player.pause();
        assertFalse(player.isPlaying());
        // Seeking while paused plays on from the new place.
        player.seekTo(6000);
        assertTrue(player.isPlaying());
        // From 6000 ms, 2500 ms of looper time passes the 8000 ms end, so completion fires once
        // and playback stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(List.of("prepared", "completed"), events);
        assertFalse(player.isPlaying());

        player.release();
        assertEquals(-1, player.getDuration());
    }
}
