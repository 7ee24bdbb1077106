/*
 * Confirmation dialog with a title and OK and cancel buttons, laid out from normal_dialog. The
 * constructor reads the screen size, inflates the layout, wires both buttons and then sizes the
 * window. screenWidth and screenHeight are kept for sizing the window and the title area. Each
 * button runs its optional listener and then closes the dialog.
 */
package com.fennomex.tools.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyvetec.xpro.R;

public class NormalDialog extends Dialog {

	private Context context = null;

	private LinearLayout layout = null;

	private Button okButton = null;
	private Button cancelButton = null;

	private TextView titleText = null;

	private View.OnClickListener okListener = null;
	private View.OnClickListener cancelListener = null;

	private ScrollView titleScrollView = null;

	protected int screenWidth;
	protected int screenHeight;

	public NormalDialog(Context context) {
		this(context, R.style.TransparentDialog, null, -1, -1);
	}

	public NormalDialog(Context context, int theme, String title, int width,
			int height) {
		super(context, theme);
		this.context = context;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Screen size in pixels, read once here; the width sets the default dialog width and the
		// height caps the title in setTitle.
		screenWidth = (int) dm.widthPixels;
		screenHeight = dm.heightPixels;

		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		this.getWindow().setContentView(R.layout.normal_dialog);
		
		findViews();

		bindClickListeners();

		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		// The default width is 80 percent of the screen: on a 1080 px wide display, 1080 * 0.8 =
		// 864 px. The height still wraps the content.
		if (width < 0) {
			width = (int) (screenWidth * 0.8);
		}
		if (height < 0) {
			height = WindowManager.LayoutParams.WRAP_CONTENT;
		}
		params.width = width;
		params.height = height;
		this.getWindow().setAttributes(params);

		// A null title leaves the layout's text in place. The text is set directly here, so
		// setTitle's height cap is not applied.
		if (title != null) {
			titleText.setText(title);
		}
	}

	public NormalDialog(Context context, String title) {
		this(context, R.style.TransparentDialog, title, -1, -1);
	}

	private void findViews() {
		layout = (LinearLayout) this.findViewById(R.id.layout);

		okButton = (Button) this.findViewById(R.id.normal_dialog_ok_button);
		cancelButton = (Button) this
				.findViewById(R.id.normal_dialog_cancel_button);
		titleText = (TextView) this.findViewById(R.id.normal_dialog_title);
		titleScrollView = (ScrollView) this
				.findViewById(R.id.normal_dialog_title_scrollview);
	}

	private void bindClickListeners() {
		// The null checks let a layout that lacks one of the buttons still work; that button is
		// simply not wired.
		if (okButton != null) {
			okButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The caller's listener runs before dismiss, so it still sees the dialog open.
					// The dialog closes even when no listener is set.
					if (okListener != null) {
						okListener.onClick(v);
					}
					NormalDialog.this.dismiss();
				}
			});
		}
		if (cancelButton != null) {
			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (cancelListener != null) {
						cancelListener.onClick(v);
					}
					NormalDialog.this.dismiss();
				}
			});
		}
	}

	/**
	 * Can be set at any time after construction, because the click handler reads okListener only
	 * when the button is pressed.
	 */
	public void setOkListener(View.OnClickListener listener) {
		this.okListener = listener;
	}

	@Override
	public void setTitle(CharSequence text) {
		titleText.setText(text);
		// getHeight is 0 until the scroll view has been laid out, so the cap to half the screen
		// height only takes effect once the view has a size.
		if (titleScrollView.getHeight() > (this.screenHeight / 2)) {
			titleScrollView.getLayoutParams().height = this.screenHeight / 2;
		}
	}
}
