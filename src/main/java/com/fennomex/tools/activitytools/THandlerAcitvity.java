/*
 * Adds a Handler bound to the constructing thread's Looper whose handleMessage only calls the
 * default, which leaves the handling to subclasses.
 */
package com.fennomex.tools.activitytools;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

@SuppressLint("HandlerLeak")
public class THandlerAcitvity extends TActivity {
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
}
