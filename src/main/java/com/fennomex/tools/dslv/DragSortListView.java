/*
 * Lets a ListView's rows be reordered by dragging, or removed by a click on a remove view, while
 * FloatViewManager supplies the settings and the dragged row's picture. A touch down seen in
 * onInterceptTouchEvent may start a remove or a drag gesture; returning true there routes the rest
 * of the gesture to onTouchEvent. During a drag, onTouchEvent moves the picture, reports each new
 * row through drag, scrolls near the edges and reports drop on lift. dispatchDraw paints the
 * floating picture over the rows. Without a FloatViewManager neither gesture can start.
 */
package com.fennomex.tools.dslv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * ListView whose rows are sorted by dragging their handle (the FloatViewManager's settings): the
 * row's picture follows the finger, drag(from, to) reports each new place and drop(from, to) the
 * last one when the finger lifts. A click on a row's remove view reports remove(position).
 */
public class DragSortListView extends ListView {

    public interface OnTouchViewListener {
        void onTouchDown();

        void onTouchUp();
    }

    public interface DragSortListener {
        void drop(int from, int to);

        void remove(int which);

        void drag(int from, int to);
    }

    private FloatViewManager floatViewManager = null;
    private OnTouchViewListener touchViewListener = null;
    private DragSortListener dragSortListener = null;
    private boolean dragEnabled = true;
    private boolean dragAreaEnabled = false;
    private int dragAreaTop = 0;
    private int dragAreaBottom = 0;
    /**
     * set while a child (for example a trim handle) owns the touch, so the list does not take it
     */
    private boolean intercept = false;

    /**
     * srcPosition stays INVALID_POSITION except during a drag; floatPosition is the last row
     * reported under the finger; removePosition is set only while a remove click is pending.
     */
    private int srcPosition = INVALID_POSITION;
    private int floatPosition = INVALID_POSITION;
    private int removePosition = INVALID_POSITION;
    private Bitmap floatBitmap = null;
    private float floatY = 0;
    /**
     * Distance from the dragged row's top to the finger, so the picture keeps the point where it
     * was grabbed.
     */
    private float touchOffsetY = 0;
    private final Paint floatPaint = new Paint();

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFloatViewManager(FloatViewManager manager) {
        floatViewManager = manager;
    }

    public void setOnTouchViewListener(OnTouchViewListener listener) {
        touchViewListener = listener;
    }

    public void setDragSortListener(DragSortListener listener) {
        dragSortListener = listener;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    /**
     * Drags may start in the rows between top and bottom (view coordinates), whether or not
     * dragging is enabled for the rest of the list.
     */
    public void setDragErea(boolean enabled, int top, int bottom) {
        dragAreaEnabled = enabled;
        dragAreaTop = top;
        dragAreaBottom = bottom;
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs for every gesture before any child or the list handles it, so the listener hears
        // down and up even when a child consumes the touch.
        int action = ev.getActionMasked();
        if (touchViewListener != null) {
            if (action == MotionEvent.ACTION_DOWN)
                touchViewListener.onTouchDown();
            else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                touchViewListener.onTouchUp();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (intercept)
            return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && floatViewManager != null) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            int position = pointToPosition(x, y);
            if (position != INVALID_POSITION) {
                // The remove view is checked first, so a remove view inside a drag handle removes
                // rather than drags.
                if (floatViewManager.removeEnabled && floatViewManager.removeMode == FloatViewManager.CLICK_REMOVE
                        && hitsRowView(position, floatViewManager.clickRemoveId, x, y)) {
                    removePosition = position;
                    return true;
                }
                if (canStartDrag(position, x, y)) {
                    startDrag(position, y);
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // A remove gesture consumes every event. remove is reported only if the finger lifts over
        // the same row; a cancel clears it silently.
        if (removePosition != INVALID_POSITION) {
            if (action == MotionEvent.ACTION_UP && dragSortListener != null
                    && pointToPosition((int) ev.getX(), (int) ev.getY()) == removePosition)
                dragSortListener.remove(removePosition);
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                removePosition = INVALID_POSITION;
            return true;
        }
        if (srcPosition == INVALID_POSITION)
            return super.onTouchEvent(ev);
        if (action == MotionEvent.ACTION_MOVE) {
            // Example: a row top at 200 grabbed at y 230 gives an offset of 30, so a move to y 410
            // draws the picture at 380.
            floatY = ev.getY() - touchOffsetY;
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            // Moves over no row keep the last position. Each report runs from the previous row to
            // the new one, so the listener can move the item one step at a time.
            if (position != INVALID_POSITION && position != floatPosition) {
                if (dragSortListener != null)
                    dragSortListener.drag(floatPosition, position);
                floatPosition = position;
            }
            scrollAtEdges(ev.getY());
            invalidate();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Values are copied before the fields reset; a cancel ends the drag without reporting
            // drop.
            int from = srcPosition;
            int to = floatPosition;
            srcPosition = INVALID_POSITION;
            floatPosition = INVALID_POSITION;
            floatBitmap = null;
            invalidate();
            if (action == MotionEvent.ACTION_UP && dragSortListener != null)
                dragSortListener.drop(from, to);
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (floatBitmap != null) {
            // Drawn after the children, partly transparent (180 of 255), at the left edge.
            floatPaint.setAlpha(180);
            canvas.drawBitmap(floatBitmap, 0, floatY, floatPaint);
        }
    }

    private boolean canStartDrag(int position, int x, int y) {
        if (!floatViewManager.sortEnabled || floatViewManager.dragInitMode != FloatViewManager.ON_DOWN)
            return false;
        // An enabled drag area allows drags inside it even where dragging is off elsewhere.
        if (dragAreaEnabled ? (y < dragAreaTop || y > dragAreaBottom) : !dragEnabled)
            return false;
        // A handle id of 0 lets any point of the row start the drag.
        return floatViewManager.dragHandleId == 0 || hitsRowView(position, floatViewManager.dragHandleId, x, y);
    }

    private void startDrag(int position, int y) {
        // pointToPosition gave a visible position, so subtracting the first visible position gives
        // the child index.
        View row = getChildAt(position - getFirstVisiblePosition());
        srcPosition = position;
        floatPosition = position;
        touchOffsetY = y - row.getTop();
        floatY = row.getTop();
        floatBitmap = floatViewManager.createFloatBitmap(position);
        invalidate();
    }

    /**
     * Whether (x, y) lies on the view with the given id inside the row at position.
     */
    private boolean hitsRowView(int position, int id, int x, int y) {
        View row = getChildAt(position - getFirstVisiblePosition());
        View target = row == null || id == 0 ? null : row.findViewById(id);
        if (target == null || target.getVisibility() != VISIBLE)
            return false;
        Rect rect = new Rect();
        target.getDrawingRect(rect);
        // Converts the target's own rectangle into list coordinates so it can be compared with the
        // touch point.
        offsetDescendantRectToMyCoords(target, rect);
        return rect.contains(x, y);
    }

    private void scrollAtEdges(float y) {
        // The top and bottom sixth of the list scroll it by scrollSpeed pixels per move event; a
        // height of 600 gives 100-pixel zones.
        int edge = getHeight() / 6;
        if (y < edge)
            smoothScrollBy(-(int) floatViewManager.scrollSpeed, 100);
        else if (y > getHeight() - edge)
            smoothScrollBy((int) floatViewManager.scrollSpeed, 100);
    }
}
