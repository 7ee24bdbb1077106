/*
 * Base activity with empty lifecycle hooks, a shortcut for starting another activity, and typed
 * wrappers around findViewById.
 */
package com.fennomex.tools.activitytools;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TActivity extends Activity {

    /**
     * Empty hook for subclasses to override; nothing in this class calls it or onLoadData.
     */
    protected void onPreInit() {
        return;
    }

    protected void onLoadData() {
        return;
    }

    /**
     * Starts the target class with an explicit Intent from this activity, with no extras or flags.
     */
    protected void openActivity(Class<?> to) {
        startActivity(new Intent(TActivity.this, to));
    }

    /**
     * Each find method casts the lookup result, so a missing id gives null and a view of another
     * type throws ClassCastException.
     */
    protected RelativeLayout findRelativeLayout(int viewId) {
        return (RelativeLayout) findViewById(viewId);
    }

    protected LinearLayout findLinearLayout(int viewId) {
        return (LinearLayout) findViewById(viewId);
    }

    protected Button findButton(int viewId) {
        return (Button) findViewById(viewId);
    }

    protected TextView findTextView(int viewId) {
        return (TextView) findViewById(viewId);
    }

    protected ImageView findImageView(int viewId) {
        return (ImageView) findViewById(viewId);
    }
}
