/*
 * Timeline track that draws audio clips as blocks on a black background and lets the user tap,
 * drag and pinch-zoom them. A clip's start and end are fractions of the view width: drawClips
 * turns them into pixel bounds, and dragging turns pixel moves back into fractions. touchMode is
 * the touch state, with 0 idle, 1 dragging after a 500 ms long press confirmed by LongPressTask,
 * and 2 zooming once a second finger lands. On release after a drag, the list is sorted and the
 * dragged clip is moved off any clip it overlaps.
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
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cyvetec.xpro.R;
import com.fennomex.adapter.node.AudioClipNode;
import com.fennomex.tools.tools.FormatUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrackView extends View {
	private Drawable background;
	private ViewGroup.LayoutParams layoutParams;
	private Paint paint;
	private Point downPoint, pointerPoint;
	private float minWidth, maxWidth;
	private float viewWidth, viewHeight, scrollOffset;
	private boolean firstLayout = true;
	private List<AudioClipNode> clips;
	private OnTouchBlockListener touchBlockListener;
	private AudioClipNode selectedClip;
	private OnViewWidthChangeListener widthListener = null;
	private boolean longPressPending;
	private int touchMode;

	public TrackView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		touchBlockListener = null;
		layoutParams = null;
		init();
	}

	public TrackView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchBlockListener = null;
		layoutParams = null;
		init();
	}

	public TrackView(Context context) {
		super(context);
		touchBlockListener = null;
		layoutParams = null;
		init();
	}

	/**
	 * Hit-tests each clip's last drawn bounds, so drawClips must have run first. The first match
	 * in list order wins, and null means empty track.
	 */
	private AudioClipNode findClipAt(Point point) {
		int i;
		float dW;
		Rect r;
		for (i = 0; i < clips.size(); i++) {
			r = new Rect();
			r.left = clips.get(i).drawable.getBounds().left;
			r.right = clips.get(i).drawable.getBounds().right;
			r.top = clips.get(i).drawable.getBounds().top;
			r.bottom = clips.get(i).drawable.getBounds().bottom;
			dW = getResources().getDimension(R.dimen.dp_50);
			// Narrow clips get a wider hit area. The right edge grows by half the shortfall, then
			// the left by half of what is still missing. A 20-pixel block with a 50-pixel target
			// gains 15 on the right and 7 on the left.
			if (r.right - r.left < dW) {
				r.right += (dW - (r.right - r.left)) / 2;
				r.left -= (dW - (r.right - r.left)) / 2;
			}
			if (r.contains(point.x, point.y)) {
				return clips.get(i);
			}
		}

		return null;
	}

	/**
	 * Moves the selected clip off each other clip whose bounds it meets, keeping the clip's length
	 * dt. Where it goes depends on the other clip's midpoint.
	 */
	private void resolveOverlaps() {
		for (int i = 0; i < clips.size(); i++) {
			AudioClipNode te = clips.get(i);
			if (te.equals(selectedClip)) {
				continue;
			}
			if (selectedClip == null || selectedClip.drawable == null) {
				return;
			}
			// When intersect returns true it also shrinks the selected bounds to the overlap;
			// drawClips rebuilds bounds from the fractions on the next draw.
			if (selectedClip.drawable.getBounds().intersect(
					te.drawable.getBounds())) {
				// check if it is in middle
				float dt;
				dt = selectedClip.inVideoEnd - selectedClip.inVideoStart;
				float tc = (te.inVideoEnd + te.inVideoStart) / 2;
				// Example: another clip spans 0.2–0.4, so its midpoint is 0.3. A selected clip 0.1
				// long starting at 0.35 moves to 0.4–0.5, and one starting at 0.25 moves to
				// 0.1–0.2. Had the other clip started at 0.05, there would be no room on the left,
				// and the clip would go to 0–0.1.
				if (selectedClip.inVideoStart > tc) {
					// put selected on right
					selectedClip.inVideoStart = te.inVideoEnd;
					selectedClip.inVideoEnd = te.inVideoEnd + dt;
				} else {
					if (te.inVideoStart - dt > 0) {
						// Ok left has some space to accommodate
						selectedClip.inVideoEnd = te.inVideoStart;
						selectedClip.inVideoStart = te.inVideoStart - dt;
					} else {
						// put selected to start
						selectedClip.inVideoStart = 0;
						selectedClip.inVideoEnd = selectedClip.inVideoStart + dt;
					}
				}
			}
		}
	}

	private void drawClips(Canvas canvas) {
		if (clips == null)
			return;
		float dt, dW;
		int nClips;
		nClips = clips.size();
		AudioClipNode te;
		int le, re;
		paint.setColor(Color.WHITE);
		for (int i = 0; i < nClips; i++) {
			te = clips.get(i);
			if (te == null) {
				continue;
			}
			dt = te.inVideoEnd - te.inVideoStart;
			dW = dt * viewWidth;
			if (te.drawable == null) {
				te.drawable = getContext().getResources().getDrawable(
						R.drawable.track_view_track_block);
			}

			// Pixels come from the current view width, which grows with zoom, so blocks stretch
			// with the view. The extra right pixel keeps a zero-length clip one pixel wide.
			le = (int) (te.inVideoStart * viewWidth);
			re = (int) (te.inVideoEnd * viewWidth) + 1;
			if (le > viewWidth) {
				continue;
			}

			te.drawable.setBounds(le, 0, re, (int) viewHeight);
			te.drawable.draw(canvas);
			if (te.filePath != null) {
				le = te.drawable.getBounds().left;

				String out = FormatUtils.fileName(te.filePath);

				Rect rt = new Rect();
				paint.getTextBounds(out, 0, out.length(), rt);

				int l = rt.width();
				// If the name is wider than the block less 10 pixels, the same share of characters
				// is kept. A 100-pixel block with 180-pixel text gives r 0.5, which cuts a
				// 20-character name to 10 and draws it 2dp from the left. Otherwise the name is
				// centred.
				float r = (dW - 10) / l;
				if (r < 1) {
					out = out.substring(0, Math.max(0, (int) (r * out.length())));
					canvas.drawText(out,
							(int) (le + getResources().getDimension(
									R.dimen.dp_2)),
							te.drawable.getBounds().centerY(), paint);
				} else {
					int c = (te.drawable.getBounds().width() - l) / 2;

					canvas.drawText(out, (int) (le + c), te.drawable.getBounds()
							.centerY(), paint);
				}
			}
		}

	}

	/**
	 * dw is how much the horizontal gap between the fingers changed since the last event. A gap
	 * going from 200 to 260 pixels gives 60, which is added to the layout width.
	 */
	private void handleTwoFingerZoom(MotionEvent event) {
		if (event.getPointerCount() < 2) {
			return;
		}
		layoutParams = getLayoutParams();
		int x = (int) event.getX(0), y = (int) event.getY(0);
		int x1 = (int) event.getX(1), y1 = (int) event.getY(1);
		float dw = Math.abs(x1 - x) - Math.abs(pointerPoint.x - downPoint.x);
		// Clamps the width between the first laid-out width and five times that width.
		if (layoutParams.width + dw <= minWidth) {
			dw = minWidth - layoutParams.width;
		}
		if (layoutParams.width + dw >= maxWidth) {
			dw = maxWidth - layoutParams.width;
		}
		if (scrollOffset < (minWidth - viewWidth)) {
			moveByX(dw);
		}
		layoutParams.width += dw;
		setLayoutParams(layoutParams);
		if (widthListener != null) {
			widthListener.onWidthChanged(layoutParams.width);
		}
		// Saves the current finger positions so the next move measures only the new change.
		downPoint.set(x, y);
		pointerPoint.set(x1, y1);
		invalidate();

	}

	private void init() {
		background = new ColorDrawable(Color.BLACK);
		paint = new Paint();
		clips = new ArrayList<AudioClipNode>();
		downPoint = new Point();
		pointerPoint = new Point();
		paint.setColor(Color.WHITE);
		paint.setTextSize(20);
		paint.setStrokeWidth(1);
	}

	private void drawBackground(Canvas canvas) {
		paint.setColor(Color.BLACK);

		background.setBounds(0, 0, (int) viewWidth, (int) viewHeight);
		background.draw(canvas);
	}

	/**
	 * Shifts the selected block by the finger's horizontal change since the last event and writes
	 * the new start and end fractions back, keeping the block's pixel length from its duration.
	 */
	private void dragSelectedClip(MotionEvent event) {
		int x = (int) event.getX(), y = (int) event.getY();
		float dx = x - downPoint.x;
		if (Math.abs(dx) < 1) {
			return;
		}
		// move the clip
		Rect r = selectedClip.drawable.getBounds();
		float dI;
		// The left edge stops at 0: a block at 30 pulled by -50 moves only -30.
		if (r.left + dx < 0) {
			dI = 0 - r.left;
		} else {
			dI = dx;
		}
		float bi = (selectedClip.inVideoEnd - selectedClip.inVideoStart)
				* viewWidth;
		r.left += dI;
		r.right = r.left + (int) bi;
		selectedClip.drawable.setBounds(r);

		// modify clip start and end time
		selectedClip.inVideoStart = r.left / viewWidth;
		selectedClip.inVideoEnd = (r.left + bi) / viewWidth;
		if (touchBlockListener != null) {
			touchBlockListener.onBlockDragged(selectedClip);
		}

		downPoint.set(x, y);
		invalidate();
	}

	public void addBlock(AudioClipNode te) {
		clips.add(te);
		invalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		drawBackground(canvas);
		drawClips(canvas);
	}

	/**
	 * Returns the live list, not a copy, so sorting on release and edits by the caller affect the
	 * same list.
	 */
	public List<AudioClipNode> getTrackList() {
		return clips;
	}

	@Override
	public void invalidate() {
		super.invalidate();
	}

	/**
	 * Keeps scrollOffset between minWidth - viewWidth and 0 and scrolls the opposite way. At
	 * offset -10, dx 30 is cut to 10, and the view scrolls by -10 back to offset 0.
	 */
	public void moveByX(float dx) {
		if (scrollOffset + dx > 0) {
			dx = 0 - scrollOffset;
		} else if (scrollOffset + dx < (minWidth - viewWidth)) {
			dx = minWidth - viewWidth - scrollOffset;
		}
		scrollOffset += dx;
		scrollBy(-(int) dx, 0);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		viewHeight = getHeight();
		viewWidth = getWidth();
		// Zoom limits come from the first layout only, so later resizing by zoom does not move
		// them.
		if (firstLayout) {
			maxWidth = viewWidth * 5;
			minWidth = viewWidth;
		}
		firstLayout = false;
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downPoint.set((int) event.getX(), (int) event.getY());
			selectedClip = findClipAt(downPoint);
			// A clip under the finger starts the long-press timer; dragging is enabled only if the
			// finger stays within 2 pixels until it fires.
			if (selectedClip != null) {
				longPressPending = true;
				new LongPressTask()
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			break;
		// A second finger switches to zoom mode and cancels any pending long press.
		case MotionEvent.ACTION_POINTER_2_DOWN:
			touchMode = 2;
			longPressPending = false;
			pointerPoint.set((int) event.getX(1), (int) event.getY(1));
			break;
		case MotionEvent.ACTION_UP:
			// Still pending means no long press fired and no real move happened, so releasing at
			// the same point counts as a tap on the clip.
			if (longPressPending) {
				if (downPoint.equals((int) event.getX(), (int) event.getY())) {
					// short click
					if (touchBlockListener != null) {
						touchBlockListener.onBlockSelected(selectedClip);
					}
				}
			}
			longPressPending = false;
			if (selectedClip != null) {
				selectedClip.drawable.setAlpha(255);
				invalidate();
			}
			// Sorting and overlap removal must come before selectedClip is cleared, because
			// resolveOverlaps reads it.
			if (touchMode == 1) {
				Collections.sort(clips);
				resolveOverlaps();
				invalidate();
			}
			selectedClip = null;
			touchMode = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves under 2 pixels on both axes count as jitter and keep a long press pending.
			if (Math.abs(event.getX() - downPoint.x) < 2
					&& Math.abs(event.getY() - downPoint.y) < 2) {
				// do not call it a move
				break;
			}
			longPressPending = false;
			if (touchMode == 1) {
				dragSelectedClip(event);
			} else if (touchMode == 2) {
				handleTwoFingerZoom(event);
			}
			break;
		case MotionEvent.ACTION_POINTER_2_UP:
			touchMode = 0;
			break;

		}
		return true;
	}

	/**
	 * Empties the list in place; it does not redraw by itself.
	 */
	public void removeAll() {
		if (clips != null) {
			clips.removeAll(clips);
		}
	}

	public void removeBlock(int pos) {
		if (clips != null) {
			if (clips.size() > pos) {
				clips.remove(pos);
			}
		}
	}

	public void removeBlock(AudioClipNode te) {
		if (clips == null) {
			return;
		}
		if (clips.contains(te)) {
			clips.remove(te);
		}
	}

	public void setOnTouchBlockListener(OnTouchBlockListener listener) {
		touchBlockListener = listener;
	}

	public void setOnViewWidthChangListener(OnViewWidthChangeListener last) {
		widthListener = last;
	}

	/**
	 * Keeps the caller's list itself, so both sides share it.
	 */
	public void setTrackList(List<AudioClipNode> clips) {
		this.clips = clips;
		invalidate();
	}

	public void setWidth(float f) {
		layoutParams = getLayoutParams();
		layoutParams.width = (int) f;
		setLayoutParams(layoutParams);
		invalidate();
	}

	public void update() {
		invalidate();
	}

	public interface OnTouchBlockListener {
		public void onBlockDragged(AudioClipNode te);

		public void onBlockSelected(AudioClipNode te);
	}

	public interface OnViewWidthChangeListener {
		public void onWidthChanged(float f);
	}

	/**
	 * Waits 500 ms on the pool thread. If the press was not released, moved or turned into a
	 * pinch, it reports 1 back on the UI thread.
	 */
	class LongPressTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {
			try {
				Thread.sleep(500);
				if (longPressPending) {
					publishProgress(1);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Object[] values) {
			// Enters drag mode and dims the selected block to alpha 0x88; ACTION_UP restores full
			// opacity.
			touchMode = (Integer) values[0];
			if (selectedClip != null) {
				if (selectedClip.drawable != null) {
					selectedClip.drawable.setAlpha(0x88);
				}
			}
			invalidate();
		}

	}
}
