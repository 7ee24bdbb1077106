/*
 * A popup with a seek bar from 0 to 10 and a label showing the value in seconds. Every progress
 * change, whether it comes from the user or from setProgress, updates the label and calls the
 * TimeListener with the value and the maximum. show plays a flip-down rotation on the content
 * before displaying the popup, and only when the popup is not already showing.
 */
package com.fennomex.View;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.BounceInterpolator;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.cyvetec.xpro.R;

/**
 * 时间轴控制窗口
 * */
public class TimeSeekWindow {
	private Context context = null;

	private PopupWindow popupWindow = null;

	private View contentView = null;
	
	private LayoutInflater inflater = null;

	private SeekBar seekBar = null;

	private TextView timeText = null;

	private TimeListener listener = null;

	/**
	 * 构造函数
	 * @param context 上下文对象
	 * */
	public TimeSeekWindow(Context context) {
		this.context = context;
		initView();
	}

	/**
	 * 设置进度
	 * @param progress
	 *            进度值
	 * */
	public void setProgress(float progress) {
		// The float is truncated, so 3.9 becomes 3; SeekBar keeps the value within 0 to 10, and a
		// changed value fires the listener.
		seekBar.setProgress((int) progress);
	}

	/**
	 * 设置宽度
	 * @param width 宽度
	 * */
	public void setWidth(int width) {
		if (popupWindow != null && contentView != null) {
			popupWindow.setWidth(width);
			// contentView has no layout params until it is attached, so before the first show only
			// the popup width changes.
			LayoutParams lParams = contentView.getLayoutParams();
			if (lParams != null) {
				lParams.width = width;
			}
		}
	}

	/**
	 * 显示窗口
	 * @param parent 父窗口对象
	 * @param gravity 停靠样式
	 * @param x X坐标
	 * @param y Y坐标
	 * */
	public void show(View parent, int gravity, int x, int y) {
		if (popupWindow != null && !popupWindow.isShowing()) {
			playRotateAnimation();
			popupWindow.showAtLocation(parent, gravity, x, y);
		}
	}

	/**
	 * 设置监听器
	 * @param listener 监听器对象
	 * */
	public void setListener(TimeListener listener) {
		this.listener = listener;
	}

	/**
	 * 判断窗口是否已经显示
	 * 
	 * @return 若窗口已经显示，返回真；否则返回假
	 * */
	public boolean isShowing() {
		if (popupWindow == null) {
			return false;
		}
		return popupWindow.isShowing();
	}

	/**
	 * 关闭窗口
	 * */
	public void dismiss() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * 播放旋转的动画
	 * */
	public void playRotateAnimation() {
		// Rotates contentView about its horizontal axis from -90 degrees to 0 over 500 ms, ending
		// with a bounce.
		ObjectAnimator oa = ObjectAnimator.ofFloat(contentView, View.ROTATION_X,
				-90.0f, 0.0f);
		oa.setDuration(500);
		oa.setInterpolator(new BounceInterpolator());
		oa.start();
	}

	/**
	 * 时间监听器
	 * */
	public interface TimeListener {

		/**
		 * 时间更改事件
		 * 
		 * @param seconds
		 *            秒数
		 * @param max
		 *            最大值
		 * */
		void onTimeChanged(int seconds, int max);
	}

	/**
	 * 初始化视图
	 * */
	private void initView() {
		inflater = LayoutInflater.from(context);
		contentView = inflater.inflate(R.layout.pop_window_time, null);
		
		seekBar = (SeekBar) contentView.findViewById(R.id.pop_window_time_seekbar);
		timeText = (TextView) contentView.findViewById(R.id.pop_window_time_textview);
		popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(R.style.popwin_anim_style);
		popupWindow.setBackgroundDrawable(new PaintDrawable());
		popupWindow.setFocusable(true);

		// The starting value 5 is set before the change listener is attached, so it causes no
		// callback and the label keeps the text from its layout.
		seekBar.setMax(10);
		seekBar.setProgress(5);
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// fromUser is ignored; for example progress 7 shows "7s".
				timeText.setText(progress + "s");
				if (listener != null) {
					// The outer field is named explicitly because the callback parameter shadows
					// it; both refer to the same bar.
					listener.onTimeChanged(progress, TimeSeekWindow.this.seekBar.getMax());
				}
			}
		});
	}
}
