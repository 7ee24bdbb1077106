package com.fennomex.View;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Lays out a view and hands it touch events, as a parent would. */
final class Touch {
    private Touch() {
    }

    /**
     * Exact specs and an origin at 0,0, so touch coordinates equal the view's own.
     */
    static <T extends View> T layout(T view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        return view;
    }

    static boolean send(View view, int action, float x, float y) {
        // A single pointer, with the down time and event time both now and no meta state.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        boolean handled = view.dispatchTouchEvent(e);
        // The event is used only once, so it is recycled right after dispatch.
        e.recycle();
        return handled;
    }

    /** Down at (x0,y0), a move to (x1,y1), up there. */
    static void drag(View view, float x0, float y0, float x1, float y1) {
        send(view, MotionEvent.ACTION_DOWN, x0, y0);
        send(view, MotionEvent.ACTION_MOVE, x1, y1);
        send(view, MotionEvent.ACTION_UP, x1, y1);
    }

    /** A drag of ten steps a frame apart, so each step is laid out before the next. */
    static void dragInFrames(View view, float x0, float y0, float x1, float y1) {
        send(view, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 10; i++) {
            // About one frame at 60 Hz, so layout posted by the previous move runs before the next
            // one.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
            // At i = 10 this lands exactly on (x1,y1), so the last move matches the up.
            send(view, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        }
        send(view, MotionEvent.ACTION_UP, x1, y1);
        // Lets the layout after the release run before the caller checks positions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
    }

    /** Holds (real time, for the widgets' timer threads) until the main thread has seen cond. */
    static void holdUntil(BooleanSupplier cond) throws InterruptedException {
        // Gives up after 5 s without failing, so the caller has to assert the condition itself.
        long until = System.currentTimeMillis() + 5000;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < until) {
            Thread.sleep(20);
            // Runs whatever the timer threads posted to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A two-finger event (for pinches): pointer 0 at (x0,y0), pointer 1 at (x1,y1). */
    static void sendTwo(View view, int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        float[][] xy = {{x0, y0}, {x1, y1}};
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[i][0];
            coords[i].y = xy[i][1];
        }
        long now = SystemClock.uptimeMillis();
        // Pointer count 2, with a precision of 1 on both axes.
        MotionEvent e = MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Two fingers on y, spread from (a0,b0) to (a1,b1), then lifted. */
    static void pinch(View view, float y, float a0, float b0, float a1, float b1) {
        send(view, MotionEvent.ACTION_DOWN, a0, y);
        // Pointer index 1 is shifted into the action, so the event says the second finger went
        // down.
        sendTwo(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), a0, y, b0, y);
        sendTwo(view, MotionEvent.ACTION_MOVE, a1, y, b1, y);
        // The second finger lifts first; the last one ends the gesture with ACTION_UP.
        sendTwo(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), a1, y, b1, y);
        send(view, MotionEvent.ACTION_UP, a1, y);
    }
}
