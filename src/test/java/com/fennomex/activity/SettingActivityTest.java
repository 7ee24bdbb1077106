/*
 * Drives the settings screen: the language switch, the update check with and without a network,
 * clearing the cache, and the About and Help rows. tap sends a real finger down and up with a
 * second of looper time after each, because these rows report a click only when the ripple ends.
 * Plain buttons use performClick instead. waitForToast polls because the update and cache actions
 * answer with a toast that does not arrive at once.
 */
package com.fennomex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cyvetec.xpro.R;
import com.fennomex.common.LocaleManager;
import com.fennomex.common.StorageManager;
import com.fennomex.ui2_0.activity.HelpFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Locale;

/** Settings and the openers of About and Help. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /** A finger down and up: the ripple rows report their click when the ripple ends. */
    public static void tap(View view) {
        // Both events share the down time t; the up comes 100 ms later at the same point, 5,5
        // inside the view.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Advances the main looper a full second so the ripple animation runs to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void waitForToast(String text) throws InterruptedException {
        // Up to 300 rounds, each moving looper time forward 100 ms and sleeping 50 ms of real time
        // for background threads.
        for (int i = 0; i < 300 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void languageSwitchSavesTheOtherLanguageAndRestartsHome() {
        // An activity built without setup supplies the application context, so Chinese is saved
        // before the screen under test is created.
        LocaleManager.saveLocale(Robolectric.buildActivity(SettingActivity.class).get().getApplicationContext(), Locale.SIMPLIFIED_CHINESE);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Button language = setting.findViewById(R.id.activity_setting_language_switch_button);
        // The switch is unselected while Chinese is saved.
        assertFalse(language.isSelected());

        language.performClick();
        assertEquals("en", LocaleManager.getLocale(setting).getLanguage());
        assertEquals("en", setting.getResources().getConfiguration().locale.getLanguage());
        // The switch restarts at MainActivity and closes settings.
        assertEquals(MainActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        assertTrue(setting.isFinishing());

        SettingActivity back = Robolectric.buildActivity(SettingActivity.class).setup().get();
        back.findViewById(R.id.activity_setting_language_switch_button).performClick();
        assertEquals(Locale.SIMPLIFIED_CHINESE, LocaleManager.getLocale(back));
        // Back on Chinese, resources resolve the Chinese string.
        assertEquals("清除缓存", back.getString(R.string.clean_cache));
    }

    @Test
    public void updateCheckNeedsTheNetworkAndAnswersNewest() throws Exception {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) setting.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the update check must refuse with the invalid-network toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(setting.findViewById(R.id.activity_setting_update_layout));
        waitForToast(setting.getString(R.string.err_invalid_network));

        // A connected Wi-Fi network lets the check run; here it answers that this is the newest
        // version.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        tap(setting.findViewById(R.id.activity_setting_update_layout));
        waitForToast(setting.getString(R.string.is_new_version));
    }

    @Test
    public void clearCacheAsksThenEmptiesTheCacheFolder() throws Exception {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        File cached = new File(setting.getExternalFilesDir("Cache"), "network_cache/old.jpg");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());

        tap(setting.findViewById(R.id.activity_setting_clean_cache_layout));
        // The confirm sheet has two buttons; the second one confirms clearing.
        LinearLayout buttons = ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_buttons);
        assertEquals(2, buttons.getChildCount());
        buttons.getChildAt(1).performClick();
        waitForToast(setting.getString(R.string.clean_cache_finish));
        // The file in the network_cache directory under the external Cache folder is removed.
        assertFalse(cached.exists());
    }

    @Test
    public void aboutAndHelpRowsOpenTheirScreens() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(setting.findViewById(R.id.activity_setting_about_layout));
        Intent about = shadowOf(setting).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        tap(setting.findViewById(R.id.activity_setting_help_layout));
        assertEquals(HelpFragmentActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
    }
}
