/*
 * Draws a large circle centred in the view and a smaller knob that follows a drag. Layout sets the
 * outer radius to half the width and the knob radius to a third of that. Touch moves the knob,
 * holds it within outerRadius − knobRadius of the centre, and puts it back at the centre on
 * release.
 */
package com.fennomex.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RotateView extends View {
	/**
	 * Defaults that onLayout replaces with the view's own centre and sizes.
	 */
	private Point centerPoint = new Point(180, 180);
	private Point knobPoint;
	private int knobRadius = 60;
	private int outerRadius = 160;
	private Paint paint;

	public RotateView(Context context) {
		super(context);
		init();
	}

	public RotateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint = new Paint();
		paint.setColor(0xFF00FF00);
		paint.setAntiAlias(true);
		knobPoint = new Point(centerPoint);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/**
	 * Point at distance r from the centre toward point, using getRadian; centre (0,0), point
	 * (0,−10) and r 4 give (0,−4).
	 */
	public static Point getBorderPoint(Point centerPoint, Point point, int r) {

		float radian = getRadian(centerPoint, point);
		int x = centerPoint.x + (int) (r * Math.cos(radian));
		int y = centerPoint.y + (int) (r * Math.sin(radian));
		return new Point(x, y);
	}

	/**
	 * Euclidean distance truncated toward zero, so 2.9 becomes 2.
	 */
	public static int getLength(float x1, float y1, float x2, float y2) {
		double length = Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
		return (int) length;
	}

	/**
	 * Returns radians from −π to π; acos only covers 0 to π, so the angle is negated when b lies
	 * above a, since screen y grows downward.
	 */
	public static float getRadian(Point a, Point b)// a为中心点
	{

		float cos_value = 0;

		float cos_b = b.x - a.x;
		float sin_b = b.y - a.y;

		float c = (float) Math.sqrt(cos_b * cos_b + sin_b * sin_b);

		cos_value = (float) (cos_b / c);

		float radian_value = (float) Math.acos(cos_value);

		return b.y < a.y ? -radian_value : radian_value;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		paint.setColor(Color.CYAN);
		canvas.drawCircle(centerPoint.x, centerPoint.y, outerRadius, paint);
		paint.setColor(Color.RED);
		canvas.drawCircle(knobPoint.x, knobPoint.y, knobRadius, paint);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		centerPoint.x = getWidth() / 2;
		centerPoint.y = getHeight() / 2;
		// The outer circle spans the full width and the knob is a third of its radius; a width of
		// 360 gives 180 and 60.
		outerRadius = getWidth() / 2;
		knobRadius = outerRadius / 3;
		knobPoint = new Point(centerPoint);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int length = getLength(centerPoint.x, centerPoint.y, event.getX(),
				event.getY());
		// A DOWN that lands outside the knob's allowed circle is ignored; any later event is
		// handled wherever it lands.
		if (event.getAction() != MotionEvent.ACTION_DOWN
				|| length <= outerRadius - knobRadius) {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// Inside the allowed radius the knob follows the finger; outside, it sits on that
				// circle's edge in the finger's direction.
				if (length <= outerRadius - knobRadius) {
					knobPoint.set((int) event.getX(), (int) event.getY());
				} else {

					knobPoint = getBorderPoint(centerPoint, new Point((int) event.getX(), (int) event.getY()), outerRadius - knobRadius);
				}
			}

			if (event.getAction() == MotionEvent.ACTION_UP) {
				knobPoint = new Point(centerPoint);
			}
			invalidate();
		}

		return true;
	}
}
