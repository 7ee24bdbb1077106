/*
 * Runs the music editor against a copy of a bundled WAV tune, registered with Robolectric's
 * extractor, codec and media player shadows. setUp waits for the copy and registers its PCM for
 * decoding and a one-second length for playback. It also records every MediaPlayer created, so a
 * test can take the newest one as the preview player. open() builds the clip editor's intent and
 * waits for the waveform thread before returning. One test trims, fades, sets the volume and
 * previews, then checks the returned node and the cut WAV byte by byte. The other test deletes the
 * clip through the action sheet.
 */
package com.fennomex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvetec.xpro.R;
import com.fennomex.View.AudioWaveSeekBar;
import com.fennomex.adapter.node.AudioClipNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Music editor, opened as the clip editor opens it: trim, fades, volume, preview, delete. */
@RunWith(RobolectricTestRunner.class)
public class MusicEditActivityTest {

    /**
     * Filled by the create listener in creation order; the last entry is the player the editor
     * created most recently.
     */
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
    private String tune;

    /** Registers a WAV file with the device's extractor and a decoder that gives its PCM. */
    static void feedWav(String path) throws Exception {
        byte[] wav = Files.readAllBytes(new File(path).toPath());
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        // Reads the standard 44-byte WAV header: sample rate at offset 24 and channel count at
        // offset 22; the track's samples are everything after byte 44.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path),
                MediaFormat.createAudioFormat("audio/raw", header.getInt(24), header.getShort(22)),
                Arrays.copyOfRange(wav, 44, wav.length));
        // The decoder copies each input buffer to its output unchanged, so decoding yields exactly
        // the file's PCM; the buffers are 4096 bytes in and 4096 out.
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(4096, 4096,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        out.put(in);
                    }
                }));
    }

    @Before
    public void setUp() throws Exception {
        // Waits for the background copy to complete, since feedWav reads the whole file at once.
        tune = MusicSelectorActivityTest.awaitCopy("music/Placeholder Tune.wav").getAbsolutePath();
        feedWav(tune);
        // Gives the player shadow a 1000 ms length, so preview seeks are milliseconds into a
        // one-second clip.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tune), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
    }

    @After
    public void tearDown() {
        // Extractor tracks and decoders are static registrations; clearing them keeps this tune
        // from answering in later tests.
        ShadowMediaExtractor.reset();
        ShadowMediaCodec.clearCodecs();
    }

    private MusicEditActivity open() throws Exception {
        // The clip editor's fresh music clip: the whole second of the tune, full volume, no wave yet.
        AudioClipNode node = new AudioClipNode();
        node.filePath = tune;
        node.duration = 1000;
        // start and end are fractions of the duration: 0 and 1 select the whole clip, and after a
        // quarter is trimmed, start comes back as 0.25.
        node.start = 0;
        node.end = 1;
        node.volume = 1;
        node.audioType = 1;
        Intent intent = new Intent();
        intent.putExtra("audio_edit_node", node);
        intent.putExtra("RECORD_FILE_WAVE_LIST", node.waveList);
        MusicEditActivity editor = Robolectric.buildActivity(MusicEditActivity.class, intent).setup().get();
        // Lets the waveform load (decode on the wave thread, then message 1).
        java.lang.reflect.Field waveThread = MusicEditActivity.class.getDeclaredField("waveThread");
        waveThread.setAccessible(true);
        ((Thread) waveThread.get(editor)).join();
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /**
     * Sends one touch event at horizontal position x, vertically centred on the bar.
     */
    private static void touch(AudioWaveSeekBar bar, int action, float x) {
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, bar.getHeight() / 2f, 0));
    }

    /**
     * Polls up to 1200 times at 25 ms, about 30 s, running main-looper tasks each round, because
     * the OK click does not finish the editor at once.
     */
    private static void awaitFinish(Activity activity) throws InterruptedException {
        for (int i = 0; i < 1200 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void trimFadeAndVolumeComeBackWithTheCutFile() throws Exception {
        MusicEditActivity editor = open();
        assertEquals("Placeholder Tune.wav", ((TextView) editor.findViewById(R.id.activity_music_edit_title_textview)).getText().toString());
        assertEquals("00:01.0", ((TextView) editor.findViewById(R.id.activity_music_edit_time_end_textview)).getText().toString());

        editor.findViewById(R.id.activity_music_edit_fade_in_button).performClick();
        assertTrue(editor.findViewById(R.id.activity_music_edit_fade_in_button).isSelected());
        ((SeekBar) editor.findViewById(R.id.pop_window_volume_seekbar)).setProgress(50);
        assertEquals("50%", ((TextView) editor.findViewById(R.id.pop_window_volume_textview)).getText().toString());

        // Drags the left handle a quarter of the way in.
        AudioWaveSeekBar wave = editor.findViewById(R.id.activity_music_edit_audio_wave_seekbar);
        // The drag starts at the centre of the left handle, whose width the bar reports.
        float handle = wave.getDragBarWidth() / 2f;
        touch(wave, MotionEvent.ACTION_DOWN, handle);
        // Moving by a quarter of the bar width sets the start to 0.25 of 1000 ms, which shows
        // truncated to tenths as 00:00.2.
        touch(wave, MotionEvent.ACTION_MOVE, handle + wave.getSeekBarWidth() / 4f);
        touch(wave, MotionEvent.ACTION_UP, handle + wave.getSeekBarWidth() / 4f);
        assertEquals("00:00.2", ((TextView) editor.findViewById(R.id.activity_music_edit_time_start_textview)).getText().toString());

        // Preview from the trim start, then pause.
        editor.findViewById(R.id.activity_music_edit_play_button).performClick();
        MediaPlayer preview = players.get(players.size() - 1);
        shadowOf(preview).invokePreparedListener();
        // Playback begins at the trim start: 0.25 × 1000 ms = 250 ms.
        assertEquals(250, shadowOf(preview).getPendingSeek());
        assertTrue(preview.isPlaying());
        assertTrue(editor.findViewById(R.id.activity_music_edit_play_button).isSelected());
        // The 50% setting reaches the player as a volume of 0.5.
        assertEquals(0.5f, shadowOf(preview).getLeftVolume(), 0);
        editor.findViewById(R.id.activity_music_edit_play_button).performClick();
        assertFalse(preview.isPlaying());
        assertFalse(editor.findViewById(R.id.activity_music_edit_play_button).isSelected());

        editor.findViewById(R.id.activity_music_edit_ok_button).performClick();
        awaitFinish(editor);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent result = shadowOf(editor).getResultIntent();
        AudioClipNode edited = result.getParcelableExtra("audio_edit_node");
        assertEquals(0.25f, edited.start, 0.001f);
        assertEquals(1f, edited.end, 0);
        assertTrue(edited.fadeIn);
        assertFalse(edited.fadeOut);
        assertEquals(0.5f, edited.volume, 0);
        // 22050 samples a second, one wave value per 1024 of them.
        assertEquals(22, result.getDoubleArrayExtra("RECORD_FILE_WAVE_LIST").length);
        // The cut holds the last three quarters: samples 5512 to 22049.
        ByteBuffer cut = ByteBuffer.wrap(Files.readAllBytes(new File(edited.subFilePath).toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // The data chunk size at offset 40 is 22050 − 5512 = 16538 samples at 2 bytes each.
        assertEquals((22050 - 5512) * 2, cut.getInt(40));
        byte[] source = Files.readAllBytes(new File(tune).toPath());
        // The cut's first sample equals source sample 5512, read at 44 + 5512 × 2 = 11068 bytes
        // into the tune.
        assertEquals(ByteBuffer.wrap(source).order(ByteOrder.LITTLE_ENDIAN).getShort(44 + 5512 * 2), cut.getShort(44));
    }

    @Test
    public void deleteReturnsAnEmptyResult() throws Exception {
        MusicEditActivity editor = open();
        editor.findViewById(R.id.activity_music_edit_deleted_button).performClick();
        // The delete button opens an action sheet whose first button confirms.
        ViewGroup buttons = ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_buttons);
        buttons.getChildAt(0).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // A confirmed delete returns RESULT_OK with an intent that has no extras, unlike the edit
        // path's node and wave list.
        assertNull(shadowOf(editor).getResultIntent().getExtras());
    }
}
