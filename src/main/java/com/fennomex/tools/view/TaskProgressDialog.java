/*
 * Base dialog that stays up while a background task runs and closes itself when the task ends.
 * runWithProgress shows the dialog and runs the task on a new thread. When that thread finishes,
 * it posts message 1 to handler, which dismisses the dialog on the handler's thread. When the
 * dialog is not cancelable, back and touch cancel it only after timeoutMillis have passed since
 * show.
 */
package com.fennomex.tools.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class TaskProgressDialog extends Dialog {

	private long showStartTime = -1;

	private long timeoutMillis = 10 * 1000;

	protected boolean cancelable = true;

	@SuppressLint("HandlerLeak")
	protected Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A subclass can claim a message by returning 0 or more from onHandleMessage, which
			// skips the default dismiss.
			if (TaskProgressDialog.this.onHandleMessage(msg) < 0) {
				switch (msg.what) {
				case 1:
					try {
						if (TaskProgressDialog.this.isShowing()) {
							TaskProgressDialog.this.dismiss();
						}
					} catch (Exception e) {
					}
					break;
				}
			}
		}
	};

	private Thread worker = null;

	public TaskProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	protected int onHandleMessage(Message message) {
		return -1;
	}

	public void runWithProgress(final Runnable task) {
		// A call while the previous worker is still alive is ignored, so each dialog runs at most
		// one task at a time.
		if ((worker == null) || !worker.isAlive()) {
			worker = new Thread() {

				@Override
				public void run() {
					try {
						task.run();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Posted from finally so the dialog closes even when the task throws.
						TaskProgressDialog.this.handler.sendEmptyMessage(1);
					}
				}
			};
			this.show();
			worker.start();
		}
	}

	@Override
	public void dismiss() {
		handler.removeMessages(1);
		super.dismiss();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onBackPressed() {
		if (cancelable) {
			super.onBackPressed();
		} else {
			// Example: if the dialog was shown at 0 ms, a press at 9500 ms is ignored and a press
			// at 10200 ms cancels. A negative timeout never cancels.
			if ((timeoutMillis >= 0)
					&& (System.currentTimeMillis() > showStartTime
							+ timeoutMillis)) {
				this.cancel();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (cancelable) {
			return super.onTouchEvent(event);
		} else {
			if ((timeoutMillis >= 0)
					&& (System.currentTimeMillis() > showStartTime
							+ timeoutMillis)) {
				this.cancel();
			}
			return true;
		}
	}

	@Override
	public void setCancelable(boolean flag) {
		// Only records the flag. super is not called, so the base Dialog's own cancelable setting
		// keeps its value.
		cancelable = flag;
	}

	@Override
	public void show() {
		// Clears any dismiss still queued from an earlier run, so it cannot close the dialog just
		// shown.
		handler.removeMessages(1);
		showStartTime = System.currentTimeMillis();
		super.show();
	}
}
