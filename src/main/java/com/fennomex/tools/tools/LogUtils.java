/*
 * Thin static wrappers over android.util.Log and Toast; log goes to the debug level, and showToast
 * needs a Context that can show a short toast.
 */
package com.fennomex.tools.tools;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Log helpers, and the toast the screens show to the user.
 */
public class LogUtils {

    public static void log(String tag, String msg) {
        logDebug(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * tr goes to Log.e, which adds its stack trace to the logged message.
     */
    public static void logError(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
