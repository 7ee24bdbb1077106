/*
 * Runs the start-up and home screens under Robolectric. On first run the welcome guide opens home
 * when swiped past its end; later runs count down or skip to home. The home screen sizes its
 * panels from the display width and opens the file and clip screens, and back leaves only on a
 * second press. The shared preference "first_insert" chooses between the two welcome paths. The
 * helpers drive the main looper and raw touches so posted work and gestures run as on a device.
 */
package com.fennomex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cyvetec.xpro.R;
import com.fennomex.common.PrefsManager;
import com.fennomex.ui2_0.activity.VideoClipFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The splash, home and back-twice jobs, run as Android starts them. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    /** Runs the main looper for up to the given real time, until the activity starts another one. */
    static Intent waitForNextActivity(Activity activity, long millis) throws InterruptedException {
        // Polls in 50 ms steps until the wall-clock deadline: each pass idles the main looper so
        // due posted work runs, then takes the next started intent; a 6000 ms budget allows about
        // 120 passes.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null)
                return next;
            Thread.sleep(50);
        }
        // Null means nothing started within the window, which the tests use to show that a second
        // start never came.
        return null;
    }

    /** Pages the guide to its last page, then swipes on past it (a drag that settles nowhere), as a user ends it. */
    public static void swipePastTheEnd(ViewPager pager) {
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        pager.getLocationInWindow(at);
        // The synthetic touches only reach the pager if it is laid out with a nonzero width and
        // lies fully inside the window.
        assertTrue(pager.getWidth() > 0 && at[0] >= 0 && at[0] + pager.getWidth() <= pager.getRootView().getWidth());
        float y = pager.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down at 90 % of the width, six moves 10 % further left each 20 ms apart, up at 30 %
        // after 140 ms; for a 1000 px pager the x values run 900, 800 and so on to 300.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pager.getWidth() * 0.9f, y, 0));
        for (int i = 1; i <= 6; i++)
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, pager.getWidth() * (0.9f - 0.1f * i), y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 140, MotionEvent.ACTION_UP, pager.getWidth() * 0.3f, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstRunShowsGuideWhoseLastPageOpensHome() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = welcome.findViewById(R.id.fragment_guide_viewpager);
        assertEquals(4, pager.getAdapter().getCount());

        swipePastTheEnd(pager);

        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        // Read with a default of true, so a key the guide never wrote fails this check just like
        // one left true.
        assertFalse(PrefsManager.getInstance(welcome).getBoolean("first_insert", true));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void laterRunCountsDownToHomeAndSkipOpensItAtOnce() throws Exception {
        // Written before the activity is built, so the screen already sees a later run and starts
        // the countdown rather than the guide.
        PrefsManager.getInstance(RuntimeEnvironment.getApplication()).putBoolean("first_insert", false);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent next = waitForNextActivity(welcome, 6000);
        assertNotNull("the countdown (1, 0, then home) opens home", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNull("home opens once", waitForNextActivity(welcome, 2500));

        // The flag is still false, so this instance counts down too; waiting after the skip shows
        // the tap replaces the countdown's start instead of adding a second one.
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.activity_welcome_skip_button).getVisibility());
        again.findViewById(R.id.activity_welcome_skip_button).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertNull("the countdown opens no second home", waitForNextActivity(again, 2500));
    }

    @Test
    public void homePreviewIsSixteenByNineAndEntriesOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View preview = main.findViewById(R.id.activity_main_view_2_layout);
        int width = main.getResources().getDisplayMetrics().widthPixels;
        // The division comes first in integer arithmetic: a 1080 px width gives 1080 / 16 = 67,
        // times 9 = 603, where exact 16:9 would be 607.5.
        assertEquals(width / 16 * 9, preview.getLayoutParams().height);
        assertNotNull("the sample project's first clip is the preview background", preview.getBackground());
        View banner = main.findViewById(R.id.activity_main_view_1_layout);
        // A delta of 1 px absorbs rounding: 320 px wide gives 320 * 240 / 720 = 106 in integers
        // against an exact 106.67.
        assertEquals(width * 240 / 720, banner.getLayoutParams().height, 1);

        main.findViewById(R.id.activity_main_video_button).performClick();
        assertEquals(LocalFileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.activity_main_clip_button).performClick();
        Intent clip = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoClipFragmentActivity.class.getName(), clip.getComponent().getClassName());
        // A missing extra would read as the default 0 and fail, so this checks the clip entry
        // really sends the value 2.
        assertEquals(2, clip.getIntExtra("clips_model", 0));
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Both presses happen back to back with no clock advance, well inside the two-second
        // window; the first only shows the toast.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.pressed_back_again_to_exit), ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * Depth-first: the view itself, then each child in index order, returning the first Button
     * whose text matches and null when none does; contentEquals compares a String with any
     * CharSequence.
     */
    public static Button findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText()))
            return (Button) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = findButton(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }
}
