/*
 * A popup with a seek bar from 0 to 100 and a label showing the value as a percentage. Both user
 * drags and setVolumeRatio move the bar. Each change of progress updates the label and, through
 * onProgressChanged, sends progress and max to the listener. show and dismiss do nothing when the
 * popup is already in that state.
 */
package com.fennomex.View;

import android.app.Activity;
import android.graphics.drawable.PaintDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.cyvetec.xpro.R;

/**
 * 片段音量窗口：0到100的滑动条
 * */
public class VolumePopup {
	private PopupWindow popupWindow = null;

	private View contentView = null;

	private SeekBar seekBar = null;

	private TextView volumeText = null;

	private OnVolumeChangeListener listener = null;

	public VolumePopup(Activity activity) {
		contentView = LayoutInflater.from(activity).inflate(R.layout.pop_window_volume, null);
		seekBar = (SeekBar) contentView.findViewById(R.id.pop_window_volume_seekbar);
		volumeText = (TextView) contentView.findViewById(R.id.pop_window_volume_textview);
		popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(R.style.popwin_anim_style);
		// A background set together with focusable lets a touch outside the popup, or the back
		// key, dismiss it.
		popupWindow.setBackgroundDrawable(new PaintDrawable());
		popupWindow.setFocusable(true);

		// With a max of 100, the progress is also the percentage shown.
		seekBar.setMax(100);
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Runs for user drags and for setProgress calls alike, because fromUser is
				// ignored.
				volumeText.setText(progress + "%");
				if (listener != null) {
					listener.onVolumeChanged(progress, seekBar.getMax());
				}
			}
		});
	}

	/**
	 * 设置音量
	 * @param ratio 0到1
	 * */
	public void setVolumeRatio(float ratio) {
		// Worked example: ratio 0.456 gives round(45.6) = 46. setProgress clamps to 0..100, and
		// when the value changes it runs onProgressChanged, so the listener also hears this call.
		// The label is set again because an unchanged value fires nothing.
		seekBar.setProgress(Math.round(ratio * seekBar.getMax()));
		volumeText.setText(seekBar.getProgress() + "%");
	}

	public void setOnVolumeChangeListener(OnVolumeChangeListener listener) {
		this.listener = listener;
	}

	public void setPopupWidth(int width) {
		popupWindow.setWidth(width);
		// The view was inflated without a parent, so it may have no layout params; then only the
		// window width changes.
		ViewGroup.LayoutParams lParams = contentView.getLayoutParams();
		if (lParams != null) {
			lParams.width = width;
		}
	}

	public void show(View parent, int gravity, int x, int y) {
		if (!popupWindow.isShowing()) {
			popupWindow.showAtLocation(parent, gravity, x, y);
		}
	}

	public boolean isShowing() {
		return popupWindow.isShowing();
	}

	public void dismiss() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	public interface OnVolumeChangeListener {
		void onVolumeChanged(int progress, int max);
	}
}
