/*
 * A LinearLayout the user pans horizontally with one finger and resizes with a two-finger pinch.
 * The width is kept between the first laid-out width and four times it, and listeners receive each
 * move offset and new width. The pan offset lives in the field scrollX, clamped so content never
 * scrolls past its start or past the end of the original width.
 */
package com.fennomex.View;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class BlockView extends LinearLayout {

    private ViewGroup.LayoutParams layoutParams = null;

    private float viewHeight;
    private float viewWidth;
    private float minWidth;
    private float maxWidth;
    private Point downPoint;
    private Point secondPoint;
    /**
     * 0 means idle; ACTION_DOWN chooses scrolling and the second pointer going down chooses
     * scaling.
     */
    private int touchMode; // 1 scroll, 2 scale
    private boolean firstLayout = true;
    /**
     * This is the negative of the total passed to scrollBy, kept in [minWidth - viewWidth, 0].
     */
    private float scrollX;
    private int progressX;
    private OnViewWidthChangeListener widthChangeListener = null;
    private OnViewMoveListener moveListener = null;
    private Paint paint = null;

    public BlockView(Context context) {
        super(context);
    }

    public BlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void moveByTouch(MotionEvent event) {
        int itemx = (int) event.getX();
        int itemy = (int) event.getY();
        // This moves by the x change since the previous event, then updates the reference point so
        // the next move is also incremental.
        moveByX(itemx - downPoint.x);
        downPoint.set(itemx, itemy);
        invalidate();
    }

    private void scaleByPinch(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return;
        }
        layoutParams = getLayoutParams();
        int item1x = (int) event.getX(0);
        int item1y = (int) event.getY(0);
        int item2x = (int) event.getX(1);
        int item2y = (int) event.getY(1);
        // The width change equals the change in distance between the two fingers since the last
        // event. Example: a width of 500 with the span growing from 100 to 160 gives 560.
        float widthChanged = Math.abs(item2x - item1x) - Math.abs(downPoint.x - secondPoint.x);
        // The new width is clamped to [minWidth, maxWidth] by shrinking the change.
        if (layoutParams.width + widthChanged <= minWidth) {
            widthChanged = minWidth - layoutParams.width;
        }
        if (layoutParams.width + widthChanged >= maxWidth) {
            widthChanged = maxWidth - layoutParams.width;
        }
        // When the stored offset lies past the left bound for the current width, moveByX clamps it
        // back to that bound.
        if (scrollX < minWidth - viewWidth) {
            moveByX(widthChanged);
        }
        layoutParams.width += widthChanged;
        setLayoutParams(layoutParams);
        if (widthChangeListener != null) {
            widthChangeListener.onWidthChanged(layoutParams.width);
        }
        downPoint.set(item1x, item1y);
        secondPoint.set(item2x, item2y);
        invalidate();
    }

    public void moveByX(float itemX) {
        // Example: viewWidth 1200 and minWidth 400 give a range of [-800, 0]. At -700, a move of
        // -200 is cut to -100.
        if (scrollX + itemX > 0) {
            itemX = 0 - scrollX;
        } else if (scrollX + itemX < minWidth - viewWidth) {
            itemX = minWidth - viewWidth - scrollX;
        }
        scrollX += itemX;
        if (moveListener != null) {
            // The listener receives the clamped move, not the requested one.
            moveListener.onViewMoved(itemX);
        }
        scrollBy((int) -itemX, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        viewHeight = getHeight();
        viewWidth = getWidth();
        // Bounds are captured only from the first laid-out width, so later resizes do not change
        // them.
        if (firstLayout) {
            minWidth = viewWidth;
            maxWidth = 4 * viewWidth;
            paint = new Paint();
        }
        firstLayout = false;
        super.onLayout(changed, left, top, right, bottom);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Moves that leave the first pointer on the same pixel are ignored.
                if ((int) event.getX() == downPoint.x &&
                        (int) event.getY() == downPoint.y) {
                    break;
                }
                if (touchMode == 1) {
                    moveByTouch(event);
                } else if (touchMode == 2) {
                    scaleByPinch(event);
                }
                break;

            case MotionEvent.ACTION_DOWN:
                if (downPoint == null) {
                    downPoint = new Point();
                }
                downPoint.set((int) event.getX(), (int) event.getY());
                touchMode = 1;
                break;
            case MotionEvent.ACTION_UP:
                touchMode = 0;
                break;
            // This is compared against the raw action, which includes the pointer index, so only
            // the pointer at index 1 going down starts scale mode.
            case MotionEvent.ACTION_POINTER_2_DOWN:
                if (secondPoint == null) {
                    secondPoint = new Point();
                }
                secondPoint.set((int) event.getX(1), (int) event.getY(1));
                touchMode = 2;
                break;
            case MotionEvent.ACTION_POINTER_2_UP:
                touchMode = 0;
                break;
            default:
                break;
        }
        // Every event is consumed, so this view keeps receiving the rest of each gesture.
        return true;
    }

    public void setOnViewMoveListener(OnViewMoveListener listener) {
        moveListener = listener;
    }

    public void setOnViewWidthChangeListener(OnViewWidthChangeListener listener) {
        widthChangeListener = listener;
    }


    public void setWidth(float width) {
        layoutParams = getLayoutParams();
        // The width is truncated to whole pixels; the min and max bounds are not applied here.
        layoutParams.width = (int) width;
        setLayoutParams(layoutParams);
        invalidate();
    }

    public void updateProgress(float per) {
        // The progress is stored as pixels across the current width.
        progressX = (int) (viewWidth * per);
        invalidate();
    }

    public interface OnViewWidthChangeListener {
        public void onWidthChanged(float offset);
    }

    public interface OnViewMoveListener {
        public void onViewMoved(float offset);
    }

}
