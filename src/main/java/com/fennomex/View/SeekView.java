/*
 * Draws a vertical progress line with a drag handle at its foot and maps the line's x position to
 * a progress fraction of the view width. Callers move the line with doMove or updateProgress,
 * shift the whole drawing with moveByX, ask readyToMove whether a touch hit the handle, and read
 * the result with getProgress. Size is captured at the first layout; after that, setViewWidth
 * resizes the view while keeping the same progress.
 */
package com.fennomex.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cyvetec.xpro.R;

public class SeekView extends View {
	
	private Paint  linePaint = null;
	private Drawable dragDrawable = null;
	private ViewGroup.LayoutParams layoutParams = null;
	
	private Rect dragBounds = null;
	
	private float lineX;
	private float lineHeight;
	
	private int dragButtonSize;
	
	private int viewWidth;
	private int viewHeight;
	private int scrollOffset;
	
	private float progress;
	private boolean firstLayout =  true;
	
	private void initView(){
		
		linePaint = new Paint();
		linePaint.setStrokeWidth(1f);
		linePaint.setColor(0xff43c4ff);
		
		dragDrawable = getResources().getDrawable(R.drawable.bg_drag_l_r);
		dragButtonSize = (int) getResources().getDimension(R.dimen.dp_30);;
		
		// lineX and lineHeight are still 0 here, so these bounds start above the top edge until
		// draw recomputes them on every frame.
		dragBounds = new Rect((int)(lineX - dragButtonSize / 2), (int)lineHeight - dragButtonSize, (int)(lineX + dragButtonSize / 2), (int)lineHeight);
		dragDrawable.setBounds(dragBounds);
		
	}

	public SeekView(Context context) {
		super(context);
		initView();
	}

	public SeekView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public SeekView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	/**
	 * Shifts the line by offset pixels, clamps it to [0, viewWidth] and derives progress; e.g.
	 * width 400, lineX 380 and offset 50 give 430, which is clamped to 400, so progress is 1.0.
	 */
	public void doMove(int offset){
		
		lineX += offset;
		
		if(lineX < 0){
			lineX = 0;
		}
		
		if(lineX > viewWidth){
			lineX = viewWidth;
		}
		
		progress = lineX / (float)viewWidth;
		
		invalidate();
	}
	
	public void draw(Canvas canvas){
		
		canvas.drawLine(lineX, 0, lineX, lineHeight, linePaint);
		
		dragBounds.left = (int)(lineX - dragButtonSize / 2);
		dragBounds.right = (int)(lineX + dragButtonSize / 2);
		dragBounds.top = (int)lineHeight - dragButtonSize;
		dragBounds.bottom = (int)lineHeight;
		
		dragDrawable.setBounds(dragBounds);
		dragDrawable.draw(canvas);
		
		super.draw(canvas);
	}
	
	public float getProgress(){
		return progress;
	}
	
	/**
	 * scrollBy with the negated offset draws the content offset pixels further right, and
	 * scrollOffset keeps the running total so readyToMove can map touches back.
	 */
	public void moveByX(float offset){
		scrollOffset += offset;
		scrollBy(-(int)offset, 0);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Only the first layout records the size, so later layout passes cannot overwrite a width
		// set through setViewWidth.
		if(firstLayout){
			viewWidth = getWidth();
			viewHeight = getHeight();
			
			lineHeight = viewHeight;
			
			firstLayout = false;
		}
		super.onLayout(changed, l, t, r, b);
	}
	
	/**
	 * 触摸点是否落在拖拽按钮区域内
	 * @param moveEvent
	 * @return
	 */
	public boolean readyToMove(MotionEvent moveEvent){
		// Subtracting scrollOffset puts the touch in drawing coordinates; e.g. after moveByX(20),
		// a touch at x 120 is tested against the handle at 100.
		return dragBounds.contains((int)moveEvent.getX() - scrollOffset, (int)moveEvent.getY());
	}
	
	public void setLineHeight(int lineHeight){
		this.lineHeight = lineHeight;
		invalidate();
	}
	
	public void setViewWidth(float width){
		layoutParams = this.getLayoutParams();
		layoutParams.width = (int)width;
		
		viewWidth = (int)width;
		// Rebuilds the line from the stored progress; e.g. progress 0.25 on a new width of 600
		// puts the line at 150.
		lineX = viewWidth * progress;
		
		this.setLayoutParams(layoutParams);
		invalidate();
		
	}
	
	public void updateProgress(float progress){
		lineX = viewWidth * progress;
		this.progress = progress;
		invalidate();
	}
}
