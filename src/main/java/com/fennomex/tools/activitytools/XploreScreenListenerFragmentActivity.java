/*
 * Fragment activity base that keeps the screen on while resumed, reapplies the locale on resume
 * and listens for screen and system-dialog broadcasts from create to destroy. A receiver
 * registered in onCreate and unregistered in onDestroy turns screen-on into execute(), screen-off
 * into prepare() and a short Home press into onHomeKeyPressed(); subclasses supply all three. It
 * also stays in ActivityStack over the same span.
 */
package com.fennomex.tools.activitytools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.fennomex.callback.TaskCallback;
import com.fennomex.common.LocaleManager;
import com.fennomex.common.ScreenKeeper;
import com.fennomex.tools.tools.LogUtils;

public abstract class XploreScreenListenerFragmentActivity extends TNormalFragmentActivity implements TaskCallback {

    /**
     * Null until onCreate registers it; the null check prevents a second registration.
     */
    private HomeKeyReceiver homeKeyReceiver = null;

    private class HomeKeyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver stays registered until onDestroy, so these callbacks also fire while
            // the activity is paused or in the background.
            String action = intent.getAction();
            LogUtils.logInfo("HomeReceiver", "onReceive: action: " + action);
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // 开屏
                execute();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                prepare();
            } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                // Home键
                String SYSTEM_REASON = "reason";
                String SYSTEM_HOME_KEY = "homekey";
                String SYSTEM_HOME_KEY_LONG = "recentapps";
                String SYSTEM_HOME_LOCK = "lock";
                String SYSTEM_ASSIST = "assist";

                // CLOSE_SYSTEM_DIALOGS carries a reason extra. Only "homekey" triggers
                // onHomeKeyPressed, while "recentapps", "lock" and "assist" are just logged, and
                // any other or null reason is ignored.
                String reason = intent.getStringExtra(SYSTEM_REASON);
                LogUtils.logInfo("HomeReceiver", "reason: " + reason);

                if (SYSTEM_HOME_KEY.equals(reason)) {
                    // 短按Home键
                    LogUtils.logInfo("HomeReceiver", "homekey");
                    onHomeKeyPressed();
                } else if (SYSTEM_HOME_KEY_LONG.equals(reason)) {
                    // 长按Home键 或者 activity切换键
                    LogUtils.logInfo("HomeReceiver", "long press home key or activity switch");
                } else if (SYSTEM_HOME_LOCK.equals(reason)) {
                    // 锁屏
                    LogUtils.logInfo("HomeReceiver", "lock");
                } else if (SYSTEM_ASSIST.equals(reason)) {
                    LogUtils.logInfo("HomeReceiver", "assist");
                }
            }
        }
    }

    private void registerHomeKeyReceiver(Context context) {
        if (homeKeyReceiver == null) {
            LogUtils.logInfo("", "registerHomeKeyReceiver");
            homeKeyReceiver = new HomeKeyReceiver();
            final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            homeFilter.addAction(Intent.ACTION_SCREEN_OFF);
            homeFilter.addAction(Intent.ACTION_SCREEN_ON);
            // USER_PRESENT is registered but has no branch in onReceive, so its broadcasts are
            // only logged.
            homeFilter.addAction(Intent.ACTION_USER_PRESENT);
            // Screen on and off broadcasts reach only receivers registered at runtime like this
            // one, not receivers declared in the manifest.
            context.registerReceiver(homeKeyReceiver, homeFilter);
        }
    }

    private void unregisterHomeKeyReceiver(Context context) {
        LogUtils.logInfo("", "unregisterHomeKeyReceiver");
        if (homeKeyReceiver != null) {
            context.unregisterReceiver(homeKeyReceiver);
        }
    }

    /**
     * Called on a short press of the home key.
     */
    protected abstract void onHomeKeyPressed();

    public void refreshStats() {
        com.fennomex.common.ActivityStack.changeLocale(this, LocaleManager.getLocale(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.fennomex.common.ActivityStack.addActivity(this);
        registerHomeKeyReceiver(this);
    }

    @Override
    protected void onDestroy() {
        com.fennomex.common.ActivityStack.removeActivity(this);
        unregisterHomeKeyReceiver(this);
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        // Clearing the flag before super.onPause pairs with keepScreenOn in onResume, so the
        // screen is held on only while the activity is resumed.
        ScreenKeeper.clearKeepScreenOn(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenKeeper.keepScreenOn(this);
        refreshStats();
    }
}
