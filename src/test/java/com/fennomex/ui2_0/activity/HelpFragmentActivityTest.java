/*
 * Walks the help screen. Each entry in its list swaps in a page and changes or hides the shared
 * title bar. Back presses return to the list before a final one finishes the activity. Taps,
 * swipes and button lookups come from helpers in other test classes. The main looper is idled, or
 * advanced a second, after each step so fragment changes and delayed work settle before asserting.
 */
package com.fennomex.ui2_0.activity;

import static com.fennomex.activity.HomeScreensTest.findButton;
import static com.fennomex.activity.HomeScreensTest.swipePastTheEnd;
import static com.fennomex.activity.SettingActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.cyvetec.xpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Help: the list opens the guide, the instructions and the typeface page; back returns to the list, then leaves. */
@RunWith(RobolectricTestRunner.class)
public class HelpFragmentActivityTest {

    @Test
    public void helpListOpensEachPageAndBackReturns() {
        HelpFragmentActivity help = Robolectric.buildActivity(HelpFragmentActivity.class).setup().get();
        // The title view is looked up once and read again after every page change, so the list and
        // its pages are expected to share this one view.
        TextView title = help.findViewById(R.id.title_text_view);
        assertEquals(help.getString(R.string.help), title.getText().toString());

        tap(help.findViewById(R.id.fragment_help_instruction_layout));
        assertEquals(help.getString(R.string.instruction), title.getText().toString());
        assertEquals("Instruction", ((TextView) help.findViewById(R.id.fragment_instruction_content_text_view)).getText().toString());
        help.findViewById(R.id.fragment_instruction_i_know_text_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(help.findViewById(R.id.fragment_help_typeface_layout));

        tap(help.findViewById(R.id.fragment_help_typeface_layout));
        assertEquals(help.getString(R.string.typeface_instruction),
                ((TextView) help.findViewById(R.id.fragment_instruction_content_text_view)).getText().toString());
        // Back from a page must return to the list title rather than leave Help.
        help.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(help.getString(R.string.help), title.getText().toString());

        // The guide's last page offers no button that leaves Help; swiping past it returns to the list.
        tap(help.findViewById(R.id.fragment_help_guide_layout));
        // Advancing the clock a second lets delayed work for opening the guide run before the
        // pager is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewPager guide = help.findViewById(R.id.fragment_guide_viewpager);
        swipePastTheEnd(guide);
        assertNull(findButton(guide, help.getString(R.string.start_experiencing)));
        // After the swipe the test expects the list again: the title bar is shown, the guide entry
        // exists, no activity was started and the activity is not finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, help.findViewById(R.id.title_layout).getVisibility());
        assertNotNull(help.findViewById(R.id.fragment_help_guide_layout));
        assertNull(shadowOf(help).getNextStartedActivity());
        assertFalse(help.isFinishing());

        tap(help.findViewById(R.id.fragment_help_guide_layout));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(help.findViewById(R.id.fragment_guide_viewpager));
        // Opening the guide a second time hides the title bar, and back must restore it.
        assertEquals(View.GONE, help.findViewById(R.id.title_layout).getVisibility());
        help.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, help.findViewById(R.id.title_layout).getVisibility());

        help.onBackPressed();
        // A back press from the list itself finishes the activity.
        assertTrue(help.isFinishing());
    }
}
