/*
 * Shows a horizontally scrolling strip of theme thumbnails in a popup and reports which one the
 * user taps. initView builds the popup once from the constructor, and setThemes then fills the
 * strip with one inflated item per theme. Each item's click handler clears every highlight,
 * highlights its own item and calls the ThemeListener with the item's position and theme id.
 * selectTheme highlights an item by its numeric theme id, and showAt plays a flip-down animation
 * on the strip as the popup appears.
 */
package com.fennomex.View;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.BounceInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvetec.mediasdk.model.VideoBeautifyTheme;
import com.cyvetec.xpro.R;

import java.util.ArrayList;
import java.util.List;

public class ImageListWindow {

	private Context context = null;

	private PopupWindow popupWindow = null;

	private HorizontalScrollView scrollView = null;

	private LinearLayout themeContainer = null;

	private LayoutInflater inflater = null;

	/**
	 * Themes last passed to setThemes; selectTheme maps positions in this list to container
	 * children, so the two line up only while the children were all added by setThemes.
	 */
	private List<VideoBeautifyTheme> themes = null;

	private ThemeListener listener = null;
	
	/**
	 * 构造函数
	 * @param context 上下文对象
	 * */
	public ImageListWindow(Context context) {
		this.context = context;
		initView();
	}
	
	/**
	 * 清除选择
	 * */
	public void clearSelection() {
		// A transparent background marks an item as not selected and blue marks the selected one,
		// so this resets every item to unselected.
		int count = themeContainer.getChildCount();
		for (int index = 0; index < count; index++) {
			View view = themeContainer.getChildAt(index);
			view.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	/**
	 * 选择特效
	 * @param type 特效类型编号
	 * */
	public void selectTheme(int type) {
		for (int index = 0;index < themes.size();index++) {
			// getId is a String parsed with Integer.valueOf, so a non-numeric id throws
			// NumberFormatException; only the first match is highlighted, and highlights already
			// set are not cleared here.
			if (type == Integer.valueOf(themes.get(index).getId())) {
				View view = themeContainer.getChildAt(index);
				view.setBackgroundColor(Color.BLUE);
				break;
			}
		}
	}

	/**
	 * 显示效果
	 * @param parent 父控件
	 * @param gravity 停靠位置
	 * @param x X坐标
	 * @param y Y坐标
	 * */
	public void showAt(View parent, int gravity, int x, int y) {
		// Does nothing while the popup is already showing, so repeated calls do not replay the
		// animation.
		if (popupWindow != null && !popupWindow.isShowing()) {
			playRotateAnimation();
			popupWindow.showAtLocation(parent, gravity, x, y);
		}
	}

	/**
	 * 添加特效
	 * @param theme 特效对象
	 * @param defaultImage 默认图片
	 * */
	public void addThemeItem(final VideoBeautifyTheme theme,
			Bitmap defaultImage) {
		// The new item's position, read before addView, so the first item gets 0; the click
		// handler reports this value as the id argument.
		final int count = themeContainer.getChildCount();
		final View view = inflater.inflate(
				R.layout.image_list_window_image_list_item, null);
		ImageView imageView = (ImageView) view
				.findViewById(R.id.image_list_item_imageview);
		TextView textView = (TextView) view
				.findViewById(R.id.image_list_item_textview);
		// A theme with no bitmap of its own shows defaultImage instead.
		if (theme.getImage() == null) {
			imageView.setImageBitmap(defaultImage);
		} else {
			imageView.setImageBitmap(theme.getImage());
		}
		textView.setText(theme.getName());
		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing first keeps at most one item highlighted.
				clearSelection();
				view.setBackgroundColor(Color.BLUE);
				if (listener != null) {
					listener.onThemeSelected(count, theme.getId());
				}
			}
		});
		themeContainer.addView(view);
	}

	/**
	 * 设置监听器
	 * @param listener 监听器对象
	 * */
	public void setListener(ThemeListener listener) {
		this.listener = listener;
	}

	/**
	 * 设置特效列表
	 * */
	public void setThemes(List<VideoBeautifyTheme> list, Bitmap defaultImage) {
		// Old items are removed before the new ones are added, and the field keeps a reference to
		// list itself.
		themeContainer.removeAllViews();
		themes = list;
		for (int index = 0; index < list.size(); index++) {
			addThemeItem(list.get(index), defaultImage);
		}
	}

	/**
	 * 设置宽度
	 * @param width 宽度
	 * */
	public void setWidth(int width) {
		if (popupWindow != null && scrollView != null) {
			popupWindow.setWidth(width);
			// Only widens the scroll view's existing layout params; if it has none yet, only the
			// popup width changes.
			LayoutParams layoutParams = scrollView.getLayoutParams();
			if (layoutParams != null) {
				layoutParams.width = width;
			}
		}
	}

	/**
	 * 判断是否显示
	 * 
	 * @return 如果为真，表示正在显示；否则不是正在显示
	 * */
	public boolean isShowing() {
		if (popupWindow == null) {
			return false;
		}
		return popupWindow.isShowing();
	}

	/**
	 * 隐藏
	 * */
	public void dismiss() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * 播放旋转动画
	 * */
	public void playRotateAnimation() {

		// Rotates the strip about its horizontal axis from -90 degrees (edge-on) to flat over 500
		// ms, ending with a bounce.
		ObjectAnimator oa = ObjectAnimator.ofFloat(scrollView, View.ROTATION_X,
				-90.0f, 0.0f);
		oa.setDuration(500);
		oa.setInterpolator(new BounceInterpolator());
		oa.start();
	}

	/**
	 * 特效项点击监听器定义
	 * */
	public interface ThemeListener {
		/**
		 * 特效项选择事件
		 * 
		 * @param id 选择项的序号
		 * @param type
		 *            选择项所表示的特效类型
		 * */
		void onThemeSelected(int id, String type);
	}

	/**
	 * 初始化视图
	 * */
	private void initView() {
		themes = new ArrayList<VideoBeautifyTheme>();
		scrollView = new HorizontalScrollView(context);
		scrollView.setBackgroundColor(Color.TRANSPARENT);
		scrollView.setFillViewport(true);
		scrollView.setHorizontalScrollBarEnabled(false);
		scrollView.setScrollBarStyle(HorizontalScrollView.SCROLLBARS_OUTSIDE_OVERLAY);
		
		themeContainer = new LinearLayout(context);
		themeContainer.setOrientation(LinearLayout.HORIZONTAL);
		scrollView.addView(themeContainer);
		inflater = LayoutInflater.from(context);
		// The popup takes the full width, and its height wraps the strip.
		popupWindow = new PopupWindow(scrollView,
				ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(R.style.popwin_anim_style);
		popupWindow.setBackgroundDrawable(new PaintDrawable());
		popupWindow.setFocusable(true);
	}
}
