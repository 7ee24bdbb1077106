/*
 * FragmentActivity base combining a message Handler, click binding to this activity and a one-call
 * fragment replace. Bind methods register this activity as the listener and return the view, or
 * null for an absent id; the subclass supplies onClick(View) and may override onMessage.
 */
package com.fennomex.tools.activitytools;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public abstract class TNormalFragmentActivity extends TFragmentActivity implements View.OnClickListener {

    protected Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Unlike the handler in TNormalActivity, this one does not catch exceptions from
            // onMessage, so they reach the Looper.
            onMessage(msg);
        }
    };

    /**
     * Replaces whatever fragment sits in container layoutId and tags the new one with name for
     * findFragmentByTag. commitAllowingStateLoss lets this run after the state is saved, at the
     * cost of the change being lost on restore. Because addToBackStack is never called, the
     * returned id is negative.
     */
    protected int replaceFragment(int layoutId, Fragment fragment, String name) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        return transaction.replace(layoutId, fragment, name).commitAllowingStateLoss();
    }

    protected void onMessage(Message msg) {
        return;
    }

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

    protected ImageView bindImageView(int viewId) {
        ImageView image = findImageView(viewId);
        if (image != null) {
            image.setOnClickListener(this);
        }

        return image;
    }

    protected TextView bindTextView(int viewId) {
        TextView text = findTextView(viewId);
        if (text != null) {
            text.setOnClickListener(this);
        }
        return text;
    }

    protected RelativeLayout bindRelativeLayout(int viewId) {
        RelativeLayout relativeLayout = findRelativeLayout(viewId);
        if (relativeLayout != null) {
            relativeLayout.setOnClickListener(this);
        }
        return relativeLayout;
    }
}
