/*
 * Custom view with two thumb bitmaps over a horizontal track. Thumb positions are stored as
 * normalized values. toX maps them to pixels, and toNormalized maps pixels back; both leave one
 * thumb width of margin at each end. onDraw paints the gray track, the colored selected span and
 * the thumbs, and onTouchEvent picks a thumb on press and moves it while dragging.
 */
package com.fennomex.tools.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cyvetec.xpro.R;

/**
 * A bar with two thumbs choosing a range between min and max; a touch moves the nearer thumb,
 * and the thumbs never cross.
 */
public class RangeSeekBar<T extends Number> extends View {

	private final T absoluteMin;
	private final T absoluteMax;
	/**
	 * thumb positions from 0 (min) to 1 (max)
	 */
	private double normalizedMin = 0d;
	private double normalizedMax = 1d;
	private boolean draggingMin = false;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Bitmap leftThumb;
	private final Bitmap rightThumb;

	public RangeSeekBar(T min, T max, Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		absoluteMin = min;
		absoluteMax = max;
		leftThumb = BitmapFactory.decodeResource(getResources(), R.drawable.range_seekbar_left);
		rightThumb = BitmapFactory.decodeResource(getResources(), R.drawable.range_seekbar_right);
	}

	private float thumbWidth() {
		return leftThumb == null ? 0 : leftThumb.getWidth();
	}

	private float toX(double normalized) {
		// Example: a width of 300 and thumbs 20 wide give a 260-pixel track, so 0.5 maps to x = 20
		// + 130 = 150.
		return (float) (thumbWidth() + normalized * (getWidth() - 2 * thumbWidth()));
	}

	private double toNormalized(float x) {
		float width = getWidth() - 2 * thumbWidth();
		// A view no wider than two thumbs, as before layout, would divide by zero or a negative,
		// so the position falls back to 0.
		if (width <= 0)
			return 0d;
		return Math.min(1d, Math.max(0d, (x - thumbWidth()) / width));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		paint.setColor(Color.GRAY);
		canvas.drawRect(thumbWidth(), centerY - 2, getWidth() - thumbWidth(), centerY + 2, paint);
		paint.setColor(getResources().getColor(R.color.blue_1));
		canvas.drawRect(toX(normalizedMin), centerY - 2, toX(normalizedMax), centerY + 2, paint);
		if (leftThumb != null)
			canvas.drawBitmap(leftThumb, toX(normalizedMin) - leftThumb.getWidth(), centerY - leftThumb.getHeight() / 2f, paint);
		if (rightThumb != null)
			canvas.drawBitmap(rightThumb, toX(normalizedMax), centerY - rightThumb.getHeight() / 2f, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		double value = toNormalized(event.getX());
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// When the thumbs coincide, the distance test would tie. The min thumb is then
				// taken for touches left of them, or when both sit at 1, where only min can still
				// move. Otherwise ties go to min.
				draggingMin = normalizedMin == normalizedMax ? value < normalizedMin || normalizedMax == 1d
						: Math.abs(value - normalizedMin) <= Math.abs(value - normalizedMax);
				// fall through: the pressed thumb jumps to the touch
			case MotionEvent.ACTION_MOVE:
				if (draggingMin)
					normalizedMin = Math.min(value, normalizedMax);
				else
					normalizedMax = Math.max(value, normalizedMin);
				invalidate();
				return true;
			default:
				return true;
		}
	}
}
