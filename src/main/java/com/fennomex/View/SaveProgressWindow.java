/*
 * Shows a full-screen popup that tracks a save and then offers follow-up actions. initViews builds
 * the popup once. show or showWithHeight resets it to the saving state and displays it, and
 * callers feed progress through setProgress. A value of 1.0 or more switches it to the success
 * state, where look and share buttons slide in. Every button click goes to this class's onClick,
 * which maps the view id to one SaveProgressListener callback, and dismissWithAnimation slides the
 * content away before closing the popup.
 */
package com.fennomex.View;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.cyvetec.xpro.R;

public class SaveProgressWindow implements OnClickListener {

	private Context context = null;

	private PopupWindow popupWindow = null;

	private View contentView = null;

	private RelativeLayout shiningLayout = null;

	private CircleProgressView progressView = null;

	private Button lookButton = null;

	private Button shareButton = null;

	private Button cancelButton = null;

	private TextView textView = null;

	private RelativeLayout saveLayout = null;

	private SaveProgressListener listener = null;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文对象
	 * */
	public SaveProgressWindow(Context context) {
		this.context = context;
		initViews();	
	}

	/**
	 * 进度更新函数
	 * 
	 * @param progress
	 *            进度
	 * */
	public void setProgress(float progress) {
		// Progress is treated as a fraction; each call at 1.0 or above sets the success text and
		// replays the button slide-ins.
		if (progressView != null) {
			progressView.updateProgress(progress);
			if (progress >= 1.0f) {
				textView.setText(context.getString(R.string.successfully));
				showSuccessState();

			}
		}
	}

	/**
	 * 显示对象
	 * 
	 * @param view
	 *            对象所在的根对象view
	 * @param heightOffset
	 *            高度抵消部分
	 * */
	public void show(View view, int heightOffset) {
		// The popup is anchored at the bottom, so its height is the screen height minus
		// heightOffset; for example 1920 - 120 = 1800 px leaves 120 px uncovered at the top.
		if (popupWindow != null && !popupWindow.isShowing()) {
			popupWindow.setHeight(context.getResources().getDisplayMetrics().heightPixels
					- heightOffset);
		}
		// Each show starts from the saving state, even after an earlier save reached success.
		showSavingState();
		slideFromTop(contentView);
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 以指定高度显示对象
	 * 
	 * @param view
	 *            对象所在的根对象view
	 * @param height
	 *            高度
	 * @param heightOffest
	 *            高度抵消的部分
	 * */
	public void showWithHeight(View view, int height, int heightOffest) {
		if (popupWindow != null) {
			popupWindow.setHeight(height);
			// showPopup dismisses first, so this also works while the popup is already visible.
			showPopup(view, heightOffest);
			RelativeLayout.LayoutParams lParams = (LayoutParams) saveLayout
					.getLayoutParams();
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			if (lParams == null) {
				lParams = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			}
			// saveLayout is sized from the current display metrics with the same rule as
			// initViews: for example 1920x1080 in landscape gives height 540 and a 15 px top
			// margin, and 1080x1920 in portrait gives height 640.
			lParams.width = dm.widthPixels;
			if (dm.widthPixels > dm.heightPixels) {
				lParams.height = dm.heightPixels / 2;
				lParams.topMargin = 15;
			} else {
				lParams.height = dm.heightPixels / 3;
			}
			saveLayout.setLayoutParams(lParams);
		}
	}

	/***
	 * 设置监听器
	 * 
	 * @param listener
	 *            监听器对象
	 * */
	public void setListener(SaveProgressListener listener) {
		this.listener = listener;
	}

	/***
	 * 判断是否显示
	 * 
	 * @return 如果正在显示，返回真；否则返回假
	 * */
	public boolean isShowing() {
		if (popupWindow == null) {
			return false;
		}
		return popupWindow.isShowing();
	}

	/**
	 * 播放心跳动画
	 * */
	public void playPulseAnimation() {
		// Grows cancelButton to 1.5x about its centre while fading it to half opacity, then a
		// second scale and alpha pair with a bounce interpolator brings it back;
		// AnimationSet(false) lets each child keep its own interpolator.
		ScaleAnimation scaleAnimation1 = new ScaleAnimation(1.0f, 1.5f, 1.0f,
				1.5f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation1.setDuration(300);
		AlphaAnimation alphaAnimation1 = new AlphaAnimation(1.0f, 0.5f);
		alphaAnimation1.setDuration(300);

		ScaleAnimation scaleAnimation2 = new ScaleAnimation(1.5f, 1.0f, 1.5f,
				1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation2.setDuration(300);
		scaleAnimation2.setStartTime(300);
		scaleAnimation2.setInterpolator(new BounceInterpolator());

		AlphaAnimation alphaAnimation2 = new AlphaAnimation(0.5f, 1.0f);
		alphaAnimation2.setDuration(300);
		alphaAnimation2.setStartTime(300);
		alphaAnimation2.setInterpolator(new BounceInterpolator());

		AnimationSet as = new AnimationSet(false);
		as.addAnimation(scaleAnimation1);
		as.addAnimation(scaleAnimation2);
		as.addAnimation(alphaAnimation1);
		as.addAnimation(alphaAnimation2);

		// Runs only while the cancel button is visible, which is the saving state; clearAnimation
		// restarts a pulse that is already running.
		if (cancelButton != null && cancelButton.getVisibility() == View.VISIBLE) {
			cancelButton.clearAnimation();
			cancelButton.startAnimation(as);
		}

	}

	/**
	 * 移除对象
	 * */
	public void dismissWithAnimation() {
		if (popupWindow != null && popupWindow.isShowing()) {
			// Slides contentView down by its own height over 500 ms.
			TranslateAnimation ta = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_SELF,
					0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 1.0f);
			ta.setDuration(500);
			ta.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {

				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					// Dismissing only when the slide ends keeps the popup on screen while the
					// content moves out.
					popupWindow.dismiss();
				}
			});
			contentView.startAnimation(ta);
		}
	}

	@Override
	public void onClick(View v) {
		// The view id selects the callback; clicks are ignored while no listener is set.
		switch (v.getId()) {
		case R.id.save_progress_look_button:
			if (listener != null) {
				listener.onLook();
			}
			break;
		case R.id.save_progress_share_button:
			if (listener != null) {
				listener.onShare();
			}

			break;
		case R.id.save_progress_cancel_button:
			if (listener != null) {
				listener.onCancel();
			}
			break;
		case R.id.back_button:
			if (listener != null) {
				listener.onBack();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 子元素点击监听器定义
	 * */
	public interface SaveProgressListener {

		void onLook();

		void onShare();

		void onCancel();

		void onBack();
	}

	/**
	 * 从上方进入
	 * */
	private void slideFromTop(View view) {
		// The view starts one of its own heights above its layout position and settles into place
		// over 500 ms.
		view.clearAnimation();
		TranslateAnimation translateAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_SELF,
				0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		translateAnimation.setDuration(500);
		view.startAnimation(translateAnimation);
	}

	/**
	 * 从右方进入
	 * */
	private void slideFromRight(View view) {
		view.clearAnimation();
		// The view starts one full parent width to the right and slides in over 800 ms;
		// slideFromLeft mirrors this from the left.
		TranslateAnimation translateAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		translateAnimation.setDuration(800);
		view.startAnimation(translateAnimation);
	}

	/**
	 * 从左方进入
	 * */
	private void slideFromLeft(View view) {
		view.clearAnimation();
		TranslateAnimation translateAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, -1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		translateAnimation.setDuration(800);
		view.startAnimation(translateAnimation);
	}

	/**
	 * 显示保存中效果
	 * */
	private void showSavingState() {
		// In the saving state only cancel is offered; look and share are GONE, so they take no
		// space.
		cancelButton.setVisibility(View.VISIBLE);
		shareButton.setVisibility(View.GONE);
		lookButton.setVisibility(View.GONE);
		textView.setText(context.getString(R.string.saving));
	}

	/**
	 * 初始化
	 * */
	private void initViews() {
		// The layout is inflated without a parent, so the popup's full-screen size comes from the
		// PopupWindow constructor below.
		contentView = LayoutInflater.from(context).inflate(
				R.layout.save_progress_window, null);
		shiningLayout = (RelativeLayout) contentView
				.findViewById(R.id.save_progress_shining_layout);
		shiningLayout.setVisibility(View.GONE);

		progressView = (CircleProgressView) contentView
				.findViewById(R.id.save_progress_progress_view);
		progressView
				.setFinishDrawable(context.getResources().getDrawable(R.drawable.finish_ok_bg));
		progressView.setComplateColor(Color.WHITE);

		lookButton = (Button) contentView.findViewById(R.id.save_progress_look_button);
		lookButton.setOnClickListener(this);

		shareButton = (Button) contentView.findViewById(R.id.save_progress_share_button);
		shareButton.setOnClickListener(this);

		// The back button is kept only as a local, but its clicks still reach onClick through this
		// listener.
		View backButton = contentView.findViewById(R.id.back_button);
		backButton.setOnClickListener(this);

		cancelButton = (Button) contentView.findViewById(R.id.save_progress_cancel_button);
		cancelButton.setOnClickListener(this);

		textView = (TextView) contentView.findViewById(R.id.save_progress_textview);
		textView.setText(context.getString(R.string.saving));

		saveLayout = (RelativeLayout) contentView.findViewById(R.id.save_progress_save_layout);

		// saveLayout gets the full screen width and a third of the screen height in portrait, or
		// half of it in landscape with a 15 px top margin; new params are created if the inflated
		// view has none.
		LayoutParams layoutParams = (LayoutParams) saveLayout.getLayoutParams();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		if (layoutParams == null) {
			layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		}
		layoutParams.width = dm.widthPixels;
		if (dm.widthPixels > dm.heightPixels) {
			layoutParams.height = dm.heightPixels / 2;
			layoutParams.topMargin = 15;
		} else {
			layoutParams.height = dm.heightPixels / 3;
		}
		saveLayout.setLayoutParams(layoutParams);

		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(new PaintDrawable());
	}

	/**
	 * 显示保存成功效果
	 * */
	private void showSuccessState() {
		// In the success state cancel hides, look slides in from the right and share from the
		// left, each over 800 ms.
		cancelButton.setVisibility(View.GONE);

		lookButton.setVisibility(View.VISIBLE);
		slideFromRight(lookButton);

		shareButton.setVisibility(View.VISIBLE);
		slideFromLeft(shareButton);
	}

	/**
	 * 显示popup
	 */
	private void showPopup(View view, int heightOffest) {
		// showAtLocation does nothing on a popup that is already showing, so dismissing first lets
		// the new height take effect.
		popupWindow.dismiss();
		popupWindow.setHeight(context.getResources().getDisplayMetrics().heightPixels
				- heightOffest);
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}
}
