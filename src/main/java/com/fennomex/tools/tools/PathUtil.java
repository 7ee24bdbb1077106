/*
 * Turns a picker Uri into a file path. A file-scheme or scheme-less Uri gives its own path. Any
 * other Uri is looked up in the content resolver's DATA column. The result is null for a null Uri,
 * an empty cursor or a failed query.
 */
package com.fennomex.tools.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * File path of a Uri that a picker hands back.
 */
public class PathUtil {

    public static String getPath(Context context, Uri uri) {
        if (uri == null)
            return null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null)
            return uri.getPath();
        String path = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst())
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor even when the query or the read throws.
            if (cursor != null)
                cursor.close();
        }
        return path;
    }
}
