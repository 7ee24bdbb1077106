/*
 * Draws a filled, anti-aliased circle in one colour, centred, with a diameter equal to the shorter
 * side, over a transparent background; setColor updates the paint and redraws.
 */
package com.fennomex.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

public class JustRoundColorView extends View {
	private Paint paint = null;
	private PaintFlagsDrawFilter drawFilter = null;
	private int color = 0xffff0000;

	public JustRoundColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		canvas.setDrawFilter(drawFilter);
		// Half the shorter side, so a 100×60 view gets radius 30 and the circle fits whole.
		int radius = Math.min(getWidth(), getHeight()) / 2;
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
	}

	public int getColor() {
		return color;
	}

	/**
	 * setColor depends on the paint created here, so init must run before it.
	 */
	public void init() {
		paint = new Paint();
		paint.setColor(color);
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);
		setBackgroundColor(Color.TRANSPARENT);
	}

	public void setColor(int color) {
		this.color = color;
		paint.setColor(color);
		invalidate();
	}
}
