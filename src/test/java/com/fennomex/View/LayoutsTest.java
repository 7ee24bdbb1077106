/*
 * Checks custom layouts, a scroller and the rotating ball against Robolectric's paused main
 * looper. Views are added to a FrameLayout content root, and their XML attributes are built with
 * buildAttributeSet. Time is advanced by idle(millis), which moves the looper's clock and runs
 * whatever is due, so animations finish at known points without real waiting. Listener events are
 * collected as strings in calls, so one assertion can check their order.
 */
package com.fennomex.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cyvetec.xpro.R;
import com.fennomex.View.openGL.BallView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    private Activity activity;
    private FrameLayout root;
    /**
     * JUnit creates a new test instance for each test method, so every test starts with this list
     * empty.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    /**
     * idleFor advances the looper's fake clock by the given time and runs every task that falls
     * due by then.
     */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void rippleRowReportsTheClickOnceItsRippleHasPlayed() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.rl_duration, "1000").build();
        RippleLayout row = new RippleLayout(activity, attrs);
        row.setRippleOnclickLisrener(() -> calls.add("click"));
        root.addView(row, new FrameLayout.LayoutParams(300, 60));
        idle(20);
        // held until the ripple has spread: the click comes on release
        Touch.send(row, MotionEvent.ACTION_DOWN, 100, 30);
        // Running all pending frames lets the ripple spread fully before release, so the click
        // comes on ACTION_UP itself.
        shadowOf(Looper.getMainLooper()).idle();
        Touch.send(row, MotionEvent.ACTION_UP, 100, 30);
        assertEquals("[click]", calls.toString());

        // a quick tap (one frame): the click waits for the closing ripple
        Touch.send(row, MotionEvent.ACTION_DOWN, 100, 30);
        // One drawn frame starts the ripple. Releasing after it leaves the ripple unfinished, so
        // the click is held back until idle(1000) lets it close.
        row.draw(new Canvas(Bitmap.createBitmap(300, 60, Bitmap.Config.ARGB_8888)));
        Touch.send(row, MotionEvent.ACTION_UP, 100, 30);
        assertEquals("[click]", calls.toString());
        idle(1000);
        assertEquals("[click, click]", calls.toString());

        // a cancelled press is no click
        Touch.send(row, MotionEvent.ACTION_DOWN, 100, 30);
        // After a cancel, the later ACTION_UP belongs to no press and reports nothing.
        Touch.send(row, MotionEvent.ACTION_CANCEL, 100, 30);
        Touch.send(row, MotionEvent.ACTION_UP, 100, 30);
        idle(1000);
        assertEquals("[click, click]", calls.toString());
    }

    @Test
    public void rippleBackgroundStartsItsRingsOneDelayApart() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.rb_duration, "3000")
                .addAttribute(R.attr.rb_circleCount, "3")
                .addAttribute(R.attr.rb_delay, "1000")
                .addAttribute(R.attr.rb_style, "stroke")
                .build();
        RippleBackground rings = new RippleBackground(activity, attrs);
        root.addView(rings, new FrameLayout.LayoutParams(200, 200));
        idle(20);
        assertEquals(3, rings.getChildCount());
        rings.start();
        // the last ring starts two delays after the first
        assertEquals(2000, shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() - SystemClock.uptimeMillis());
        // 10000 ms covers the last ring's 2000 ms delay plus its 3000 ms run.
        idle(10000);
        for (int i = 0; i < 3; i++) {
            // Each ring view carries its Animation in its tag.
            Animation ring = (Animation) rings.getChildAt(i).getTag();
            assertEquals(3000, ring.getDuration());
            assertTrue(ring.hasEnded());
            assertEquals(View.GONE, rings.getChildAt(i).getVisibility());
        }
    }

    @Test
    public void slidingMenuOpensClosesAndReportsItsHandle() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.sv_touchWidth, "60px").build();
        SlidingView sliding = new SlidingView(activity, attrs);
        LinearLayout row = new LinearLayout(activity);
        row.addView(new LinearLayout(activity), new LinearLayout.LayoutParams(200, 50));
        row.addView(new FrameLayout(activity), new LinearLayout.LayoutParams(100, 50));
        sliding.addView(row);
        root.addView(sliding, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
        idle(20);
        int screen = activity.getResources().getDisplayMetrics().widthPixels;
        // closed: scrolled so that only the 60 px handle of the menu shows
        assertEquals(screen - 60, sliding.getScrollX());

        sliding.setOnSlidingViewStateChangeListener(open -> calls.add("open " + open));
        sliding.setOnClickDragButtonListener(new SlidingView.OnClickDragButtonListener() {
            @Override
            public void onClick() {
                calls.add("handle");
            }

            @Override
            public void onDragButtonTouched(boolean down) {
                calls.add("touched " + down);
            }
        });
        // x 10 is on the handle. The tap reports touch down, the handle click, the state still
        // closed, then touch up, in that order.
        Touch.send(sliding, MotionEvent.ACTION_DOWN, 10, 25);
        Touch.send(sliding, MotionEvent.ACTION_UP, 10, 25);
        assertEquals("[touched true, handle, open false, touched false]", calls.toString());

        calls.clear();
        // From closed, toggle opens, and each change of state is reported once.
        sliding.toggle();
        assertTrue(sliding.isMenuOpen());
        sliding.closeMenu();
        assertFalse(sliding.isMenuOpen());
        assertEquals("[open true, open false]", calls.toString());
    }

    @Test
    public void pagerScrollerKeepsItsOwnDuration() {
        DurationScroller scroller = new DurationScroller(activity, new LinearInterpolator());
        scroller.setDuration(600);
        // Neither startScroll overload replaces the duration set here: the 250 ms passed
        // explicitly and the default of the short form are both ignored.
        scroller.startScroll(0, 0, 300, 0, 250);
        assertEquals(600, scroller.getDuration());
        scroller.startScroll(0, 0, 300, 0);
        assertEquals(600, scroller.getDuration());
    }

    @Test
    public void rotateBallTurnsWithOneFingerAndTwistsWithTwo() {
        BallView ball = new BallView(activity);
        List<float[]> angles = new ArrayList<>();
        ball.setOnRotateListener((h, y, x) -> angles.add(new float[]{h, y, x}));
        root.addView(ball, new FrameLayout.LayoutParams(200, 200));
        idle(20);
        ball.setAngle(0, 0, 0);
        // across half the width: 90 degrees about Y; down a quarter of the height: 45 about X
        Touch.drag(ball, 50, 50, 150, 100);
        // The listener receives the angles in the order (h, y, x), which is how last[] is read.
        float[] last = angles.get(angles.size() - 1);
        assertEquals(0f, last[0], 0.01f);
        assertEquals(90f, last[1], 0.01f);
        assertEquals(45f, last[2], 0.01f);

        // two fingers turning from level to upright: a quarter turn in the picture's plane
        Touch.send(ball, MotionEvent.ACTION_DOWN, 100, 100);
        // Pointer index 1 is packed into the action's upper bits, so the event reads as a second
        // finger going down.
        Touch.sendTwo(ball, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 150, 100);
        // The second finger swings from 50 px right of the first to 50 px below it, a 90 degree
        // turn in the plane. The Y angle keeps the 90 from the one-finger drag.
        Touch.sendTwo(ball, MotionEvent.ACTION_MOVE, 100, 100, 100, 150);
        last = angles.get(angles.size() - 1);
        assertEquals(90f, last[0], 0.01f);
        assertEquals(90f, last[1], 0.01f);
        root.removeView(ball);
        // The SurfaceHolder callback is invoked directly after removal, as happens when the
        // surface goes away.
        ball.surfaceDestroyed(ball.getHolder());
    }
}
