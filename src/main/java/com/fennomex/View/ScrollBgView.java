/*
 * Tiles drawables across the view in columns imageWidth pixels wide: the list's drawables in
 * order, then the last one repeated to the right edge, or one colour drawable in every column when
 * no list is set. Width and height come from the constructor and are refreshed on each layout.
 */
package com.fennomex.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

public class ScrollBgView extends View {
	
	private List<Drawable> imageList = null;
	private Drawable segmentDrawable = null;
	private int viewWidth;
	private int viewHeight;

	private int imageWidth;
	
	public ScrollBgView(Context context) {
		super(context);
		init();
	}
	
	public ScrollBgView(Context context, int width, int height) {
		super(context);
		viewWidth = width;
		viewHeight = height;
		init();
	}

	public ScrollBgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ScrollBgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void drawSegments(Canvas canvas) {
		// Columns needed, counting a partial one: 500 px at 120 gives 4 + 1 = 5.
		int count = viewWidth / imageWidth + 1;
		if (imageList != null) {
			int listSize = imageList.size();
			for (int i = 0; i < listSize; i++) {
				segmentDrawable = imageList.get(i);
				int right = (i + 1) * imageWidth;
				if (right > viewWidth) {
					right = viewWidth;
				}
				// Each column starts one pixel after the previous edge, and the last one is
				// clipped to the width.
				segmentDrawable.setBounds(i * imageWidth + 1, 0, right,
						viewHeight);
				
				segmentDrawable.draw(canvas);
			}
			
			// Fill the remaining width with the last drawable
			for (int i = listSize; i < count; i++) {
				int right = (i + 1) * imageWidth;
				if (right > viewWidth) {
					right = viewWidth;
				}
				// The same drawable object is given new bounds and drawn for each column, so each
				// draw uses the bounds set just before it.
				segmentDrawable.setBounds(i * imageWidth + 1, 0, right,
						viewHeight);
				segmentDrawable.draw(canvas);
			}
		} else {
			for (int i = 0; i < count; i++) {
				int right = (i + 1) * imageWidth;
				if (right > viewWidth) {
					right = viewWidth;
				}
				segmentDrawable.setBounds(i * imageWidth + 1, 0, right,
						viewHeight);
				segmentDrawable.draw(canvas);
			}
		}
	}
	
	public void ScrollBy() {
		
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		drawSegments(canvas);
	}
	
	public void init() {
		imageWidth = 120;
		segmentDrawable = new ColorDrawable(0xff55ff00);
		
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Layout replaces any size passed to the constructor.
		viewWidth = getWidth();
		viewHeight = getHeight();
		super.onLayout(changed, left, top, right, bottom);
	}

	public void setImageList(List<Drawable> imgList) {
		imageList = imgList;
		invalidate();
	}

	/**
	 * The width must be positive, since drawSegments divides the view width by it.
	 */
	public void setImageWidth(int width) {
		imageWidth = width;
		invalidate();
	}
}
