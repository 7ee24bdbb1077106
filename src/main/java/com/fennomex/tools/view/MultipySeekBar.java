/*
 * Horizontal seek bar view that draws a track split into weighted segments by dividers, a progress
 * fill and a thumb, and turns touches into a progress value from 0 to max. onTouchEvent feeds each
 * down, move and up position to updateProgressFromTouch, which scales x into progress and hands it
 * to setProgressInternal. That method clamps the value, stores it, invalidates the view and
 * notifies the listener, and onDraw later reads the stored value to place the fill and thumb.
 * startTracking and stopTracking bracket each gesture. When a parent delays pressed state, the
 * drag starts only once the finger moves past the touch slop.
 */
package com.fennomex.tools.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import com.cyvetec.xpro.R;

@SuppressLint("NewApi")
public class MultipySeekBar extends View {

	/**
	 * Added to the progress only when the touch falls inside the padded area; it defaults to 0.
	 */
	float rangeMargin;
	/**
	 * Pixels a move must travel from touchDownX before a deferred press becomes a drag.
	 */
	private int touchSlop;
	private Drawable thumb;
	/**
	 * Track and thumb positions are inset by this so the usable width is the view width minus one
	 * full thumb width.
	 */
	private int thumbHalfWidth;
	/**
	 * Recorded only when ACTION_DOWN is deferred; later moves measure their distance from it.
	 */
	private float touchDownX;
	private int max;
	private int progress;
	/**
	 * True between startTracking and stopTracking.
	 */
	private boolean dragging;
	private boolean progressLocked = false;
	/**
	 * Only has an effect when the layout is RTL, where it makes the touch mapping run from right
	 * to left.
	 */
	boolean invertedTouch = false;
	/**
	 * Separate from View.isEnabled; both must be true for touches to be handled.
	 */
	boolean enabled = true;

	/**
	 * Relative segment widths whose sum is the whole track; for example {1, 3} puts one divider at
	 * a quarter of the track.
	 */
	private float ratios[] = null;
	private Drawable backgroundDrawable = null;
	private Drawable progressDrawable = null;
	private Drawable dividerDrawable = null;
	/**
	 * Each divider ends at its segment boundary and extends this many pixels to the left of it.
	 */
	private int dividerWidth = 5;

	private void initRange(float curX, float curY) {
	}

	private OnSeekBarChangeListener listener = null;

	public MultipySeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDefaults();
	}

	public MultipySeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MultipySeekBar(Context context) {
		this(context, null);
	}

	/**
	 * With width 220 and a 20-pixel thumb the usable width is 200, so progress 50 of 100 gives
	 * offsetX 100 and thumb bounds from 90 to 110 at full height.
	 */
	private void drawThumb(Canvas canvas) {
		if (thumb != null) {
			int width = getWidth() - thumbHalfWidth * 2;
			int offsetX = getProgress() * width / getMax();
			if (offsetX > width) {
				offsetX = width;
			}
			canvas.save();
			thumb.setBounds(offsetX - thumbHalfWidth, 0, offsetX
					+ thumbHalfWidth, getHeight());
			thumb.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * The fraction is taken against the whole width, not the padded width. For example, width 200,
	 * paddingLeft 10 and x 110 give scale 0.5, which is progress 50 when max is 100 and
	 * rangeMargin is 0. Touches beyond either padding edge snap to 0 or 1, and the final int cast
	 * truncates, so 49.9 becomes 49.
	 */
	private void updateProgressFromTouch(MotionEvent event) {
		int width = getWidth();
		final float paddingLeft = getPaddingLeft();
		final float paddingRight = getPaddingRight();

		int curX = (int) event.getX();
		float scale;
		float progress = 0;
		if (isLayoutRtl() && invertedTouch) {
			if (curX > width - paddingRight) {
				scale = 0.0f;
			} else if (curX < paddingLeft) {
				scale = 1.0f;
			} else {
				// The mirrored distance is measured from the right edge, so a touch near the right
				// edge maps near 0.
				scale = (float) (width - curX + paddingLeft) / width;
				progress = rangeMargin;
			}
		} else {
			if (curX < paddingLeft) {
				scale = 0.0f;
			} else if (curX > width - paddingRight) {
				scale = 1.0f;
			} else {
				scale = (float) (curX - paddingLeft) / width;
				progress = rangeMargin;
			}
		}

		progress += scale * getMax();
		int curY = (int) event.getY();
		initRange(curX, curY);
		setProgressInternal((int) progress, true);
	}

	private synchronized void notifyProgressChanged(int progress,
			boolean fromUser) {
		if (listener != null) {
			listener.onProgressChanged(this, progress, fromUser);
		}
	}

	/**
	 * Background and fill share the same left inset and end at the usable right edge and at the
	 * scaled progress respectively. Dividers are laid out from 0 across the same usable width.
	 */
	private void drawTrack(Canvas canvas) {
		canvas.save();
		int left = 0; 
		int right = getWidth() - thumbHalfWidth * 2;
		int progressRight = getProgress() * (right - left) / getMax();
		if(progressRight > right - left)
		{
			progressRight = right - left;
		}
		
		backgroundDrawable.setBounds(left + thumbHalfWidth, 0, right, getHeight());
		backgroundDrawable.draw(canvas);
		progressDrawable.setBounds(left + thumbHalfWidth, 0, progressRight, getHeight());
		progressDrawable.draw(canvas);
		
		// The ratio total is the divisor for every segment share, so the ratios need not add up to
		// 1.
		float ratioAll = 0.0f;
		for (int i = 0; i < ratios.length; i++) {
			ratioAll += ratios[i];
		}
		int span = 0;
		// There is one divider fewer than there are segments. For example, ratios {1, 1, 2} over a
		// right edge of 200 give a total of 4 and spans of 50, so the dividers span 45..50 and
		// then 95..100. The last segment gets no divider.
		for(int i = 0;i < ratios.length - 1;i++)
		{
			span = (int) (ratios[i] * right / ratioAll);
			dividerDrawable.setBounds(left + span - dividerWidth, 0, left + span, getHeight());
			dividerDrawable.draw(canvas);
			left += span;
		}
		
		// bounds of the last segment (currently not drawn)
		left = getLeft() + left;
		right = (int) (ratios[ratios.length - 1] * right / ratioAll);
		canvas.restore();
	}

	/**
	 * Reached from every constructor through the three-argument one. The thumb must be loaded
	 * before thumbHalfWidth is computed from its intrinsic width.
	 */
	private void initDefaults() {
		max = 100;
		progress = 0;
		progressLocked = false;
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

		thumb = getResources().getDrawable(R.drawable.video_thumb);

		thumbHalfWidth = thumb.getIntrinsicWidth() / 2;

		// 设置默认轨道背景
		backgroundDrawable = new ColorDrawable(0xffc7c9cd);

		// 设置默认进度颜色
		progressDrawable = new ColorDrawable(0xfff18d02);

		// 设置默认分割线
		dividerDrawable = new ColorDrawable(0xffffffff);

		// 比例默认为一段
		ratios = new float[1];
		ratios[0] = 1f;
	}

	/**
	 * Walks up through ViewGroup ancestors and stops at the first one that delays its children's
	 * pressed state, such as a scrolling container. In that case ACTION_DOWN only records its x
	 * instead of starting a drag.
	 */
	private boolean isParentDelayingPressedState() {
		// check whether any parent delays the pressed state of its children
		boolean ignoreGestures = false;
		ViewParent parent = getParent();
		while (parent != null && parent instanceof ViewGroup) {
			if (((ViewGroup) parent).shouldDelayChildPressedState()) {
				ignoreGestures = true;
				break;
			}
			parent = parent.getParent();
		}
		return ignoreGestures;
	}

	public boolean isLayoutRtl() {
		return getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
	}

	/**
	 * Once a drag starts, this stops ancestors, such as a ViewPager, from taking over the rest of
	 * the gesture.
	 */
	private void requestParentNoIntercept() {
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	void startTracking() {
		dragging = true;
		if (listener != null) {
			listener.onStartTrackingTouch(this);
		}
	}

	/**
	 * Clamps the value, so 130 becomes 100 and -5 becomes 0 when max is 100. An unchanged value
	 * causes no redraw and no callback, and while progressLocked is set every call is ignored.
	 */
	synchronized void setProgressInternal(int progress, boolean fromUser) {
		System.out.println("setProgress, progress = " + progress
				+ ", fromUser = " + fromUser);

		if (!progressLocked) {
			if (progress < 0) {
				progress = 0;
			}
			if (progress > max) {
				progress = max;
			}
			if (progress != this.progress) {
				this.progress = progress;
				invalidate();
				notifyProgressChanged(progress, fromUser);
			}
		}
	}

	void stopTracking() {
		dragging = false;
		if (listener != null) {
			listener.onStopTrackingTouch(this);
		}
	}

	public interface OnSeekBarChangeListener {
		/**
		 * Notification that the progress level has changed. Clients can use the
		 * fromUser parameter to distinguish user-initiated changes from those
		 * that occurred programmatically.
		 * 
		 * @param seekBar
		 *            The MultipySeekBar whose progress has changed
		 * @param progress
		 *            The current progress level. This will be in the range 0 ..
		 *            max. (The default value for max is 100.)
		 * @param fromUser
		 *            True if the progress change was initiated by the user.
		 */
		void onProgressChanged(MultipySeekBar seekBar, int progress,
				boolean fromUser);

		/**
		 * Notification that the user has started a touch gesture. Clients may
		 * want to use this to disable advancing the seekbar.
		 * 
		 * @param seekBar
		 *            The MultipySeekBar in which the touch gesture began
		 */
		void onStartTrackingTouch(MultipySeekBar seekBar);

		/**
		 * Notification that the user has finished a touch gesture. Clients may
		 * want to use this to re-enable advancing the seekbar.
		 * 
		 * @param seekBar
		 *            The MultipySeekBar in which the touch gesture began
		 */
		void onStopTrackingTouch(MultipySeekBar seekBar);
	}

	/**
	 * Shares the instance monitor with setProgressInternal, so a read never overlaps a write.
	 */
	public synchronized int getMax() {
		return this.max;
	}

	public synchronized int getProgress() {
		return this.progress;
	}

	/**
	 * The track is drawn first so the thumb paints on top of it.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawTrack(canvas);
		drawThumb(canvas);
	}

	/**
	 * The desired size is the larger of the thumb and progress intrinsic sizes plus padding, then
	 * reconciled with the parent's measure specs.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int thumbWidth = (thumb == null) ? 0 : thumb.getIntrinsicWidth();
		int thumbHeight = (thumb == null) ? 0 : thumb.getIntrinsicHeight();
		int progressWidth = (progressDrawable == null) ? 0
				: progressDrawable.getIntrinsicWidth();
		int progressHeight = (progressDrawable == null) ? 0
				: progressDrawable.getIntrinsicHeight();
		int backgroundWidth = (backgroundDrawable == null) ? 0
				: backgroundDrawable.getIntrinsicWidth();
		int backgroundHeight = (backgroundDrawable == null) ? 0
				: backgroundDrawable.getIntrinsicHeight();
		int width = Math.max(thumbWidth, progressWidth) + getPaddingLeft() + getPaddingRight();
		int height = Math.max(thumbHeight, progressHeight) +getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(
				resolveSizeAndState(width, widthMeasureSpec, 0),
				resolveSizeAndState(height, heightMeasureSpec, 0)); 
	}

	/**
	 * Returns true for every action while enabled, so this view keeps receiving the rest of the
	 * gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!enabled || !isEnabled()) {
			return false;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (isParentDelayingPressedState()) {
				touchDownX = event.getX();
			} else {
				setPressed(true);
				if (thumb != null) {
					invalidate(thumb.getBounds());
				}
				startTracking();
				updateProgressFromTouch(event);
				requestParentNoIntercept();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				updateProgressFromTouch(event);
			} else if (Math.abs(event.getX() - touchDownX) > touchSlop) {
				setPressed(true);
				if (thumb != null) {
					invalidate(thumb.getBounds());
				}
				startTracking();
				updateProgressFromTouch(event);
				requestParentNoIntercept();
			}
			break;
		// A tap that never passed the slop still jumps the progress to the touch point and fires
		// both the start and stop callbacks.
		case MotionEvent.ACTION_UP:
			if (dragging) {
				updateProgressFromTouch(event);
				stopTracking();
				setPressed(false);
			} else {
				startTracking();
				updateProgressFromTouch(event);
				stopTracking();
			}
			invalidate();
			break;
		// A cancel ends any drag without changing the progress.
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				stopTracking();
				setPressed(false);
			}
			invalidate();
			break;
		}
		return true;
	}

	/**
	 * Setters other than setRatio do not invalidate, so a new drawable shows at the next redraw.
	 */
	public void setBgDrawable(Drawable drawable) {
		backgroundDrawable = drawable;
	}

	public void setDividerDrawable(Drawable drawable) {
		dividerDrawable = drawable;
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		this.listener = listener;
	}

	public synchronized void setProgress(int progress) {
		setProgressInternal(progress, false);
	}

	/**
	 * Invalidates so the dividers are redrawn for the new segment layout.
	 */
	public void setRatio(float[] ratios) {
		this.ratios = ratios;
		invalidate();
	}

	/**
	 * Recomputes the inset from the new thumb but does not request a new layout.
	 */
	public void setThumb(Drawable thumb) {
		this.thumb = thumb;
		thumbHalfWidth = this.thumb.getIntrinsicWidth() / 2;
	}
}
