/*
 * Draws a strip of image segments, each imageWidth pixels wide, under the DoubleSeekBar drawing,
 * with an optional thin cursor on top. Images come from setImageList, and the last one is tiled
 * until the view width is covered; with no list, a progress drawable or black segments are drawn
 * instead. onLayout derives the segment width from the height at 16:9 and resets the cursor, and
 * updateProgress moves the cursor along the track between the start and end buttons. A
 * ShouldReloadListener is called from drawing when the list covers too few segments for the width.
 */
package com.fennomex.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.cyvetec.xpro.R;

import java.util.List;

public class ImageListSeekBar extends DoubleSeekBar {

	/**
	 * Segment width used when none can be derived, as when the height is under 9 pixels and height
	 * / 9 * 16 comes out as zero.
	 */
	public static final int DEFAULT_IMAGE_WIDTH = 100;

	/**
	 * Called during drawing whenever the width holds at least two more whole segments than the
	 * image list supplies.
	 */
	public interface ShouldReloadListener {
		void onShouldReload();
	}

	private int imageWidth;
	private Drawable segmentDrawable;
	private Drawable progressDrawable;
	/**
	 * Cursor drawn over everything else, only while enableSeekBar(true) is in effect; onLayout and
	 * updateProgress set its bounds.
	 */
	private Drawable cursorDrawable = null;

	/**
	 * Shared bounds of the cursor; null until the first layout, so updateProgress does nothing
	 * before then.
	 */
	private Rect cursorRect = null;

	private List<Drawable> imageList;
	private boolean drawBoundsEnabled;
	private boolean seekBarEnabled = false;

	private ViewGroup.LayoutParams layoutParams2 = null;
	private ShouldReloadListener reloadListener = null;
	
	public ImageListSeekBar(Context context) {
		super(context);
		init();
	}

	public ImageListSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ImageListSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void drawSeekBar(Canvas canvas) {
		cursorDrawable.draw(canvas);
	}

	private void drawBackground(Canvas canvas) {
		mPaint.setColor(Color.WHITE);
		canvas.drawRect(0, 0, mViewWidth, mViewHeight, mPaint);
	}

	private void drawImages(Canvas canvas) {
		// Whole segments that fit the width, e.g. 1000 px at 100 px gives 10.
		int count = mViewWidth / imageWidth;
		if (imageList != null) {
			int listSize = imageList.size();
			for (int i = 0; i < listSize; i++) {
				// segmentDrawable is left pointing at the last image, so the loop below keeps
				// tiling that one.
				segmentDrawable = imageList.get(i);
				int right = (i + 1) * imageWidth;
				if (right > mViewWidth) {
					right = mViewWidth;
				}
				// Each segment starts one pixel after the previous right edge, and its right edge
				// is clipped to the view width.
				segmentDrawable.setBounds(i * imageWidth + 1, 0, right,
						mViewHeight);

				segmentDrawable.draw(canvas);
			}

			// Repeat the last drawable until the whole width is covered
			while (segmentDrawable.getBounds().right < mViewWidth) {
				// Each pass moves the bounds one segment further right from the previous bounds;
				// with width 1000, segments of 100 and 3 images, the third image is drawn again at
				// 301 to 400 and so on up to 901 to 1000.
				segmentDrawable.setBounds(
						segmentDrawable.getBounds().right + 1, 0,
						segmentDrawable.getBounds().right + imageWidth,
						mViewHeight);
				segmentDrawable.draw(canvas);
			}

			// With count 10, a list of 8 or fewer triggers the listener (10 − 8 = 2 > 1), while 9
			// does not.
			if (count - listSize > 1 && reloadListener != null) {
				reloadListener.onShouldReload();
			}
		} else {
			segmentDrawable = new ColorDrawable(Color.BLACK);
			// In seek-bar mode the empty strip is one progress drawable stretched over the whole
			// view; otherwise count + 1 black segments cover the width, including the partial last
			// one.
			if (getCurrentSeekModel() == SEEK_MODEL_SEEK_BAR) {
				progressDrawable = getContext().getResources().getDrawable(
					R.drawable.tprogress_horizontal3);
				progressDrawable.setBounds(0, 0, mViewWidth, mViewHeight);
				progressDrawable.draw(canvas);

			} else {
				for (int i = 0; i < count + 1; i++) {

					int right = (i + 1) * imageWidth;
					if (right > mViewWidth) {
						right = mViewWidth;
					}
					segmentDrawable.setBounds(i * imageWidth + 1, 0, right,
							mViewHeight);
					segmentDrawable.draw(canvas);
				}

			}
		}
	}

	@Override
	public void draw(Canvas canvas) {

		// Layers in order: segments, then the optional white fill that hides them, then the
		// superclass drawing, then the cursor on top.
		drawImages(canvas);

		if (drawBoundsEnabled) {
			drawBackground(canvas);
		}

		super.draw(canvas);

		if (seekBarEnabled) {
			drawSeekBar(canvas);
		}
	}

	public void enableSeekBar(boolean enable) {
		this.seekBarEnabled = enable;
	}

	public void enabledDrawBounder(boolean enable) {
		drawBoundsEnabled = enable;
	}

	/**
	 * Reports the default while the stored width is zero, which setImageWidth(0) can leave.
	 */
	public int getImageWidth() {
		return imageWidth == 0 ? DEFAULT_IMAGE_WIDTH
				: imageWidth;
	}

	/**
	 * Runs from every constructor: sets seek model 2 with expanding and moving off, and sets the
	 * defaults that onLayout and drawing later replace.
	 */
	public void init() {
		setSeekModel(2);
		setExpendEnabled(false);
		setMoveEnabled(false);
		imageWidth = DEFAULT_IMAGE_WIDTH;
		segmentDrawable = new ColorDrawable(Color.WHITE);
		cursorDrawable = new ColorDrawable(0x67F5F507);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Division comes first, so a height of 90 gives 160, and 95 also gives 160 because 95 / 9
		// truncates to 10.
		imageWidth = getHeight() / 9 * 16;

		if (imageWidth == 0) {
			imageWidth = DEFAULT_IMAGE_WIDTH;
		}
		// A fresh one-pixel cursor at the left edge on each layout, built from mViewHeight before
		// super.onLayout runs.
		cursorRect = new Rect(0, 0, 1, mViewHeight);
		cursorDrawable.setBounds(cursorRect);
		super.onLayout(changed, left, top, right, bottom);
	}

	public void setImageList(List<Drawable> imgList) {
		imageList = imgList;
		invalidate();
	}

	/**
	 * Does not redraw, and the next onLayout overwrites the value with the height-derived width.
	 */
	public void setImageWidth(int width) {
		imageWidth = width;
	}
	
	public void setShouldReloadListener(ShouldReloadListener l) {
		reloadListener = l ;
	}

	public void setWidth(float width) {
		// getLayoutParams must return params here, so the view needs to be in a parent or have
		// params set.
		layoutParams2 = getLayoutParams();
		layoutParams2.width = (int) (width);
		setLayoutParams(layoutParams2);
		invalidate();
	}

	@Override
	public void updateProgress(float percent) {
		if (cursorRect != null) {
			// x = start button right + percent × (endPercent − startPercent) × track width; with
			// right 50, range 0.2 to 0.8, width 1000, buttons 50 each and percent 0.5: 50 + 0.5 ×
			// 0.6 × 900 = 320.
			int x = (int) (startButtonRect.right + percent
					* (endPercent - startPercent)
					* (mViewWidth - startButtonWidth - endButtonWidth));

			// Within 1% of either end the cursor is moved to x = −100, off the left edge, so it is
			// not seen.
			if (percent < 0.01 || percent > 0.99) {
				x = -100;
			}
			// Four pixels wide, centred on x.
			cursorRect.left = x - 2;
			cursorRect.right = x + 2;
			cursorRect.bottom = mViewHeight;
			cursorDrawable.setBounds(cursorRect);
			invalidate();
		}
	}
	
	public void updateView() {
		invalidate();
	}
}
