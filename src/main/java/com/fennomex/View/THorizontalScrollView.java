/*
 * HorizontalScrollView that is disabled at construction and never intercepts touches from its
 * children. With setTouchArea enabled, it refuses an ACTION_DOWN to the right of touchAreaWidth,
 * so that gesture goes elsewhere.
 */
package com.fennomex.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class THorizontalScrollView extends HorizontalScrollView {

    private boolean touchAreaEnabled;
    private int touchAreaWidth;

    public THorizontalScrollView(Context context) {
        super(context);
        disableScrolling();
    }

    public THorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        disableScrolling();
    }

    public THorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        disableScrolling();
    }

    private void disableScrolling() {
        // Applies setEnabled(false) to the view itself.
        this.setEnabled(false);
    }

    public int getTouchArea() {
        return touchAreaWidth;
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // E.g. with touchAreaWidth 100, a press at x = 150 returns false, so no later events of
        // that gesture arrive here.
        if (MotionEvent.ACTION_DOWN == event.getAction() && touchAreaEnabled && event.getX() > touchAreaWidth) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    public void setTouchArea(boolean enabled, int touchAreaWidth) {
        this.touchAreaEnabled = enabled;
        this.touchAreaWidth = touchAreaWidth;
    }

}
