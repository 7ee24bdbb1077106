/*
 * Wait dialog with an animated image and an optional message, built on TaskProgressDialog's show
 * and task handling. Every constructor ends in setupWindow, which inflates the layout, finds the
 * views, sizes the window and shows or hides the message.
 */
package com.fennomex.tools.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetec.xpro.R;

public class TransparentWaitDialog extends TaskProgressDialog {

	private ImageView animationImage = null;
	private TextView messageText = null;

	private AnimationDrawable animation = null;

	public TransparentWaitDialog(Context context) {
		// Uses the TransparentDialog style, wrap-content size and no message.
		this(context, R.style.TransparentDialog, null);
	}

	public TransparentWaitDialog(Context context, int theme, int width,
			int height, String message) {
		super(context, theme);
		// setCancelable is never called here, so back and touch keep the parent's default
		// cancelable behaviour.
		setupWindow(width, height, message);
	}

	public TransparentWaitDialog(Context context, int theme, String message) {
		this(context, theme, -1, -1, message);
	}

	private void findViews() {
		messageText = (TextView) this
				.findViewById(R.id.transparent_wait_message_textview);
		animationImage = (ImageView) this
				.findViewById(R.id.transparent_wait_animation_imageview);
		// The image's background in transparent_wait_dialog must be an animation list; any other
		// drawable type makes this cast fail.
		animation = (AnimationDrawable) animationImage.getBackground();
	}

	private void setupWindow(int width, int height, String message) {
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// The content view is set before findViews, since the views exist only once the layout is
		// inflated.
		this.setContentView(R.layout.transparent_wait_dialog);

		findViews();

		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		if (width < 0) {
			width = WindowManager.LayoutParams.WRAP_CONTENT;
		}
		if (height < 0) {
			height = WindowManager.LayoutParams.WRAP_CONTENT;
		}
		params.width = width;
		params.height = height;
		this.getWindow().setAttributes(params);

		// Unlike LightProgressDialog, an empty message is hidden as well as a null one.
		if ((message == null) || (message.length() == 0)) {
			messageText.setVisibility(View.GONE);
		} else {
			messageText.setVisibility(View.VISIBLE);
			messageText.setText(message);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean focus) {
		if (focus) {
			// The animation runs only while the dialog window has focus.
			animation.start();
		} else {
			animation.stop();
		}
	}
}
