/*
 * Records a voice-over take from a fed test tone and checks the screen from the countdown to the
 * result. AudioRecorderTest.feedTone supplies the recorder's input, and tearDown clears it.
 * Reflection reads and writes private fields: the test waits for the meter angle, finds the take
 * file and registers a 65.4 s duration for it. It then sets the countdown's remaining time to 100
 * ms to end the minute early. Playback is toggled on and off, then OK returns the take as a clip
 * node with its wave list.
 */
package com.fennomex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cyvetec.xpro.R;
import com.fennomex.View.CountDownView;
import com.fennomex.View.TRecordButton;
import com.fennomex.adapter.node.AudioClipNode;
import com.fennomex.common.StorageManager;
import com.fennomex.tools.tools.AudioRecorderTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Field;

/** Voice-over, opened as the clip editor opens it: record with a volume meter until the 60 s run out, play back, return the take. */
@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

    @After
    public void tearDown() {
        // The audio record source is static; clearing it stops the tone from feeding later tests.
        ShadowAudioRecord.clearSource();
    }

    /**
     * Looks the field up on the object's own runtime class; an inherited field is not found, and
     * getDeclaredField throws.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static void setField(Object owner, String name, Object value) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    @Test
    public void recordsUntilTheCountdownEndsThenPlaysAndReturnsTheTake() throws Exception {
        AudioRecorderTest.feedTone(10000);
        RecordActivity recorder = Robolectric.buildActivity(RecordActivity.class, new Intent()).setup().get();
        View countDownLayout = recorder.findViewById(R.id.activity_record_activity_count_down_view_layout);
        View waveLayout = recorder.findViewById(R.id.activity_record_activity_audiowave_seekbar_layout);
        CountDownView countDown = recorder.findViewById(R.id.activity_record_activity_count_down_view);
        TRecordButton recordButton = recorder.findViewById(R.id.activity_record_activity_recrodbutton);

        // With nothing recorded, OK leaves the screen open.
        recorder.findViewById(R.id.activity_record_activity_ok_button).performClick();
        assertFalse(recorder.isFinishing());

        // Starting shows the countdown in place of the waveform, and the countdown runs for 60000
        // ms.
        recordButton.performClick();
        assertEquals(View.VISIBLE, countDownLayout.getVisibility());
        assertEquals(View.GONE, waveLayout.getVisibility());
        assertEquals(60000L, field(countDown, "durationMillis"));
        // Polls until the meter angle is within 1 degree of 77 × 1.8 = 138.6, for about 30 s at
        // most.
        for (int i = 0; i < 1200 && Math.abs((Float) field(recordButton, "volumeAngle") - 77 * 1.8f) > 1f; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The meter shows the tone's 77 dB as 77 % of its half circle.
        assertEquals(77 * 1.8f, (Float) field(recordButton, "volumeAngle"), 1f);

        // Exactly one recordAudio*.wav take is expected in the video folder while recording.
        File[] takes = new File(StorageManager.getInstance().getVideoPath()).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith("recordAudio") && name.endsWith(".wav");
            }
        });
        assertEquals(1, takes.length);
        // Half a second of sound at least, before the countdown is cut short.
        for (int i = 0; i < 1200 && takes[0].length() <= 44 + 44100; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String take = takes[0].getAbsolutePath();
        // The take's duration is registered with both the retriever and the player shadows: 65400
        // ms, which the screen shows and the result carries.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(recorder, Uri.fromFile(takes[0])),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "65400");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(take), new ShadowMediaPlayer.MediaInfo(65400, 0));

        // The last 100 ms of the minute.
        setField(countDown, "remainingMillis", 100L);
        for (int i = 0; i < 1200 && waveLayout.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, waveLayout.getVisibility());
        assertEquals(View.GONE, countDownLayout.getVisibility());
        // 65400 ms is 65 s, shown as 01:05 with the fraction dropped.
        assertEquals("01:05", ((TextView) recorder.findViewById(R.id.activity_record_activity_total_time_textview)).getText().toString());

        recorder.findViewById(R.id.activity_record_activity_play_button).performClick();
        MediaPlayer player = (MediaPlayer) field(recorder, "player");
        assertTrue(player.isPlaying());
        // A second click stops playback before OK is pressed.
        recorder.findViewById(R.id.activity_record_activity_play_button).performClick();

        recorder.findViewById(R.id.activity_record_activity_ok_button).performClick();
        assertTrue(recorder.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        Intent result = shadowOf(recorder).getResultIntent();
        AudioClipNode node = result.getParcelableExtra("audio_edit_node");
        assertEquals(take, node.filePath);
        assertEquals(65400, node.duration);
        // A recorded take comes back with audioType 2, while the editor test builds its music clip
        // with 1.
        assertEquals(2, node.audioType);
        assertEquals(0f, node.start, 0);
        assertEquals(1f, node.end, 0);
        double[] wave = result.getDoubleArrayExtra("RECORD_FILE_WAVE_LIST");
        assertTrue(wave.length >= 2);
        // The first wave value matches the tone's 77 dB level.
        assertEquals(77, wave[0], 0.5);
        assertTrue(takes[0].length() > 44 + 44100);
    }
}
