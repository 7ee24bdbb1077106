package com.fennomex.View;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** Lays out a view and hands it touch events, as a parent would. */
final class Touch {
    private Touch() {
    }

    static <T extends View> T layout(T view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        return view;
    }

    static boolean send(View view, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        boolean handled = view.dispatchTouchEvent(e);
        e.recycle();
        return handled;
    }

    /** Down at (x0,y0), a move to (x1,y1), up there. */
    static void drag(View view, float x0, float y0, float x1, float y1) {
        send(view, MotionEvent.ACTION_DOWN, x0, y0);
        send(view, MotionEvent.ACTION_MOVE, x1, y1);
        send(view, MotionEvent.ACTION_UP, x1, y1);
    }
}
