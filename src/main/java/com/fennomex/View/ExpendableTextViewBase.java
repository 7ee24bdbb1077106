/*
 * Draws one line of text with a border and two corner buttons, lets the user drag it and reports
 * the outcome to a listener. onDraw and onTouchEvent both use getTextBounds, so the border that is
 * drawn and the area that is hit-tested grow and move with the text. Cancel sits centred on the
 * border's top-left corner and confirm on its top-right. Each touch sequence is classified once on
 * ACTION_DOWN into touchMode, and MOVE and UP act on that mode.
 */
package com.fennomex.View;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cyvetec.xpro.R;

/**
 * 可拖动的文字框：边框随文字伸展，左上角取消，右上角确定；点文字弹出键盘，键盘输入经keyEvent传入
 * */
public class ExpendableTextViewBase extends View {
	/**
	 * Gap in pixels between the text and the border on every side.
	 */
	private static final int PADDING = 16;

	private Activity activity = null;

	private Paint paint = null;

	private Paint borderPaint = null;

	private String text = null;

	private int textSize = 48;

	private int textColor = Color.WHITE;

	// 文字左上角的坐标，默认让边框和按钮都在视图内
	private int textX = 40;

	/**
	 * textY is the top of the text, not its baseline; onDraw subtracts the ascent to find the
	 * baseline.
	 */
	private int textY = 40;

	private boolean showBounder = true;

	private Drawable okDrawable = null;

	private Drawable cancelDrawable = null;

	// 0: 无, 1: 拖动文字, 2: 确定, 3: 取消
	private int touchMode = 0;

	/**
	 * Position of the previous event, so each MOVE shifts the text by the change since the last
	 * event rather than since DOWN.
	 */
	private float lastX, lastY;

	/**
	 * Set once a drag has really changed the position. A tap on the text that didn't move it opens
	 * the keyboard instead.
	 */
	private boolean moved = false;

	private OnButtonClickListener listener = null;

	public ExpendableTextViewBase(Context context) {
		super(context);
		init();
	}

	public ExpendableTextViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// text must not be null from here on, since measureText and drawText both use it.
		text = getContext().getString(R.string.subtitle);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(textSize);
		paint.setColor(textColor);
		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2);
		borderPaint.setColor(Color.WHITE);
		// getButtonBounds takes its size from okDrawable's intrinsic width, so both icons are
		// drawn as squares of that size.
		okDrawable = getResources().getDrawable(R.mipmap.subtitle_ok);
		cancelDrawable = getResources().getDrawable(R.mipmap.subtitle_delete);
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setTextSize(int size) {
		textSize = size;
		paint.setTextSize(size);
		invalidate();
	}

	public void setTextLocation(int x, int y) {
		textX = x;
		textY = y;
		invalidate();
	}

	public void setTextColor(int color) {
		textColor = color;
		paint.setColor(color);
		invalidate();
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	/**
	 * 键盘输入：删除键删掉最后一个字，其余的字追加到末尾
	 * */
	public void keyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
			if (text.length() > 0) {
				text = text.substring(0, text.length() - 1);
			}
		} else if (event.getAction() == KeyEvent.ACTION_MULTIPLE && event.getCharacters() != null) {
			// ACTION_MULTIPLE with characters delivers a whole string at once. Other keys append
			// their Unicode char. A key without one (getUnicodeChar 0) changes nothing, but the
			// view still redraws.
			text += event.getCharacters();
		} else if (event.getUnicodeChar() != 0) {
			text += (char) event.getUnicodeChar();
		}
		invalidate();
	}

	/**
	 * 隐藏边框和按钮，截图前调用
	 * */
	public void dismissBounder() {
		showBounder = false;
		invalidate();
	}

	public void setOnButtonClickListener(OnButtonClickListener listener) {
		this.listener = listener;
	}

	// 文字外框
	private Rect getTextBounds() {
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		int width = (int) paint.measureText(text);
		// Worked example: textX = textY = 40, width 100, ascent -45 and descent 12 give the rect
		// (24, 24, 156, 113).
		return new Rect(textX - PADDING, textY - PADDING, textX + width + PADDING,
				textY + fm.descent - fm.ascent + PADDING);
	}

	private Rect getButtonBounds(int centerX, int centerY) {
		// A square centred on the given corner, so half of each button lies outside the border;
		// this is why the default text position leaves room at 40.
		int half = okDrawable.getIntrinsicWidth() / 2;
		return new Rect(centerX - half, centerY - half, centerX + half, centerY + half);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// drawText takes the baseline, so the negative ascent is subtracted to put the tops of the
		// glyphs at textY.
		canvas.drawText(text, textX, textY - paint.getFontMetricsInt().ascent, paint);
		// After dismissBounder only the text is drawn; nothing in this class sets showBounder back
		// to true.
		if (showBounder) {
			Rect bounds = getTextBounds();
			canvas.drawRect(bounds, borderPaint);
			cancelDrawable.setBounds(getButtonBounds(bounds.left, bounds.top));
			cancelDrawable.draw(canvas);
			okDrawable.setBounds(getButtonBounds(bounds.right, bounds.top));
			okDrawable.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Rect bounds = getTextBounds();
			touchMode = 0;
			moved = false;
			// Buttons are tested before the text rect, so where a button overlaps the border the
			// button wins.
			if (getButtonBounds(bounds.right, bounds.top).contains(x, y)) {
				touchMode = 2;
			} else if (getButtonBounds(bounds.left, bounds.top).contains(x, y)) {
				touchMode = 3;
			} else if (bounds.contains(x, y)) {
				touchMode = 1;
			}
			lastX = event.getX();
			lastY = event.getY();
			// Returning false when nothing was hit lets the touch pass to views underneath, and
			// then this view gets no MOVE or UP for that gesture.
			return touchMode != 0;
		case MotionEvent.ACTION_MOVE:
			if (touchMode == 1) {
				// The offset is cut to whole pixels on each event.
				textX += (int) (event.getX() - lastX);
				textY += (int) (event.getY() - lastY);
				moved = moved || event.getX() != lastX || event.getY() != lastY;
				lastX = event.getX();
				lastY = event.getY();
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			// UP acts on what DOWN hit, wherever the finger is lifted.
			if (touchMode == 2 && listener != null) {
				listener.onConfirm(textX, textY, text, textSize, textColor);
			} else if (touchMode == 3 && listener != null) {
				listener.onCancel();
			} else if (touchMode == 1 && !moved && activity != null) {
				// 点击文字时弹出键盘
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}
			// Reset so that stray MOVE events before the next DOWN do nothing.
			touchMode = 0;
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * 按钮点击监听器
	 * */
	public interface OnButtonClickListener {
		void onConfirm(int x, int y, String text, int textSize, int textColor);

		void onCancel();
	}
}
