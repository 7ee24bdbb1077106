/*
 * Fakes a phone's media for the picker tests: file() writes a 64-byte file under external storage,
 * and video() and photo() also record a MediaStore row for it in a Provider, which the picker
 * screens read through the content resolver. Provider keeps rows in insertion order and answers a
 * query with every row inserted under exactly that uri. await drives the main looper while
 * polling, so results the screens post from worker threads get delivered.
 */
package com.fennomex.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The phone's media for the picker tests: files on the external storage and their MediaStore rows,
 * served by a content provider Robolectric registers under the "media" authority.
 */
class LocalMedia {

    /** The rows the tests insert, kept per content uri. */
    public static class Provider extends ContentProvider {
        /**
         * Parallel lists that only grow: uris.get(i) is the uri rows.get(i) was inserted under.
         */
        private final List<Uri> uris = new ArrayList<>();
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Rows come back in insertion order with only the projection's columns, a column a row
            // lacks giving null; selection, arguments and sort order are not applied.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < rows.size(); i++) {
                if (!uris.get(i).equals(uri)) continue;
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) row[c] = rows.get(i).get(projection[c]);
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            uris.add(uri);
            rows.add(values);
            // The id is the 1-based count of all rows so far, across both uris: the third insert
            // returns the given uri with "/3" appended.
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }

        @Override
        public String getType(Uri uri) {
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

    static Provider provider() {
        // "media" is the authority of the MediaStore content uris, so resolver calls for them
        // reach this instance.
        return Robolectric.setupContentProvider(Provider.class, "media");
    }

    /** Writes a file under the external storage; the picker lists only files that exist. */
    static File file(String relativePath) {
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        // Creates folders such as DCIM/Camera; an existing file is overwritten.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 64 zero bytes give the file a nonzero length, which row() records as its SIZE.
            out.write(new byte[64]);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return file;
    }

    static File video(Provider provider, String relativePath, long durationMs, long modifiedSec) {
        File file = file(relativePath);
        ContentValues values = row(file, modifiedSec);
        // Only video rows carry a duration, in milliseconds.
        values.put(MediaStore.Video.Media.DURATION, durationMs);
        provider.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    static File photo(Provider provider, String relativePath, long modifiedSec) {
        File file = file(relativePath);
        provider.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row(file, modifiedSec));
        return file;
    }

    private static ContentValues row(File file, long modifiedSec) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, modifiedSec);
        return values;
    }

    /** Runs the main looper until the condition holds (work done on the screens' worker threads). */
    static void await(Callable<Boolean> condition) {
        // 30 s limit, polling every 5 ms; a failed assertTrue throws an AssertionError, which is
        // not an Exception, so it escapes the catch below unchanged, while checked exceptions from
        // the condition or the sleep are wrapped.
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                Thread.sleep(5);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // One last idle runs tasks queued alongside the result that made the condition true; if it
        // held on the first call, this is the only idle.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
