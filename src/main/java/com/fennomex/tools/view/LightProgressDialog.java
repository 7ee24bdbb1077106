/*
 * Modal progress dialog that shows an animated image and an optional message, building on
 * TaskProgressDialog's show and dismiss handling. The constructor inflates the layout, looks up
 * the views and sizes the window. The animation runs only while the window has focus. A back press
 * is handled here rather than in the parent, and it can close both the dialog and the activity
 * behind it.
 */
package com.fennomex.tools.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetec.xpro.R;

public class LightProgressDialog extends TaskProgressDialog {

	private Context context = null;

	private ImageView progressImage = null;
	private TextView messageText = null;

	private AnimationDrawable animation = null;

	private boolean backExitEnabled = true;

	private long backTapStart = 0;
	private long lastBackTap = 0;

	public LightProgressDialog(Context context, int theme, int width,
			int height, String message) {
		super(context, theme);

		this.context = context;

		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		this.setContentView(R.layout.light_progress_dialog);

		findViews();

		initExtras();

		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		// A negative size means wrap content, so the two-argument constructor's -1, -1 lets the
		// layout decide both dimensions.
		if (width < 0) {
			width = WindowManager.LayoutParams.WRAP_CONTENT;
		}
		if (height < 0) {
			height = WindowManager.LayoutParams.WRAP_CONTENT;
		}
		params.width = width;
		params.height = height;
		this.getWindow().setAttributes(params);

		if (message == null) {
			messageText.setVisibility(View.GONE);
		} else {
			messageText.setVisibility(View.VISIBLE);
			messageText.setText(message);
		}

		// Turns off TaskProgressDialog's plain back and touch cancelling; back presses still go
		// through the override below.
		this.setCancelable(false);
	}

	public LightProgressDialog(Context context, String message) {
		this(context, R.style.CustomProgressDialog, -1, -1, message);
	}

	private void initExtras() {}

	private void findViews() {
		messageText = (TextView) this
				.findViewById(R.id.light_progress_message_text);

		progressImage = (ImageView) this
				.findViewById(R.id.light_progress_image);

		animation = (AnimationDrawable) progressImage.getBackground();
	}

	@Override
	public void onBackPressed() {
		if (!this.backExitEnabled) {
			return;
		}
		long tapTime = System.currentTimeMillis();
		// A tap closes the dialog when it is within one second of the previous tap or more than
		// ten seconds after backTapStart. For example, taps at 5000 and 5600 ms are 600 ms apart,
		// so the second one closes it.
		if ((tapTime - lastBackTap < 1000)
				|| ((tapTime - backTapStart) > 10 * 1000)) {
			this.cancel();
			if (context instanceof Activity) {
				Activity activity = (Activity) context;
				// After cancelling, a full down and up back key pair is sent to the owning
				// activity so it reacts as if back had been pressed there; other contexts only see
				// the cancel.
				KeyEvent keyDown = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_BACK);
				KeyEvent keyUp = new KeyEvent(KeyEvent.ACTION_UP,
						KeyEvent.KEYCODE_BACK);
				activity.dispatchKeyEvent(keyDown);
				activity.dispatchKeyEvent(keyUp);
			}
		}
		lastBackTap = tapTime;
	}

	@Override
	public void onWindowFocusChanged(boolean focus) {
		if (focus) {
			// Starting and stopping with window focus keeps the frames running only while the
			// dialog is in front.
			animation.start();
		} else {
			animation.stop();
		}
	}
}
