/*
 * Draws a horizontal strip of image tiles with two drag handles that mark a start and an end
 * fraction, and shades the area outside the selection, with drawing and dragging chosen by
 * seekModel. onLayout sets the track width as the view width minus both handle widths, and on the
 * first layout fixes minWidth and five times that as maxWidth. ACTION_DOWN picks a touch mode, and
 * each ACTION_MOVE then scrolls, drags a handle or pinch-zooms, updating startPercentage,
 * endPercentage or scrollOffset before calling invalidate. The overridden invalidate always
 * rebuilds the handle rectangles from the two fractions, so the fractions are the state that lasts
 * between events.
 */
package com.fennomex.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;

import com.cyvetec.xpro.R;

import java.util.ArrayList;
import java.util.List;

public class ExpendDoubleSeekBar extends View {

	/**
	 * These values choose both what draw paints and which drag routine a handle move uses;
	 * NORMAL_AUDIO paints nothing beyond the base view and ignores handle moves.
	 */
	public static final int SEEK_MODEL_NORMAL_AUDIO = 1;
	public static final int SEEK_MODEL_NORMAL_VIDEO = 2;
	public static final int SEEK_MODEL_TOUCH_SEE_ALL_VIDEO = 3;
	public static final int SEEK_MODEL_NORMAL_IMAGE = 4;
	public static final int SEEK_MODEL_TOUCH_SHOW_ALL = 5;

	public static final int SEEK_BG_MODEL_IMAGE_LIST = 1;
	public static final int SEEK_BG_MODEL_VOICE = 2;
	public static final int SEEK_BG_MODEL_JUST_IMAGE = 3;
	public static final int SEEK_BG_MODEL_JUST_TEXT = 4;

	private static final int TOUCH_MODE_NONE = 0;
	private static final int TOUCH_MODE_SCROLL_AND_ZOOM = 1;
	private static final int TOUCH_MODE_LEFT_DRAG = 2;
	private static final int TOUCH_MODE_RIGHT_DRAG = 3;
	private static final int TOUCH_MODE_PINCH_ZOOM = 4;

	private VelocityTracker velocityTracker = null;

	private int touchMode;
	/**
	 * Last position of the first pointer; each move measures dx from it, and pinch zoom pairs it
	 * with secondTouchPoint to measure finger spread.
	 */
	private Point lastTouchPoint;
	private Point secondTouchPoint;

	/**
	 * Total content scroll, which scrollContent keeps between minWidth - width and 0, so it is
	 * never positive; hit tests subtract it to turn screen x into content x.
	 */
	private int scrollOffset;

	private int height;
	/**
	 * width is the track width without the handles; segment drags switch it between maxWidth while
	 * dragging and minWidth after endDrag, so every position derived from a fraction depends on
	 * the current value.
	 */
	private int width;

	private boolean scrollEnabled;
	private boolean zoomEnabled;
	private boolean leftButtonEnabled;
	private boolean rightButtonEnabled;

	private int maxWidth;
	private int minWidth;

	private int segmentCount;
	private int limitImageBgWidth;

	/**
	 * Fractions of width; the setters accept any double, and updateRects clamps the pixel
	 * positions rather than the fractions.
	 */
	private double startPercentage;
	private double endPercentage = 1.0;

	private int leftPosition;
	private int rightPosition;

	private int leftButtonWidth;
	private int rightButtonWidth;

	private int seekModel = SEEK_MODEL_TOUCH_SHOW_ALL;

	/**
	 * Only the first onLayout sets minWidth and maxWidth; later layouts, such as those caused by
	 * pinch zoom, keep them.
	 */
	private boolean firstLayout;

	private Drawable tileDrawable = null;
	private Drawable leftDragBackground = null;
	private Drawable rightDragBackground = null;
	private Drawable leftMask = null;
	private Drawable rightMask = null;
	private List<Drawable> imageList = null;

	private List<List<Drawable>> drawableLists = null; // set drawables list

	// others
	private Rect tempRect = null;
	/**
	 * Used both for drawing and for ACTION_DOWN hit tests; drawRightButton rewrites rightRect
	 * while drawing.
	 */
	private Rect leftRect = null;
	private Rect rightRect = null;
	private ViewGroup.LayoutParams layoutParams = null;
	private Paint paint = null;

	private OnChangeListener onChangeListener = null;
	private OnTouchDragButtonListener onTouchDragButtonListener = null;

	public ExpendDoubleSeekBar(Context context) {
		super(context);
		init();
	}

	public ExpendDoubleSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ExpendDoubleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		lastTouchPoint = new Point();
		secondTouchPoint = new Point();
		scrollOffset = 0;
		firstLayout = true;

		limitImageBgWidth = 120;

		// Default tile, used when no image list is set; drawTiles later overwrites this field with
		// the images it draws.
		tileDrawable = new ColorDrawable(0xFFFF0033);
		leftDragBackground = this.getContext().getResources().getDrawable(R.drawable.range_seekbar_left);
		rightDragBackground = this.getContext().getResources().getDrawable(R.drawable.range_seekbar_right);
		leftMask = new ColorDrawable(0x7DCBF54B);
		rightMask = new ColorDrawable(0x7DCBF54B);

		// others
		leftRect = new Rect();
		rightRect = new Rect();
		paint = new Paint();

		// default model: SEEK_MODEL_NORMAL_VIDEO
		this.seekModel = SEEK_MODEL_NORMAL_VIDEO;

		// Because seekModel is set to NORMAL_VIDEO just above, only enableAll runs here;
		// setSeekModel later does not change these flags.
		switch (seekModel) {
		case SEEK_MODEL_NORMAL_VIDEO:
			enableAll();
			break;
		case SEEK_MODEL_NORMAL_IMAGE:
			disableAll();
			break;
		case SEEK_MODEL_TOUCH_SEE_ALL_VIDEO:
			enableButtonsOnly();
			break;
		case SEEK_MODEL_TOUCH_SHOW_ALL:
			enableScrollAndZoomOnly();
			break;
		}
	}

	/**
	 * Starts a left-handle drag in TOUCH_SEE_ALL_VIDEO by widening the track and scrolling toward
	 * the start fraction; with minWidth 600, maxWidth 3000 and startPercentage 0.25 it scrolls by
	 * -600.
	 */
	private void beginLeftDrag() {
		// Widening first matters: scrollContent's lower bound is minWidth - width, which would be
		// 0 at the narrow width and would clip the scroll away.
		width = maxWidth;
		System.out.println(startPercentage + "...............");
		scrollContent((int) (-(maxWidth - minWidth) * startPercentage));
		// These positions are replaced when invalidate runs updateRects from the fractions and the
		// widened width.
		leftPosition = (int) (startPercentage * (maxWidth - leftButtonWidth));
		rightPosition = -scrollOffset + (int) (endPercentage * (minWidth - rightButtonWidth - rightButtonWidth));
		if (onTouchDragButtonListener != null) {
			// 0 marks the left handle; beginRightDrag passes 1.
			onTouchDragButtonListener.onDragStart(0);
		}
		invalidate();
	}

	/**
	 * Same for the right handle using the end fraction; with minWidth 600, maxWidth 3000 and
	 * endPercentage 1.0 it scrolls to the bound -2400.
	 */
	private void beginRightDrag() {
		width = maxWidth;
		scrollContent((int) (-(maxWidth - minWidth) * endPercentage));
		System.out.println("mCurrentRightSelectedPercentage=" + endPercentage + ".........");
		leftPosition = (int) (startPercentage * (maxWidth - leftButtonWidth - rightButtonWidth));
		rightPosition = -scrollOffset + (int) (endPercentage * (minWidth - rightButtonWidth - rightButtonWidth));
		if (onTouchDragButtonListener != null) {
			onTouchDragButtonListener.onDragStart(1);
		}
		invalidate();
	}

	/**
	 * Moves the left handle by the finger delta, keeping it between 0 and the right handle minus
	 * both handle widths; for width 600, start 0.1 and dx 30, left goes from 60 to 90 and
	 * startPercentage becomes 0.15.
	 */
	private void dragLeftPercentage(MotionEvent event) {
		rightPosition = (int) (endPercentage * (width));
		leftPosition = (int) (startPercentage * (width));
		int x = (int) event.getX();
		int y = (int) event.getY();
		int dx = x - lastTouchPoint.x;
		// An int is below 1 in magnitude only when it is 0, so a move at truncated x 0 is dropped
		// and lastTouchPoint is not updated.
		if (Math.abs(x) < 1) {
			return;
		}
		leftPosition = dx + leftPosition;
		if (leftPosition < 0) {
			leftPosition = 0;
		} else if (leftPosition > rightPosition - leftButtonWidth - rightButtonWidth) {
			leftPosition = rightPosition - leftButtonWidth - rightButtonWidth;
		}
		leftRect.left = leftPosition;
		leftRect.right = (leftPosition + leftButtonWidth);
		// Resetting the baseline makes the next dx incremental rather than measured from
		// ACTION_DOWN.
		lastTouchPoint.set(x, y);
		startPercentage = (float) leftPosition / width;
		if (onChangeListener != null) {
			onChangeListener.onPercentageChanged(startPercentage, endPercentage);
		}
		invalidate();
	}

	/**
	 * Mirror of dragLeftPercentage; rightPosition stays between the left handle plus both handle
	 * widths and width, so endPercentage can reach exactly 1.0.
	 */
	private void dragRightPercentage(MotionEvent event) {
		rightPosition = (int) (endPercentage * (width));
		leftPosition = (int) (startPercentage * (width));
		int x = (int) event.getX();
		int y = (int) event.getY();
		int dx = x - lastTouchPoint.x;
		if (Math.abs(x) < 1) {
			return;
		}
		rightPosition = dx + rightPosition;
		if (rightPosition > width) {
			rightPosition = width;
		} else if (rightPosition < leftPosition + rightButtonWidth + leftButtonWidth) {
			rightPosition = leftPosition + rightButtonWidth + leftButtonWidth;
		}
		rightRect.left = rightPosition;
		rightRect.right = (rightPosition + rightButtonWidth);
		lastTouchPoint.set(x, y);
		endPercentage = (float) rightPosition / width;
		if (onChangeListener != null) {
			onChangeListener.onPercentageChanged(startPercentage, endPercentage);
		}
		invalidate();
		return;
	}

	/**
	 * In TOUCH_SEE_ALL_VIDEO the finger delta scrolls the widened track five times as fast, and
	 * the handle position is rebuilt from the start fraction over minWidth minus both handles,
	 * shifted by the scroll.
	 */
	private void dragLeftSegment(MotionEvent event) {
		width = maxWidth;
		rightPosition = (int) (endPercentage * (width));
		leftPosition = (int) (startPercentage * (width));
		int x = (int) event.getX();
		int y = (int) event.getY();
		int dx = x - lastTouchPoint.x;
		if (Math.abs(x) < 1) {
			return;
		} else {
			// A 10-pixel move to the right changes scrollOffset by -50 before clamping.
			scrollContent(-5 * dx);
			leftPosition = (int) (startPercentage * (minWidth - rightButtonWidth - leftButtonWidth));
			// scrollOffset is never positive, so subtracting it moves the handle right by the
			// scrolled amount.
			leftPosition = -scrollOffset + leftPosition;
			System.out.println("mCurrentLeftProgress=" + leftPosition);
			if (leftPosition < 0) {
				leftPosition = 0;
			} else if (leftPosition > rightPosition - rightButtonWidth - leftButtonWidth) {
				leftPosition = rightPosition - rightButtonWidth - leftButtonWidth;
			}
			leftRect.left = leftPosition;
			leftRect.right = leftPosition + leftButtonWidth;
			lastTouchPoint.set(x, y);
			// This divides by width, which already excludes both buttons, as dragLeftPercentage
			// does.
			startPercentage = (double) leftPosition / width;
			System.out.println(startPercentage + "...............");
			if (onChangeListener != null) {
				onChangeListener.onPercentageChanged(startPercentage, endPercentage);
			}
			invalidate();
		}
	}

	/**
	 * Relies on beginRightDrag having set width to maxWidth, since this method does not set width
	 * itself.
	 */
	private void dragRightSegment(MotionEvent event) {
		rightPosition = (int) (endPercentage * (width - leftButtonWidth));
		leftPosition = (int) (startPercentage * (width));
		int x = (int) event.getX();

		int y = (int) event.getY();
		int dx = x - lastTouchPoint.x;
		if (Math.abs(x) < 1) {
			return;
		} else {
			scrollContent(-5 * dx);
			// With scrollOffset -500, endPercentage 0.8, minWidth 600 and 30-pixel handles, this
			// gives 500 + 432 = 932 before clamping.
			rightPosition = -scrollOffset + (int) (endPercentage * (minWidth - rightButtonWidth - leftButtonWidth));
			System.out.println("totalmovex=" + scrollOffset + "      "
					+ (int) (endPercentage * (minWidth - rightButtonWidth - leftButtonWidth)));
			System.out.println("mCurrentRightProgress=" + rightPosition);
			if (rightPosition > width) {
				rightPosition = width;
			} else if (rightPosition < leftPosition + rightButtonWidth + leftButtonWidth) {
				rightPosition = leftPosition + rightButtonWidth + leftButtonWidth;
			}
			rightRect.left = rightPosition;
			rightRect.right = rightPosition + rightButtonWidth;

			lastTouchPoint.set(x, y);
			endPercentage = (double) rightPosition / width;
			// Clamp to 1, since rightPosition may reach width.
			if (endPercentage > 1) {
				endPercentage = 1;
			}
			System.out.println(endPercentage + ".............");
			if (onChangeListener != null) {
				onChangeListener.onPercentageChanged(startPercentage, endPercentage);
			}
			invalidate();
		}
	}

	/**
	 * Each mask is drawn only if its handle is enabled, and covers the track from its outer edge
	 * to the handle's outer edge.
	 */
	private void drawMasks(Canvas canvas) {
		if (leftButtonEnabled) {
			leftMask.setBounds(0, 0, leftRect.left, height);
			leftMask.draw(canvas);
		}
		if (rightButtonEnabled) {
			rightMask.setBounds(rightRect.right, 0, width, height);
			rightMask.draw(canvas);
		}
	}

	/**
	 * Runs on every invalidate and keeps at least both handle widths between the handles, clamping
	 * the right one first; for width 600, handles 30, start 0.5 and end 0.55, right 330 becomes
	 * 360 and left stays at 300.
	 */
	private void updateRects() {
		rightPosition = (int) (endPercentage * (width));
		leftPosition = (int) (startPercentage * (width));
		if (rightPosition > width) {
			rightPosition = width;
		} else if (rightPosition < leftPosition + rightButtonWidth + leftButtonWidth) {
			rightPosition = leftPosition + rightButtonWidth + leftButtonWidth;
		}
		rightRect.left = rightPosition;
		rightRect.right = (rightPosition + rightButtonWidth);
		if (leftPosition < 0) {
			leftPosition = 0;
		} else if (leftPosition > rightPosition - leftButtonWidth - rightButtonWidth) {
			leftPosition = rightPosition - leftButtonWidth - rightButtonWidth;
		}
		leftRect.left = leftPosition;
		leftRect.right = leftPosition + leftButtonWidth;
		return;
	}

	/**
	 * Uses width / limitImageBgWidth + 1 slots; slot i spans i*120+1 to (i+1)*120, cut at width,
	 * so width 650 gives six slots with the last spanning 601 to 650.
	 */
	private void drawTiles(Canvas canvas) {
		int diff = 0;
		diff = width / limitImageBgWidth + 1;
		if (imageList != null) {
			int imageSize = imageList.size();
			for (int i = 0; i < imageSize; i++) {
				// Because this assigns the field, later slots and later draws reuse the last image
				// drawn here.
				tileDrawable = imageList.get(i);
				int temp = ((i + 1) * limitImageBgWidth);// 绘制图片的右边界
				if (temp > width) {// 如果音频的长度不足够覆盖所有的图片则剪切图片
					temp = width;
				}
				tileDrawable.setBounds(i * limitImageBgWidth + 1, 0, temp, height);
				tileDrawable.draw(canvas);
			}
			// Extra slots repeat the last image from the loop above; with an empty list the field
			// keeps whatever drawable it already held.
			for (int i = imageSize; i < diff; i++) {
				int temp = ((i + 1) * limitImageBgWidth);
				if (temp > width) {
					temp = width;
				}
				tileDrawable.setBounds(i * limitImageBgWidth + 1, 0, temp, height);
				tileDrawable.draw(canvas);// 如果剪切后剩余的区域
			}
		} else {
			for (int i = 0; i < diff; i++) {
				int temp = ((i + 1) * limitImageBgWidth);
				if (temp > width) {
					temp = width;
				}
				tileDrawable.setBounds(i * limitImageBgWidth + 1, 0, temp, height);
				tileDrawable.draw(canvas);
			}

		}
	}

	/**
	 * After a white 2-pixel border, each non-null sublist is tiled like drawTiles; every sublist
	 * starts at slot 0 with the same bounds, so later ones paint over earlier ones.
	 */
	private void drawSegmentGrid(Canvas canvas) {
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(2);
		paint.setAntiAlias(true);
		canvas.drawLine(0, 0, width, 0, paint);
		canvas.drawLine(0, height, width, height, paint);
		canvas.drawLine(0, 0, 0, height, paint);
		canvas.drawLine(width, 0, width, height, paint);
		if (drawableLists != null) {
			for (List<Drawable> sublist : drawableLists) {
				int diff = 0;
				diff = width / limitImageBgWidth + 1;
				if (sublist != null) {
					int imageSize = sublist.size();
					for (int i = 0; i < imageSize; i++) {
						tileDrawable = sublist.get(i);
						int temp = ((i + 1) * limitImageBgWidth);// 绘制图片的右边界
						if (temp > width) {// 如果音频的长度不足够覆盖所有的图片则剪切图片
							temp = width;
						}
						tileDrawable.setBounds(i * limitImageBgWidth + 1, 0, temp, height);
						tileDrawable.draw(canvas);
					}
					for (int i = imageSize; i < diff; i++) {
						int temp = ((i + 1) * limitImageBgWidth);
						if (temp > width) {
							temp = width;
						}
						tileDrawable.setBounds(i * limitImageBgWidth + 1, 0, temp, height);
						tileDrawable.draw(canvas);// 如果剪切后剩余的区域
					}
				}
			}

		}
	}

	private void drawTilesOnly(Canvas canvas) {
		drawTiles(canvas);
	}

	private void drawLeftButton(Canvas canvas) {
		if ((!leftButtonEnabled) || (leftDragBackground == null) || leftRect == null) {
			return;
		}
		leftDragBackground.setBounds(leftRect);
		leftDragBackground.draw(canvas);
		return;
	}

	private void drawRightButton(Canvas canvas) {
		if ((!rightButtonEnabled) || (rightDragBackground == null) || rightRect == null) {
			return;
		}
		// Puts the right edge at endPercentage * width, whereas updateRects puts the left edge
		// there; later ACTION_DOWN hit tests use this result.
		rightRect.set((int) (endPercentage * width) - rightButtonWidth, 0, (int) (endPercentage * width), height);
		// An overlapping right handle is placed flush against the left handle's right edge.
		if (rightRect.left <= leftRect.right) {
			rightRect.left = leftRect.right;
			rightRect.right = rightRect.left + rightButtonWidth;
		}
		rightDragBackground.setBounds(rightRect);
		rightDragBackground.draw(canvas);
		return;
	}

	/**
	 * The masks are drawn last, after the tiles and both handles.
	 */
	private void drawAll(Canvas canvas) {
		drawTiles(canvas);
		drawLeftButton(canvas);
		drawRightButton(canvas);
		drawMasks(canvas);
	}

	private void disableAll() {
		rightButtonEnabled = false;
		leftButtonEnabled = false;
		zoomEnabled = false;
		scrollEnabled = false;
	}

	private void enableAll() {
		leftButtonEnabled = true;
		rightButtonEnabled = true;
		zoomEnabled = true;
		scrollEnabled = true;
	}

	private void enableScrollAndZoomOnly() {
		rightButtonEnabled = false;
		leftButtonEnabled = false;
		zoomEnabled = true;
		scrollEnabled = true;
	}

	private void enableButtonsOnly() {
		zoomEnabled = false;
		scrollEnabled = false;
		leftButtonEnabled = true;
		rightButtonEnabled = true;
	}

	/**
	 * After scrolling back, width returns to minWidth so the fractions map onto the narrow track
	 * again; onDragEnd always gets -1 here.
	 */
	private void endDrag() {
		// Passing the negated offset brings scrollOffset to 0 and undoes the applied scrollBy.
		scrollContent(-scrollOffset);// back to normal
		width = minWidth;
		rightPosition = (int) (endPercentage * minWidth);
		leftPosition = (int) (startPercentage * minWidth);
		System.out.println(startPercentage + "    " + endPercentage);
		if (onTouchDragButtonListener != null) {
			onTouchDragButtonListener.onDragEnd(-1);
		}
		invalidate();
	}

	/**
	 * The view resizes itself: the change in horizontal finger distance is added to the layout
	 * width, which stays between minWidth and maxWidth plus both handle widths.
	 */
	private void pinchZoom(MotionEvent event) {
		if (event.getPointerCount() < 2) {
			return;
		}
		layoutParams = getLayoutParams();
		int x0 = (int) event.getX(0);
		int y0 = (int) event.getY(0);
		int x1 = (int) event.getX(1);
		int y1 = (int) event.getY(1);
		// For example, fingers now 200 apart that were 160 apart give delta 40; a layout width of
		// 660 becomes 700.
		int delta = Math.abs(x1 - x0) - Math.abs(lastTouchPoint.x - secondTouchPoint.x);
		if (delta + layoutParams.width <= minWidth + rightButtonWidth + leftButtonWidth) {
			delta = minWidth + rightButtonWidth + leftButtonWidth - layoutParams.width;
		}
		if (delta + layoutParams.width >= maxWidth + rightButtonWidth + leftButtonWidth) {
			delta = maxWidth + rightButtonWidth + leftButtonWidth - layoutParams.width;
		}
		if (scrollOffset < minWidth - width) {
			scrollContent(delta);
		}
		// setLayoutParams requests a layout in which onLayout recomputes width but keeps minWidth
		// and maxWidth, since firstLayout is false.
		layoutParams.width += delta;
		setLayoutParams(layoutParams);
		lastTouchPoint.set(x0, y0);
		secondTouchPoint.set(x1, y1);

		rightPosition = (int) (endPercentage * (width));
		leftPosition = (int) (startPercentage * (width));
		leftRect.left = leftPosition;
		leftRect.right = (leftPosition + leftButtonWidth);

		// This sets the right edge at rightPosition, but the invalidate below runs updateRects,
		// which moves the left edge there.
		rightRect.right = rightPosition;
		rightRect.left = (rightPosition - rightButtonWidth);

		if (onChangeListener != null) {
			onChangeListener.onWidthChanged(width);
		}
		invalidate();
	}

	/**
	 * Dragging right moves scrollOffset toward 0; dragging left moves it toward minWidth - width.
	 */
	private void scrollByTouch(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		int dx = x - lastTouchPoint.x;
		scrollContent(dx);// after this,the widget will be scrolled
		lastTouchPoint.set(x, y);
		invalidate();
	}

	// scrolls the content, keeping the total offset between (minWidth - width) and 0
	private void scrollContent(int offset) {
		// With minWidth 600 and width 3000, offsets run from -2400 to 0; at -2300, an offset of
		// -200 is cut to -100.
		if (scrollOffset + offset > 0) {
			offset = 0 - scrollOffset;
		} else if (scrollOffset + offset < minWidth - width) {
			offset = minWidth - width - scrollOffset;
		}

		scrollOffset += offset;

		// scrollBy takes the opposite sign, so scrollX ends up as -scrollOffset.
		scrollBy(-offset, 0);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		switch (seekModel) {
		case SEEK_MODEL_NORMAL_AUDIO:
			break;
		case SEEK_MODEL_NORMAL_VIDEO:
			drawAll(canvas);
			break;
		case SEEK_MODEL_TOUCH_SEE_ALL_VIDEO:
			drawAll(canvas);
			break;
		case SEEK_MODEL_NORMAL_IMAGE:
			drawTilesOnly(canvas);
			break;
		case SEEK_MODEL_TOUCH_SHOW_ALL:
			drawSegmentGrid(canvas);
			break;
		}
	}

	public int getLimtImageBgWidth() {
		return limitImageBgWidth;
	}

	public int getMaxWidth() {
		return maxWidth;
	}

	public int getMinWidth() {
		return minWidth;
	}

	@Override
	public void invalidate() {
		updateRects();
		super.invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// get height and width
		height = getHeight();
		width = getWidth();
		// These minimums apply before the handles are subtracted, so the smallest track width is
		// 100 minus both handle widths.
		if (width < 100) {
			width = 100;
		}
		if (height < 10) {
			height = 10;
		}
		// Handle widths come from the drawables' minimum widths, so replacing a handle drawable
		// changes the geometry only at the next layout.
		leftButtonWidth = leftDragBackground.getMinimumWidth();
		rightButtonWidth = rightDragBackground.getMinimumWidth();
		width = width - leftButtonWidth - rightButtonWidth;
		rightPosition = width;
		if (firstLayout) {
			minWidth = width;
			// For a 660-pixel view with 30-pixel handles, minWidth is 600 and maxWidth is 3000.
			maxWidth = 5 * minWidth;
		}
		leftRect.set(leftPosition, 0, leftPosition + leftButtonWidth, height);
		rightRect.set(0, 0, leftPosition, height);
		rightRect.set(rightPosition - rightButtonWidth, 0, rightPosition, height);
		segmentCount = maxWidth / limitImageBgWidth + 1;
		firstLayout = false;
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// getAction is not masked, so the POINTER_2 cases match only events for the pointer at
		// index 1.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchPoint.set((int) event.getX(), (int) event.getY());

			// If scrolling is disabled and no handle is hit, touchMode keeps its previous value,
			// which ACTION_UP leaves as NONE.
			if (scrollEnabled) {
				touchMode = TOUCH_MODE_SCROLL_AND_ZOOM;
			}
			// calculate whether position is left
			if (leftRect.contains(lastTouchPoint.x - scrollOffset, lastTouchPoint.y)) {
				if (leftButtonEnabled) {
					touchMode = TOUCH_MODE_LEFT_DRAG;
					if (seekModel == SEEK_MODEL_TOUCH_SEE_ALL_VIDEO) {
						beginLeftDrag();
					}
				}
			} else if (rightRect.contains(lastTouchPoint.x - scrollOffset, lastTouchPoint.y)) {
				if (rightButtonEnabled) {
					touchMode = TOUCH_MODE_RIGHT_DRAG;
					if (seekModel == SEEK_MODEL_TOUCH_SEE_ALL_VIDEO) {
						beginRightDrag();
					}
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_2_DOWN:
			secondTouchPoint.set((int) event.getX(1), (int) event.getY(1));
			if (zoomEnabled) {
				touchMode = TOUCH_MODE_PINCH_ZOOM;
			}
			break;
		case MotionEvent.ACTION_POINTER_2_UP:
			touchMode = TOUCH_MODE_NONE;
			break;
		case MotionEvent.ACTION_UP:
			// This runs on every ACTION_UP in this mode, whether or not a handle was being
			// dragged.
			if (seekModel == SEEK_MODEL_TOUCH_SEE_ALL_VIDEO) {
				endDrag();
			}
			if (onChangeListener != null) {
				onChangeListener.onTouchUp();
			}
			touchMode = TOUCH_MODE_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchMode == TOUCH_MODE_SCROLL_AND_ZOOM) {
				scrollByTouch(event);
			} else if (touchMode == TOUCH_MODE_LEFT_DRAG) {
				// Only NORMAL_VIDEO and TOUCH_SEE_ALL_VIDEO move the handles; the other models
				// ignore handle drags.
				switch (seekModel) {
				case SEEK_MODEL_NORMAL_AUDIO:
					break;
				case SEEK_MODEL_NORMAL_VIDEO:
					dragLeftPercentage(event);
					break;
				case SEEK_MODEL_TOUCH_SEE_ALL_VIDEO:
					dragLeftSegment(event);
					break;
				case SEEK_MODEL_NORMAL_IMAGE:
					break;
				case SEEK_MODEL_TOUCH_SHOW_ALL:
					break;
				}
			} else if (touchMode == TOUCH_MODE_RIGHT_DRAG) {
				switch (seekModel) {
				case SEEK_MODEL_NORMAL_AUDIO:
					break;
				case SEEK_MODEL_NORMAL_VIDEO:
					dragRightPercentage(event);
					break;
				case SEEK_MODEL_TOUCH_SEE_ALL_VIDEO:
					dragRightSegment(event);
					break;
				case SEEK_MODEL_NORMAL_IMAGE:
					break;
				case SEEK_MODEL_TOUCH_SHOW_ALL:
					break;
				}
			} else if (touchMode == TOUCH_MODE_PINCH_ZOOM) {
				pinchZoom(event);
			}
		default:
			break;
		}
		return true;
	}

	public void setEndPercentage(double endPercentage) {
		this.endPercentage = endPercentage;
		invalidate();
	}

	/**
	 * Makes minWidth / limitImageBgWidth + 1 copies, which is 6 for minWidth 600, but only one
	 * before the first layout, while minWidth is still 0.
	 */
	public void setImageDrawable(Drawable drawable) {
		List<Drawable> list = new ArrayList<Drawable>();
		int diff = 0;
		diff = minWidth / limitImageBgWidth + 1;
		for (int i = 0; i < diff; ++i) {
			list.add(drawable);
		}
		setImageList(list);// 引用上一个函数
	}

	public void setImageList(List<Drawable> list) {
		imageList = list;
		invalidate();
	}

	public void setLeftDragBackground(Drawable drawable) {
		leftDragBackground = drawable;
		invalidate();
	}

	/**
	 * The enable setters do not call invalidate, so a change appears only at the next redraw.
	 */
	public void setLeftdDragButtonEnabled(boolean enabled) {
		leftButtonEnabled = enabled;
	}

	public void setOnChangeListener(OnChangeListener listener) {
		onChangeListener = listener;
	}

	public void setOnTouchDragButtonListener(OnTouchDragButtonListener listener) {
		onTouchDragButtonListener = listener;
	}

	public void setRightDragBacground(Drawable drawable) {
		rightDragBackground = drawable;
		invalidate();
	}

	public void setRightDragButtonEnabled(boolean enabled) {
		rightButtonEnabled = enabled;
	}

	public void setScrollEnabled(boolean enabled) {
		scrollEnabled = enabled;
	}

	/**
	 * This changes drawing and drag routing only; the enabled flags set in init stay as they are.
	 */
	public void setSeekModel(int model) {
		seekModel = model;
		invalidate();
	}

	public void setSetDrawbaleList(List<List<Drawable>> lists) {
		drawableLists = lists;
		invalidate();
	}

	public void setStartPercentage(double startPercentage) {
		this.startPercentage = startPercentage;
		invalidate();
	}

	public void setZoomEnabled(boolean enabled) {
		zoomEnabled = enabled;
	}

	public void updateView() {
		invalidate();
	}

	/**
	 * onDragStart gets 0 for the left handle and 1 for the right; both calls and onDragEnd happen
	 * only in TOUCH_SEE_ALL_VIDEO.
	 */
	public static abstract interface OnTouchDragButtonListener {
		public abstract void onDragEnd(int value);

		public abstract void onDragStart(int button);
	}

	/**
	 * onPercentageChanged follows every handle move, onTouchUp every ACTION_UP, and onWidthChanged
	 * every pinch step, reporting the width field before the requested layout updates it.
	 */
	public static abstract interface OnChangeListener {
		public abstract void onPercentageChanged(double startPercentage, double endPercentage);

		public abstract void onTouchUp();

		public abstract void onWidthChanged(int width);
	}
}
