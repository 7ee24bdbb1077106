/*
 * Activity base that routes Handler messages to an overridable onMessage and wires the click
 * events of chosen views to this activity. The class is abstract and implements OnClickListener
 * without defining onClick, so every view bound through a bind method reports to the subclass's
 * onClick(View).
 */
package com.fennomex.tools.activitytools;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public abstract class TNormalActivity extends TActivity implements View.OnClickListener {

    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any exception thrown by onMessage is printed and swallowed, so a failing message
            // does not crash the looper thread.
            try {
                onMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    protected void onMessage(Message msg) {
        return;
    }

    /**
     * A missing id returns null and registers nothing.
     */
    protected View bindView(int viewId) {
        View view = findViewById(viewId);
        if (view != null) {
            view.setOnClickListener(this);
        }
        return view;
    }

    protected Button bindButton(int viewId) {
        Button button = findButton(viewId);
        if (button != null) {
            button.setOnClickListener(this);
        }
        return button;
    }

    protected TextView bindTextView(int viewId) {
        TextView view = findTextView(viewId);
        if (view != null) {
            view.setOnClickListener(this);
        }
        return view;
    }

    protected RelativeLayout bindRelativeLayout(int viewId) {
        RelativeLayout relativeLayout = findRelativeLayout(viewId);
        if (relativeLayout != null) {
            relativeLayout.setOnClickListener(this);
        }
        return relativeLayout;
    }
}
