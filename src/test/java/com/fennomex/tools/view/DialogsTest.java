/*
 * Exercises three dialog types, each hosted by a freshly built activity. The first is a wait
 * dialog that runs a task on a background thread while a spinner animates. The second is a confirm
 * dialog whose OK listener should fire only for OK. The third is an action sheet that reports the
 * index of the picked button. Each test drives the dialog through its views by id, then checks
 * visibility and callback counts.
 */
package com.fennomex.tools.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvetec.xpro.R;
import com.fennomex.tools.view.dialog.ActionSheetDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * JUnit creates a new test instance for each test method, so every test gets its own activity.
     * Robolectric's setup() has already taken that activity through create, start and resume.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void waitDialogRunsTheTaskOffTheMainThreadAndThenCloses() throws Exception {
        TransparentWaitDialog dialog = new TransparentWaitDialog(activity);
        // The latch holds the first task inside runWithProgress until the test has checked the
        // dialog and tried a second task. Without it the task could finish and close the dialog
        // before the asserts that follow.
        CountDownLatch release = new CountDownLatch(1);
        List<Thread> ranOn = new ArrayList<>();
        // runWithProgress is expected to show the dialog and return at once, running the lambda
        // elsewhere. The lambda records its thread so it can be compared later with the main
        // looper's thread.
        dialog.runWithProgress(() -> {
            ranOn.add(Thread.currentThread());
            try {
                // The 5-second bound stops the worker from hanging forever if the latch is never
                // released.
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        assertTrue(dialog.isShowing());
        ImageView spinner = dialog.findViewById(R.id.transparent_wait_animation_imageview);
        assertTrue(spinner.getBackground() instanceof AnimationDrawable);
        // A second task while the first still runs is dropped.
        AtomicInteger second = new AtomicInteger();
        // This task should be ignored because the first is still blocked on the latch; the zero
        // count at the end checks that it never ran.
        dialog.runWithProgress(second::incrementAndGet);

        release.countDown();
        // Polls up to 1500 times with 20 ms sleeps, about 30 seconds, stopping as soon as the
        // dialog closes. It idles the main looper each round so any work the background task hands
        // to the main thread can run.
        for (int i = 0; i < 1500 && dialog.isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(dialog.isShowing());
        // ranOn.get(0) exists only if the task ran, and it must not be the main thread.
        assertNotSame(Looper.getMainLooper().getThread(), ranOn.get(0));
        assertEquals(0, second.get());
    }

    @Test
    public void okCancelDialogCallsItsOkListenerOnlyOnOk() {
        AtomicInteger oks = new AtomicInteger();
        // The second argument is the title text, which is checked against the title view below.
        NormalDialog dialog = new NormalDialog(activity, "Delete?");
        dialog.setOkListener(v -> oks.incrementAndGet());
        dialog.show();
        assertEquals("Delete?", ((TextView) dialog.findViewById(R.id.normal_dialog_title)).getText().toString());
        ((Button) dialog.findViewById(R.id.normal_dialog_cancel_button)).performClick();
        assertFalse(dialog.isShowing());
        // The same instance is shown again to check that it can reopen after a cancel dismissed
        // it.
        dialog.show();
        ((Button) dialog.findViewById(R.id.normal_dialog_ok_button)).performClick();
        assertFalse(dialog.isShowing());
        // Exactly one: the cancel click added nothing and the OK click added one.
        assertEquals(1, oks.get());
    }

    @Test
    public void actionSheetReportsTheIndexOfThePickedButton() {
        List<Integer> picked = new ArrayList<>();
        // The three strings are expected to become three buttons, in order, inside
        // action_sheet_buttons. The listener receives the zero-based index of the clicked one.
        ActionSheetDialog sheet = new ActionSheetDialog("Source", null, "Cancel", null,
                new String[]{"Record", "Photo", "Album"}, activity, ActionSheetDialog.DialogStyle.ActionSheet,
                (sender, index) -> picked.add(index));
        sheet.show();
        LinearLayout buttons = sheet.findViewById(R.id.action_sheet_buttons);
        assertEquals(3, buttons.getChildCount());
        assertEquals("Album", ((Button) buttons.getChildAt(2)).getText().toString());
        // Clicking the third child, "Album", should close the sheet and report index 2.
        buttons.getChildAt(2).performClick();
        assertFalse(sheet.isShowing());
        sheet.show();
        ((Button) sheet.findViewById(R.id.action_sheet_cancel)).performClick();
        // Cancel closes the sheet without reporting an index, so picked still holds only the
        // earlier 2.
        assertFalse(sheet.isShowing());
        assertEquals(List.of(2), picked);
    }
}
