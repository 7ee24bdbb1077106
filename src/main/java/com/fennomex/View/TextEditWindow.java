/*
 * A popup for placing and colouring text over an image. initView inflates the layout, wires an
 * ExpendableTextViewBase and builds a row of colour swatches. Tapping a swatch recolours the text,
 * and long-pressing one starts a drag in which vertical moves on the swatch strip shift the strip
 * up or down. The text view's confirm button captures the content as a bitmap with the colour
 * controls hidden, passes it and the text settings to the TextEditListener, then dismisses; cancel
 * only notifies and dismisses.
 */
package com.fennomex.View;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.cyvetec.xpro.R;
import com.fennomex.tools.tools.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字编辑框窗口
 * */
public class TextEditWindow {

	private Activity activity = null;

	private PopupWindow popupWindow = null;

	private View contentView = null;

	/**
	 * Palette in swatch order; each swatch's click finds its colour by its index into this list.
	 */
	List<Integer> colors = null;

	private ExpendableTextViewBase textView = null;

	private ImageView colorImage = null;

	private LinearLayout colorLayout = null;

	private HorizontalScrollView colorScroll = null;

	// 是否拖动的标志
	private boolean dragging = false;

	private Point touchDownPoint = new Point();

	// 移动到的坐标
	private Point touchPoint;

	/**
	 * colorScroll's layout params; moveText changes topMargin on them and applies them again.
	 */
	private RelativeLayout.LayoutParams textLayoutParams = null;

	// 颜色变化监听器
	private ColorListener colorListener = null;

	// 文字编辑监听器
	private TextEditListener listener;

	/**
	 * 构造函数
	 * 
	 * @param activity
	 *            上下文对象
	 * */
	public TextEditWindow(Activity activity) {
		this.activity = activity;
		initView();
	}

	/**
	 * 设置大小
	 * 
	 * @param width
	 *            宽度
	 * @param height
	 *            高度
	 * */
	public void setSize(int width, int height) {
		// contentView is inflated without a parent, so its layout params can be null before the
		// popup has shown it; in that case only the popup size changes.
		if (contentView != null) {
			popupWindow.setHeight(height);
			popupWindow.setWidth(width);
			ViewGroup.LayoutParams lParams = contentView.getLayoutParams();
			if (lParams != null) {
				lParams.width = width;
				lParams.height = height;
			}
		}
	}

	/**
	 * 设置文字
	 * @param x X坐标
	 * @param y Y坐标
	 * @param text 文字内容
	 * @param textSize 文字大小
	 * @param textColor 文字颜色
	 * */
	public void setText(int x, int y, String text, int textSize, int textColor) {
		textView.setTextSize(textSize);
		textView.setTextLocation(x, y);
		textView.setTextColor(textColor);
		textView.setText(text);
	}

	/**
	 * 分发事件
	 * @param event 事件对象
	 * */
	public void dispatchKeyEvent(KeyEvent event) {
		if (textView != null) {
			textView.keyEvent(event);
		}
	}

	/**
	 * 显示文字编辑窗口
	 * 
	 * @param root
	 *            根窗口对象
	 * @param gravity
	 *            显示方式
	 * @param x
	 *            X坐标
	 * @param y
	 *            Y坐标
	 * */
	public void show(View root, int gravity, int x, int y) {
		if (popupWindow != null && !popupWindow.isShowing()) {
			popupWindow.showAtLocation(root, gravity, x, y);
		}
	}

	/**
	 * 设置监听器
	 * 
	 * @param:listener 监听器对象
	 * */
	public void setListener(TextEditListener listener) {
		this.listener = listener;
	}

	/**
	 * 判断是否正在显示
	 * 
	 * @return 如果返回真，则表示正在显示；否则，表示没有显示
	 * */
	public boolean isShowing() {
		if (popupWindow == null) {
			return false;
		}
		return popupWindow.isShowing();
	}

	/**
	 * 移除编辑窗口
	 * */
	public void dismiss() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * 编辑框元素点击事件监听器
	 * */
	public interface TextEditListener {

		/**
		 * 点击确定事件
		 * 
		 * @param bitmap
		 *            图片对象
		 * @param x
		 *            X坐标
		 * @param y
		 *            Y坐标
		 * @param text
		 *            文字
		 * @param textSize
		 *            文字大小
		 * @param textColor
		 *            文字颜色
		 * */
		void onConfirm(Bitmap bitmap, int x, int y, String text, int textSize,
				int textColor);

		/**
		 * 点击取消事件
		 * */
		void onCancel();
	}

	/**
	 * 颜色监听器
	 * */
	public interface ColorListener {
		/**
		 * 选择颜色事件
		 * 
		 * @param color
		 *            颜色值
		 * */
		void onColorSelected(int color);
	}

	// 移动文字
	private void moveText(MotionEvent event) {
		// On the first move of a drag touchPoint is seeded from this same event, so distanceY is 0
		// and the method returns without moving anything.
		if (touchPoint == null) {
			touchPoint = new Point();
			touchPoint.x = (int) event.getX();
			touchPoint.y = (int) event.getY();
		}
		// 我们只处理y坐标的变化，所以移动操作我们只响应前后拖动
		int distanceY = (int) (event.getY() - touchPoint.y);
		// Both coordinates are truncated to int, so this skips only zero-pixel moves.
		if (Math.abs(distanceY) < 1) {
			return;
		}
		touchPoint.x = (int) event.getX();
		touchPoint.y = (int) event.getY();

		// topMargin is clamped to the range from 0 to content height minus strip height; for
		// example a margin of 100 and a 30 px drag down gives 130, and with a 600 px content view
		// and a 60 px strip any value above 540 becomes 540.
		textLayoutParams.topMargin += distanceY;
		if (textLayoutParams.topMargin < 0) {
			textLayoutParams.topMargin = 0;
		} else if (textLayoutParams.topMargin > contentView.getLayoutParams().height
				- textLayoutParams.height) {
			textLayoutParams.topMargin = contentView.getLayoutParams().height
					- textLayoutParams.height;
		}
		colorScroll.setLayoutParams(textLayoutParams);
	}

	/**
	 * 初始化视图
	 * */
	private void initView() {
		contentView = LayoutInflater.from(activity).inflate(
				R.layout.pop_window_for_add_text, null);
		textView = (ExpendableTextViewBase) contentView
				.findViewById(R.id.pop_window_for_add_text_text_view);
		// -1 is MATCH_PARENT; the height keeps a 16:9 ratio to the screen width with the division
		// done first, for example 1080 / 16 = 67, times 9 = 603 px.
		popupWindow = new PopupWindow(contentView, -1,
				activity.getResources().getDisplayMetrics().widthPixels / 16 * 9);
		textView.setActivity(activity);
		colorLayout = (LinearLayout) contentView
				.findViewById(R.id.color_list_parent_layout);
		colorImage = (ImageView) contentView
				.findViewById(R.id.pop_window_for_add_text_color_image);

		colorScroll = (HorizontalScrollView) contentView
				.findViewById(R.id.color_list_scroll_view);
		// The cast requires colorScroll's parent in the layout to be a RelativeLayout.
		textLayoutParams = (RelativeLayout.LayoutParams) colorScroll.getLayoutParams();
		colors = new ArrayList<Integer>();

		colors.add(Color.BLACK);
		colors.add(Color.BLUE);
		colors.add(Color.GREEN);
		colors.add(0xff3300ff);
		colors.add(0xff000066);
		colors.add(0xff660033);
		colors.add(0xff669966);
		colors.add(Color.RED);
		colors.add(0xff0066ff);
		colors.add(0xff006633);
		colors.add(Color.MAGENTA);
		colors.add(0xff990099);
		colors.add(0xff999999);
		colors.add(Color.YELLOW);
		colors.add(0xff99ff00);
		colors.add(0xff99ffcc);
		colors.add(0xff9900ff);
		colors.add(0xffff0033);
		colors.add(0xffff00cc);
		colors.add(0xffff6600);
		colors.add(Color.CYAN);
		colors.add(0xffff9900);
		colors.add(0xffffcc33);
		colors.add(0xffffcccc);
		colors.add(0xffffffcc);
		colors.add(Color.WHITE);

		for (int index = 0; index < colors.size(); index++) {
			ImageView imageView = new ImageView(activity);
			// Each swatch is a fixed 40 x 60 px ColorDrawable.
			imageView.setLayoutParams(new ViewGroup.LayoutParams(40, 60));
			imageView.setImageDrawable(new ColorDrawable(colors.get(index)));
			// The index is copied into a final local so each listener reads its own palette entry.
			final int color = index;
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					textView.setTextColor(colors.get(color));
					if (colorListener != null) {
						colorListener.onColorSelected(colors.get(color));
					}
				}
			});
			imageView.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					dragging = true;
					// The white padded background shows drag mode until ACTION_UP removes it.
					colorLayout.setPadding(2, 2, 2, 2);
					colorLayout.setBackgroundColor(Color.WHITE);
					return false;
				}
			});
			colorLayout.addView(imageView);
		}
		bindListeners();
	}

	// 绑定监听器
	private void bindListeners() {
		textView.setOnButtonClickListener(new ExpendableTextViewBase.OnButtonClickListener() {

			@Override
			public void onConfirm(int x, int y, String text, int textSize, int textColor) {
				// The bounder and colour controls are hidden before captureView and shown again
				// afterwards, which leaves them out of the bitmap.
				textView.dismissBounder();
				colorLayout.setVisibility(View.INVISIBLE);
				colorImage.setVisibility(View.INVISIBLE);
				Bitmap bitmap = ImageUtils.captureView(contentView);
				colorLayout.setVisibility(View.VISIBLE);
				colorImage.setVisibility(View.VISIBLE);
				if (listener != null) {
					listener.onConfirm(bitmap, x, y, text, textSize, textColor);
				}
				dismiss();
			}

			@Override
			public void onCancel() {
				if (listener != null) {
					listener.onCancel();
				}
				dismiss();
			}
		});

		colorScroll.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false in every case lets the scroll view handle the touch as well, so
				// it can still scroll during a drag.
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// ACTION_UP ends any drag: touchPoint is reset so the next drag seeds it
					// again, and the drag highlight is removed.
					touchPoint = null;
					dragging = false;
					colorLayout.setPadding(0, 0, 0, 0);
					colorLayout.setBackgroundColor(Color.TRANSPARENT);
					break;
				case MotionEvent.ACTION_MOVE:
					if (dragging) {
						moveText(event);
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
	}
}
