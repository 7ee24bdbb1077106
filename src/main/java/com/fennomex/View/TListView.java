/*
 * ListView that does not intercept touch events from its rows unless interceptTouchEvetn(true) is
 * called, which restores ListView's own interception.
 */
package com.fennomex.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class TListView extends ListView {

    private boolean interceptEnabled = false;

    public TListView(Context context) {
        super(context);
    }

    public TListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Passing false makes onInterceptTouchEvent return false for every event.
     */
    public void interceptTouchEvetn(boolean enabled) {
        interceptEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return interceptEnabled ? super.onInterceptTouchEvent(ev) : false;
    }
}
