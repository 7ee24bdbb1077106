/*
 * Circular microphone button that draws an icon inside an arc volume meter. Layout squares the
 * drawing area and fixes the icon and arc rectangles, and drawing relies on both, so it needs a
 * finished layout. updateVolumView turns a 0–100 level into an arc angle and redraws. While a
 * record listener is set, touches are consumed: pressing starts recording with the pressed icon,
 * and release or cancel stops it and restores the normal icon.
 */
package com.fennomex.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cyvetec.xpro.R;

public class TRecordButton extends View {
	private Paint paint;
	private Rect iconBounds;
	private RectF arcBounds;
	private int width, height;
	private Drawable icon;
	private OnRecordButtonTouchListener listener = null ;
	private float volumeAngle, startAngle;
	
	public TRecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public TRecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TRecordButton(Context context) {
		super(context);
		init();
	}

	private void init() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.RED);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(3);
		
		icon = getContext().getResources().getDrawable(R.mipmap.xpro_mic1_normal);
		// drawArc takes this as a sweep offset in degrees, so each volume arc shifts by about
		// -0.785 degrees.
		startAngle = (float) (- Math.PI/4.f);
	}
	
	private void drawIcon(Canvas canvas) {
		icon.setBounds(iconBounds);
		icon.draw(canvas);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		drawIcon(canvas);
		drawVolume(canvas);
	}
	
	public void drawVolume(Canvas canvas) {
		if(volumeAngle!=0) {
			// Both arcs start at 90 degrees, the bottom, and sweep in opposite directions. Level
			// 50 gives volumeAngle 90 and sweeps of about 89.2 and -90.8 degrees.
			canvas.drawArc(arcBounds, 90, startAngle + volumeAngle, false, paint);
			canvas.drawArc(arcBounds, 90, startAngle - volumeAngle, false, paint);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		height = getHeight();
		width = getWidth();
		
		height = width = Math.min(height, width);
		// The int cast applies to Math.sqrt(2) alone, giving 1, and 1/2 is integer 0, so inset is
		// 10 at every size. A 100-pixel view gets icon bounds from 14,10 to 84,80.
		int inset = (int) Math.sqrt(2)/2*height + 10;
		
		iconBounds = new Rect(inset + 4, inset, width - inset*2 + 4, height - inset*2);
		arcBounds = new RectF(3, 3, width - 3, height - 3);
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a listener the touch is a plain click (RecordActivity binds an OnClickListener).
		if(listener==null) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if(listener!=null) {
				listener.onRecordStart();
				icon = getContext().getResources().getDrawable(R.mipmap.xpro_mic1_click);
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if(listener!=null) {
				listener.onRecordStop();
				icon = getContext().getResources().getDrawable(R.mipmap.xpro_mic1_normal);
				invalidate();
			}
			break;
		}
		// Every event is consumed in listener mode, so the click handling in super never runs
		// then.
		return true;
	}

	public void setBorder(int strokeWidth, int color) {
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(color);
	}
	
	public void setOnRecordButtonTouchListener(OnRecordButtonTouchListener listener) {
		this.listener = listener;
	}
	
	public void updateVolumView(float p) {
		// calculate the angle of arcView, half angle you can see on the ui
		p = p/100.f * 180; // now you got the angle of the arc
		volumeAngle = p;
		
		invalidate();
	}
	
	public interface OnRecordButtonTouchListener {
		public void onRecordStart();
		public void onRecordStop();
	}
}
