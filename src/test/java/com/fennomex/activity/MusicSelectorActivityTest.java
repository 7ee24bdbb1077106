/*
 * Exercises the music selector's three tabs (app, phone, special) and its preview-and-select flow.
 * A content provider bound to the media authority answers every query with one song, so the phone
 * tab shows one row. The create listener collects MediaPlayers, so a test can drive the newest
 * one. awaitRows and awaitCopy poll because rows come from loading threads and assets are copied
 * in the background; MusicEditActivityTest also uses awaitCopy. The tab last used is saved in
 * preferences, and the next selector reopens on it.
 */
package com.fennomex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvetec.xpro.R;
import com.fennomex.common.PrefsManager;
import com.fennomex.common.StorageManager;
import com.fennomex.fragment.AppMusicFragment;
import com.fennomex.fragment.PhoneMusicFragment;
import com.fennomex.fragment.SpecialMusicFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Music selector: three tabs, the last one kept; a tap previews a track, select returns its Uri. */
@RunWith(RobolectricTestRunner.class)
public class MusicSelectorActivityTest {

    /** The device's media library: one song on the phone. */
    public static class MediaLibrary extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores selection and order; the five values fill the requested columns by position,
            // so the query must ask for exactly five columns. Here 185000 ms shows as 03:05 and
            // song.mp3 as the row name.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"Song", 185000L, "Artist", "song.mp3", "/sdcard/Music/song.mp3"});
            return cursor;
        }

        /**
         * Type, insert, delete and update are unused stubs that complete the abstract provider.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Collected in creation order by the listener set in setUp.
     */
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

    @Before
    public void setUp() {
        // Binds the provider to the authority the platform media store's content Uris use, so the
        // selector's media queries land here.
        Robolectric.setupContentProvider(MediaLibrary.class, "media");
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
    }

    /** Lets the loading threads and the main looper run until the list shows count rows. */
    static ListView awaitRows(Activity activity, int count) throws InterruptedException {
        ListView list = null;
        // At most 1200 rounds of 25 ms, about 30 s.
        for (int i = 0; i < 1200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            list = activity.findViewById(R.id.activity_music_selector_listview);
            // Both counts must match: the adapter can hold the rows before the list has laid out
            // the child views the tests read.
            if (list != null && list.getAdapter().getCount() == count && list.getChildCount() == count) {
                return list;
            }
            Thread.sleep(25);
        }
        // Reports how many children were reached, or that the list view never appeared.
        throw new AssertionError("rows not shown: " + (list == null ? "no list" : list.getChildCount()));
    }

    /** Waits for the start-up copy of a bundled asset (TMApplication copies them in the background). */
    static File awaitCopy(String asset) throws Exception {
        File file = new File(StorageManager.getInstance().getAppDirPath(), asset);
        // The asset's byte count from available() is the length the finished copy must reach.
        int size = RuntimeEnvironment.getApplication().getAssets().open(asset).available();
        // A partly copied file is shorter than the asset, so the loop waits until the lengths
        // match or about 30 s pass.
        for (int i = 0; i < 1200 && file.length() < size; i++) {
            Thread.sleep(25);
        }
        assertEquals(size, file.length());
        return file;
    }

    @Test
    public void tabsSwitchAndTheLastOneIsKept() throws Exception {
        ActivityController<MusicSelectorActivity> controller = Robolectric.buildActivity(MusicSelectorActivity.class, new Intent()).setup();
        MusicSelectorActivity selector = controller.get();
        // With no saved choice, the app tab opens first.
        assertTrue(selector.findViewById(R.id.activity_music_button_app).isSelected());
        assertTrue(selector.getSupportFragmentManager().findFragmentById(R.id.activity_music_selector_content_layout) instanceof AppMusicFragment);

        selector.findViewById(R.id.activity_music_button_phone).performClick();
        ListView list = awaitRows(selector, 1);
        assertTrue(selector.getSupportFragmentManager().findFragmentById(R.id.activity_music_selector_content_layout) instanceof PhoneMusicFragment);
        assertTrue(selector.findViewById(R.id.activity_music_button_phone).isSelected());
        assertFalse(selector.findViewById(R.id.activity_music_button_app).isSelected());
        assertEquals("song.mp3", ((TextView) list.getChildAt(0).findViewById(R.id.adapter_music_name_textview)).getText().toString());
        assertEquals("03:05", ((TextView) list.getChildAt(0).findViewById(R.id.adapter_music_time_textview)).getText().toString());

        // The special tab lists copied assets, so the chime must be fully copied before that tab
        // opens.
        awaitCopy("specialMusic/Placeholder Chime.wav");
        selector.findViewById(R.id.activity_music_button_special).performClick();
        list = awaitRows(selector, 1);
        assertTrue(selector.getSupportFragmentManager().findFragmentById(R.id.activity_music_selector_content_layout) instanceof SpecialMusicFragment);
        assertEquals("Placeholder Chime.wav", ((TextView) list.getChildAt(0).findViewById(R.id.adapter_music_name_textview)).getText().toString());
        // Ends on the phone tab so that tab is the one saved.
        selector.findViewById(R.id.activity_music_button_phone).performClick();
        awaitRows(selector, 1);

        selector.findViewById(R.id.back_button).performClick();
        assertTrue(selector.isFinishing());
        // Leaving stores 1 for the phone tab; the default of 3 differs, so a missing key fails the
        // check.
        assertEquals(1, PrefsManager.getInstance(selector).getInt("current_selected_add_music_model", 3));
        MusicSelectorActivity again = Robolectric.buildActivity(MusicSelectorActivity.class, new Intent()).setup().get();
        // A new selector reopens on the saved tab.
        assertTrue(again.findViewById(R.id.activity_music_button_phone).isSelected());
    }

    @Test
    public void aTapPreviewsAndSelectReturnsTheFile() throws Exception {
        // The app tab lists both copied tunes, so both are waited on before the rows are counted
        // as two.
        awaitCopy("music/Placeholder Bass.wav");
        String tune = awaitCopy("music/Placeholder Tune.wav").getAbsolutePath();
        // Registers a 3000 ms length so the player shadow can prepare the tune.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tune), new ShadowMediaPlayer.MediaInfo(3000, 0));

        MusicSelectorActivity selector = Robolectric.buildActivity(MusicSelectorActivity.class, new Intent()).setup().get();
        selector.findViewById(R.id.activity_music_button_app).performClick();
        ListView list = awaitRows(selector, 2);
        // The folder lists its files in no fixed order.
        int index = "Placeholder Tune.wav".equals(((TextView) list.getChildAt(0).findViewById(R.id.adapter_music_name_textview)).getText().toString()) ? 0 : 1;
        View row = list.getChildAt(index);
        assertEquals("Placeholder Tune.wav", ((TextView) row.findViewById(R.id.adapter_music_name_textview)).getText().toString());

        // Clicks the item, passing the row index as both position and id.
        list.performItemClick(row, index, index);
        // The tap shows the row's play controls and creates the preview player.
        assertEquals(View.VISIBLE, row.findViewById(R.id.adapter_music_play_button_layout).getVisibility());
        MediaPlayer preview = players.get(players.size() - 1);
        // The device reports the prepared player; the preview then plays.
        shadowOf(preview).invokePreparedListener();
        assertTrue(preview.isPlaying());

        row.findViewById(R.id.adapter_music_select_button).performClick();
        assertTrue(selector.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        // Select returns the file Uri of the tapped tune.
        assertEquals(Uri.fromFile(new File(tune)), shadowOf(selector).getResultIntent().getData());
        // Choosing from the app tab saves 3; the default of 0 makes a missing key fail.
        assertEquals(3, PrefsManager.getInstance(selector).getInt("current_selected_add_music_model", 0));
    }
}
