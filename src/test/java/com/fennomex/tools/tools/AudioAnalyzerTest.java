/*
 * Robolectric tests of AudioAnalyzer. queryMusic reads audio rows from the media store, here
 * served by an in-memory SQLite provider, and keeps only songs longer than a minute.
 * extractEnergies decodes a track through shadowed MediaExtractor and MediaCodec and returns one
 * energy per decoded buffer. It passes each update to a listener and returns null once cancelled.
 */
package com.fennomex.tools.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaFormat;
import android.net.Uri;
import android.provider.MediaStore;

import com.fennomex.adapter.node.AppMusic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioAnalyzerTest {

    /** The phone's media store: audio rows in a table, queried as Android's provider does. */
    public static class PhoneMediaStore extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // SQLiteDatabase.create(null) keeps the table in memory, so each provider instance
            // starts empty.
            db = SQLiteDatabase.create(null);
            // The column names are the values of MediaStore.Audio.Media's TITLE, DURATION, ARTIST,
            // DISPLAY_NAME and DATA constants, so rows from addSong and AudioAnalyzer's query meet
            // in one table.
            db.execSQL("CREATE TABLE audio (title TEXT, duration INTEGER, artist TEXT, _display_name TEXT, _data TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The uri is ignored and the projection, selection and sort order go straight to
            // SQLite, so whatever filter AudioAnalyzer asks for is applied by the database.
            return db.query("audio", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            db.insert("audio", null, values);
            // Hands back the uri it was given, not a uri for the new row.
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Nothing here deletes or updates, so both report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void addSong(String title, long durationMs) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.TITLE, title);
        row.put(MediaStore.Audio.Media.DURATION, durationMs);
        row.put(MediaStore.Audio.Media.DISPLAY_NAME, title + ".mp3");
        // The file name and path are built from the title, which the test reads back as fileName
        // and filePath.
        row.put(MediaStore.Audio.Media.DATA, "/sdcard/Music/" + title + ".mp3");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
    }

    @Test
    public void phoneMusicListsOnlySongsLongerThanAMinute() {
        // Registering under MediaStore's authority makes the content resolver route
        // EXTERNAL_CONTENT_URI to this provider.
        Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
        addSong("Ringtone", 30000);
        // A song of exactly 60000 ms is dropped, so the bound is strictly greater than a minute.
        addSong("Exactly a minute", 60000);
        addSong("Song", 61000);
        List<AppMusic> music = AudioAnalyzer.queryMusic(RuntimeEnvironment.getApplication());
        assertEquals(1, music.size());
        assertEquals("Song", music.get(0).fileShowName);
        assertEquals("Song.mp3", music.get(0).fileName);
        assertEquals("/sdcard/Music/Song.mp3", music.get(0).filePath);
        // fileTime carries the duration in ms unchanged.
        assertEquals(61000, music.get(0).fileTime);
    }

    @Test
    public void waveformHoldsTheEnergyOfEachDecodedBuffer() {
        String mime = MediaFormat.MIMETYPE_AUDIO_AAC;
        // The decoder hands the samples on as 16-bit little-endian PCM, 4 bytes a buffer.
        ShadowMediaCodec.addDecoder(mime, new ShadowMediaCodec.CodecConfig(4, 4, (in, out) -> out.put(in)));
        ByteBuffer pcm = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN);
        // Each buffer's first sample lands in slot 1 of a two-slot array whose slot 0 stays 0.
        pcm.putShort((short) 10).putShort((short) 7);   // one buffer, energy (0 + 10*10) / 2
        pcm.putShort((short) 0).putShort((short) 9);    // silence in the read slot: left out
        pcm.putShort((short) -20).putShort((short) 0);  // (0 + 400) / 2
        String path = "/sdcard/x-pro/music/song.aac";
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createAudioFormat(mime, 44100, 1), pcm.array());

        AudioAnalyzer analyzer = new AudioAnalyzer();
        List<double[]> updates = new ArrayList<>();
        analyzer.setListener(updates::add);
        double[] energies = analyzer.extractEnergies(path);
        // Worked through: the first buffer gives (0 + 100) / 2 = 50, the second is skipped, the
        // third gives (0 + 400) / 2 = 200.
        assertArrayEquals(new double[]{50, 200}, energies, 0.001);
        // The last update the listener saw equals the returned array.
        assertArrayEquals(energies, updates.get(updates.size() - 1), 0.001);

        // The listener cancels on the first update, and the call then returns null rather than a
        // partial array.
        analyzer.setListener(e -> analyzer.cancel());
        assertNull(analyzer.extractEnergies(path));
    }
}
