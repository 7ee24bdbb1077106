/*
 * Draws a circular progress indicator with a thin background ring, a thicker arc that starts at
 * the top and sweeps in proportion to progress, and a centred percentage label. Once progress
 * reaches 1 and a finish drawable has been set, that drawable is drawn instead of all three.
 * updateProgress stores the fraction, derives the sweep angle and label text, and requests a
 * redraw. onLayout computes the square side, radius and arc bounds that draw then uses. All
 * drawing shares one Paint, so each helper sets its own colour, width and style before drawing.
 */
package com.fennomex.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.cyvetec.xpro.R;

import java.text.DecimalFormat;

public class CircleProgressView extends View {

	private int viewHeight, viewWidth;
	
	/**
	 * progress is a fraction where 1.0 means complete; sweepAngle is progress times 360, e.g. 0.25
	 * gives 90 degrees.
	 */
	private float progress ,sweepAngle;
	
	private Paint paint;
	
	private Drawable finishDrawable;
	
	private PaintFlagsDrawFilter drawFilter = null;
	
	private RectF arcRect = null;
	
	private int progressColor,backgroundColor;
	
	/**
	 * doubleStrokeWidth is twice strokeWidth (10 px). It is both the arc's stroke width and the
	 * inset used for the radius and the arc rectangle.
	 */
	private int radius,strokeWidth,doubleStrokeWidth;
	
	private DecimalFormat decimalFormat = null;
	
	private int textSize,textColor;
	
	private String progressText;
	
	private Rect textBounds = null;
	
	public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initialize();
	}

	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public CircleProgressView(Context context) {
		super(context);
		initialize();
	}
	
	private void initialize(){
		finishDrawable = null;
		
		backgroundColor = Color.WHITE;
		progressColor = Color.GREEN;
		strokeWidth = 5;
		doubleStrokeWidth = strokeWidth * 2;
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		drawFilter = new PaintFlagsDrawFilter(0, 
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		
		textColor = Color.WHITE;
		textSize = (int)getResources().getDimension(R.dimen.dp_15);
		// Always two decimals: a progress of 0.256 is shown as "25.60%".
		decimalFormat = new DecimalFormat("#0.00");
		
		textBounds = new Rect();
		progressText = "0.0%";
	}

	private void drawFinishDrawable(Canvas canvas){
		finishDrawable.setBounds(0, 0, viewWidth, viewHeight);
		finishDrawable.draw(canvas);
	}
	
	private void drawProgressArc(Canvas canvas,float sweepAngle){
		paint.setColor(progressColor);
		paint.setStrokeWidth(doubleStrokeWidth);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Cap.BUTT);
		// A start angle of -90 puts the arc's start at twelve o'clock, and a positive sweep runs
		// clockwise.
		canvas.drawArc(arcRect, -90, sweepAngle, false, paint);
	}
	
	private void drawPercentText(Canvas canvas){
		paint.setTextSize(textSize);
		paint.setColor(textColor);
		paint.setStrokeWidth(2f);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.getTextBounds(progressText, 0, progressText.length(), textBounds);
		// x centres the measured text horizontally; y puts the baseline half the text height below
		// the centre, so the glyphs sit roughly centred vertically.
		canvas.drawText(progressText, 0, progressText.length(), 
				viewWidth / 2 - textBounds.width() / 2, viewHeight / 2 + textBounds.height() / 2, paint);
	}
	
	private void drawBackgroundCircle(Canvas canvas){
		paint.setColor(backgroundColor);
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius, paint);
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		canvas.setDrawFilter(drawFilter);
		
		// The finish drawable replaces the ring only when both hold; without a drawable, a
		// progress of 1 or more draws a full ring and its label.
		if(progress >= 1.0f && finishDrawable != null){
			drawFinishDrawable(canvas);
		} else{
			drawBackgroundCircle(canvas);
			drawProgressArc(canvas,sweepAngle);
			drawPercentText(canvas);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		viewHeight = getHeight();
		viewWidth = getWidth();
		// Both sides become the smaller one, so all drawing uses a square anchored at the top-left
		// corner.
		viewWidth = viewHeight = Math.min(viewHeight, viewWidth);
		// For a 100 px square: 50 - 10 = 40.
		radius = viewHeight / 2 - doubleStrokeWidth;
		// The rectangle is inset by 10 px on each side (10..90 for a 100 px square), so the arc's
		// radius of 40 matches the background circle.
		arcRect = new RectF(doubleStrokeWidth, doubleStrokeWidth, 
				viewWidth - doubleStrokeWidth, viewHeight - doubleStrokeWidth);
		super.onLayout(changed, left, top, right, bottom);
	}
	
	public void setComplateColor(int color){
		progressColor = color;
	}
	
	public void setFinishDrawable(Drawable drawable){
		finishDrawable = drawable;
	}
	
	/**
	 * The value is not clamped; 0.5 gives a 180 degree sweep and "50.00%".
	 */
	public void updateProgress(float progress){
		this.progress = progress;
		this.sweepAngle = progress * 360.0f;
		progressText = decimalFormat.format(progress * 100) + "%";
		invalidate();
	}
	
}
