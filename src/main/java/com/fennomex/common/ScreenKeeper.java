/*
 * Sets or clears the keep-screen-on window flag of an activity.
 */
package com.fennomex.common;

import android.app.Activity;
import android.view.WindowManager;

public class ScreenKeeper {
    public static void keepScreenOn(Activity activity) {
        activity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void clearKeepScreenOn(Activity activity) {
        // Passing 0 as the value with the same flag as the mask clears only that bit and leaves
        // the window's other flags unchanged.
        activity.getWindow().setFlags(
                0,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
