/*
 * init must run before the path getters, which return null until init has set the root under the
 * app's files directory. A null path makes VideoBeautifyUtil.parse return an empty list, so no
 * theme is found.
 */
package com.cyvetec.mediasdk.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The render resource folders (filter, transition, theme). init makes them and copies each one's
 * list file (assets render/&lt;kind&gt;.txt) into it.
 */
public class ProjectUtils {
    private static final String TAG = "ProjectUtils";
    private static final String[] KINDS = {"filter", "transition", "theme"};
    private static File renderRoot = null;

    public static void init(Context context) {
        renderRoot = new File(context.getFilesDir(), "render");
        for (String kind : KINDS) {
            File folder = new File(renderRoot, kind);
            folder.mkdirs();
            try {
                InputStream in = context.getAssets().open("render/" + kind + ".txt");
                // Each init overwrites the copy; a kind whose list cannot be copied is logged, and
                // the other kinds are still copied.
                OutputStream out = new FileOutputStream(new File(folder, kind + ".txt"));
                byte[] buf = new byte[4096];
                int len;
                // read returns -1 at the end of the stream, which ends the copy.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.close();
                in.close();
            } catch (IOException e) {
                Log.e(TAG, "copy list " + kind + " failed", e);
            }
        }
    }

    private static String getPath(String kind) {
        return renderRoot == null ? null : new File(renderRoot, kind).getAbsolutePath();
    }

    public static String getFilterPath() {
        return getPath("filter");
    }

    public static String getTransitionPath() {
        return getPath("transition");
    }

    public static String getThemePath() {
        return getPath("theme");
    }
}
