/*
 * Draws a horizontal range selector with a start handle and an end handle over a strip, or a
 * single start handle in seek-bar mode. Handle places are kept as fractions (startPercent,
 * endPercent) of the track width mSeekBWidth. updateLayout turns those fractions into pixel rects
 * and drawable bounds, and draw paints them while editable is set. onTouchEvent sorts each gesture
 * by touchMode. A handle drag updates a fraction and notifies the change listener, a drag
 * elsewhere scrolls the content through moveByX, and a two-finger pinch resizes the layout width.
 * In expand mode, holding a handle for about 300 ms makes a background thread post to the UI
 * handler, which widens the content to five times its first width; release shrinks it back.
 */
package com.fennomex.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cyvetec.xpro.R;

public class DoubleSeekBar extends View {
    /**
     * Modes: EDIT_NORMAL drags both handles one to one, and EDIT_EXPEND adds the hold-to-widen
     * behaviour and the reset on release. SEEK_BAR uses only the start handle, with a track that
     * leaves out the end handle's width. NONE hands every touch to View.
     */
    public static final int SEEK_MODEL_EDIT_NORMAL = 1;
    public static final int SEEK_MODEL_EDIT_EXPEND = 2;
    public static final int SEEK_MODEL_SEEK_BAR = 3;
    public static final int SEEK_MODEL_NONE = 4;

    //size
    public int mSeekBWidth;
    /**
     * mMinViewWidth is the width of the first layout and mMaxViewWidth is five times it; onLayout
     * sets both once, and mViewWidth moves between them.
     */
    public int mViewWidth, mViewHeight;
    public int mMinViewWidth, mMaxViewWidth;
    /**
     * Total horizontal content offset applied through scrollBy; moveByX keeps it within
     * mMinViewWidth - mViewWidth to 0, and hit tests subtract it to get content x.
     */
    public int mEditTotalMove;

    //paint
    public Paint mPaint;

    //drawable
    protected Drawable selectedDrawable;
    private Drawable startButtonDrawable;
    private Drawable endButtonDrawable;
    private Drawable endBgDrawable;

    //bounds
    protected Rect startButtonRect;
    private Rect startBgRect;
    protected Rect endButtonRect;
    private Rect endBgRect;
    protected int startButtonWidth;
    protected int endButtonWidth;

    //position
    protected float startPercent;
    /**
     * startPosition and endPosition are pixel offsets inside the track, matching the fractions
     * times mSeekBWidth.
     */
    protected float endPercent;
    private int startPosition;
    private int endPosition;

    // tag
    private int seekModel;
    /**
     * Only gates drawing of the handles and shading; touch handling still runs when this is false.
     */
    private boolean editable;
    private boolean moveEnabled;
    private boolean touchShowAllEnabled;
    private boolean expendEnabled;
    /**
     * Set by the first move past the 2 px threshold so that later small moves in the same gesture
     * are still handled; cleared on ACTION_UP.
     */
    private boolean hasMoved;


    //track motion
    private Point downPoint;
    /**
     * Last position of the second finger, compared with downPoint to measure the change in pinch
     * spread.
     */
    private Point secondPoint;
    /**
     * Polled by the long-touch thread every 10 ms; clearing it on move or release cancels a
     * pending expansion.
     */
    private boolean longTouchPending;
    private boolean longTouchTriggered;
    /**
     * 10 means the touch began off both handles, 1 the start handle, 2 the end handle, 11 two
     * fingers, and 0 nothing is tracked.
     */
    private int touchMode;

    //long touch timer
    private Thread longTouchThread = null;
    /**
     * Created on the thread that builds the view, so the timer thread's messages run expandView or
     * collapseView there. Message what 1 comes from an end-handle hold and what 2 from a
     * start-handle hold, so the listener gets the number of the handle that was held.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    expandView();
                    if (longTouchListener != null) {
                        longTouchListener.onLongTouch(2);
                    }
                    break;
                case 2:
                    collapseView();
                    if (longTouchListener != null) {
                        longTouchListener.onLongTouch(1);
                    }
                    break;
            }
        }

    };

    //listener
    private OnLongTouchListener longTouchListener = null;
    private OnWidthChangeListener widthChangeListener;
    /**
     * Extra touch margin in pixels around each handle: the full value left and right, half of it
     * above and below.
     */
    private int expendTouchWidth = 20;
    private boolean firstLayout = true;
    private OnTouchDragListener touchDragListener = null;
    private OnSeekBarChangeListener seekBarChangeListener = null;
    private OnPreparedListener preparedListener = null;
    /**
     * Holds the params read at each pinch step; its width is treated as a pixel count.
     */
    private ViewGroup.LayoutParams layoutParams;

    public DoubleSeekBar(Context context) {
        super(context);
        init2();
    }

    public DoubleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init2();
    }

    public DoubleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init2();
    }

    /**
     * The width must be set before moveByX, because moveByX clamps against mMinViewWidth -
     * mViewWidth. The scroll keeps the end handle under the finger. For example, with min 200, max
     * 1000, endPercent 0.5 and handle widths ignored, the handle moves from 100 to 500, and
     * scrolling 400 leaves it at 100 on screen.
     */
    private void expandView() {
        mViewWidth = mMaxViewWidth;
        mSeekBWidth = mViewWidth - endButtonWidth - startButtonWidth;
        if (seekModel == SEEK_MODEL_SEEK_BAR) {
            mSeekBWidth = mViewWidth - startButtonWidth;
        }
        int moveX = (int) ((mMaxViewWidth - mMinViewWidth) * endPercent);
        moveByX(-moveX);
        updateLayout();
        invalidate();
    }

    /**
     * Restarts the hold timer: the old thread is interrupted and a new one polls 30 times at 10
     * ms. If longTouchPending is still true at the end, it sets longTouchTriggered and posts to
     * the handler. It returns at once if a trigger already happened in this gesture.
     */
    private void scheduleLongTouch(final int button) {
        if (longTouchThread != null && longTouchThread.isAlive()) {
            longTouchThread.interrupt();
        }
        longTouchPending = true;
        longTouchThread = new Thread() {
            @Override
            public void run() {
                if (isInterrupted() || longTouchTriggered)
                    return;
                try {
                    longTouchTriggered = false;
                    // wait about 300 ms while the touch is still held
                    int finish = 0;
                    for (finish = 0; finish < 30; finish++) {
                        sleep(10);
                        if (this.isInterrupted() || !longTouchPending) return;
                    }
                    if (finish >= 29) {
                        if (!longTouchPending) {
                            return;
                        }
                        longTouchTriggered = true;
                        if (button == 1) {
                            Message.obtain(handler, 2).sendToTarget();
                        } else {
                            Message.obtain(handler, 1).sendToTarget();
                        }
                    }
                } catch (InterruptedException e) {
                    return;
                }
            }
        };
        longTouchThread.start();
    }

    /**
     * In seek-bar mode only the handle and the shading left of it are drawn. Otherwise both
     * handles are drawn, then the shading on both sides, then a 4 px outline between the inner
     * edges of the handles.
     */
    private void drawSeekBar(Canvas canvas) {
        mPaint.setColor(0xdd41add4);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setShader(null);
        mPaint.setStrokeWidth(4F);

        if (seekModel == SEEK_MODEL_SEEK_BAR) {
            startButtonDrawable.draw(canvas);
            selectedDrawable.draw(canvas);
        } else {
            endButtonDrawable.draw(canvas);
            startButtonDrawable.draw(canvas);
            selectedDrawable.draw(canvas);
            endBgDrawable.draw(canvas);
            canvas.drawRect(startButtonRect.right, 0, endButtonRect.left, mViewHeight, mPaint);
        }
    }

    /**
     * Scrolls by the finger's change since the last event and then moves the anchor, so each move
     * adds only its own delta. At minimum width moveByX allows no scroll.
     */
    private void dragView(MotionEvent event) {
        int newOffsetX = (int) event.getX();
        int newOffsetY = (int) event.getY();
        int touchXDiff = newOffsetX - downPoint.x;
        moveByX(touchXDiff);
        downPoint.set(newOffsetX, newOffsetY);
        invalidate();
    }

    /**
     * Widens like expandView, but scrolls by the growth times startPercent, so the start handle
     * stays under the finger. With min 200, max 1000 and startPercent 0.25, it scrolls 200.
     */
    private void collapseView() {
        mViewWidth = mMaxViewWidth;
        mViewWidth = mMaxViewWidth;
        mSeekBWidth = mViewWidth - endButtonWidth - startButtonWidth;
        if (seekModel == SEEK_MODEL_SEEK_BAR) {
            mSeekBWidth = mViewWidth - startButtonWidth;
        }
        int moveX = (int) ((mMaxViewWidth - mMinViewWidth) * startPercent);
        moveByX(-moveX);
        updateLayout();
        invalidate();
    }

    /**
     * The width changes by the change in distance between the two fingers, for example from 100 to
     * 160 apart adds 60. The result is clamped so that layoutParams.width stays within min and
     * max. onWidthChanged gets mViewWidth, which only changes in the next onLayout.
     */
    private void resizeByPinch(MotionEvent event) {
        if (event.getPointerCount() >= 2) {
            layoutParams = getLayoutParams();
            int offsetX1 = (int) event.getX(0);
            int offsetY1 = (int) event.getY(0);
            int offsetX2 = (int) event.getX(1);
            int offsetY2 = (int) event.getY(1);

            int newWidth = Math.abs(offsetX2 - offsetX1);
            int oldWidth = Math.abs(downPoint.x - secondPoint.x);
            int offsetDiff = newWidth - oldWidth;
            if (layoutParams.width + offsetDiff <= mMinViewWidth) {
                offsetDiff = mMinViewWidth - layoutParams.width;
            }
            if (layoutParams.width + offsetDiff >= mMaxViewWidth) {
                offsetDiff = mMaxViewWidth - layoutParams.width;
            }

            if (mEditTotalMove < mMinViewWidth - mViewWidth) {
                moveByX(offsetDiff);
            }
            layoutParams.width += offsetDiff;
            setLayoutParams(layoutParams);
            downPoint.set(offsetX1, offsetY1);
            secondPoint.set(offsetX2, offsetY2);
            if (widthChangeListener != null) {
                widthChangeListener.onWidthChanged(mViewWidth);
            }
            invalidate();
        }
    }

    /**
     * Going back to the first width and undoing the whole offset leaves mEditTotalMove at 0, which
     * is the only value moveByX allows at minimum width.
     */
    private void resetToMinWidth() {
        mViewWidth = mMinViewWidth;
        mSeekBWidth = mMinViewWidth - startButtonWidth - endButtonWidth;
        if (seekModel == SEEK_MODEL_SEEK_BAR) {
            mSeekBWidth = mViewWidth - startButtonWidth;
        }
        moveByX(-mEditTotalMove);
        updateLayout();
        invalidate();
    }

    /**
     * Used after expansion. For a finger delta d, the content scrolls by -5d while the handle
     * moves 6d in content, so on screen it moves d. For example, d = 10 gives +60 in content and
     * -50 of scroll, a net +10, until moveByX clamps. The end is kept between startPosition and
     * mSeekBWidth.
     */
    private void dragEndWithScroll(MotionEvent event) {
        int offsetX = (int) event.getX();
        int offsetY = (int) event.getY();
        int offsetDiff = offsetX - downPoint.x;

        //check current position
        if (Math.abs(offsetDiff) >= 1) {
            //move & layout
            moveByX(-5 * offsetDiff);
            endPosition = endPosition + 6 * offsetDiff;
            if (endPosition > mSeekBWidth) {
                endPosition = mSeekBWidth;
            } else if (endPosition < startPosition) {
                endPosition = startPosition;
            }
            endPercent = (float) endPosition / (float) mSeekBWidth;
            updateLayout();

            //tag position
            downPoint.set(offsetX, offsetY);

            //callback
            if (seekBarChangeListener != null) {
                seekBarChangeListener.onSeekBarChanged(2, startPercent, endPercent);
            }
            invalidate();
        }
    }

    /**
     * Moves the end handle one to one with the finger, kept between the start handle and the track
     * end, and reports position 2.
     */
    private void dragEndButton(MotionEvent event) {
        int offsetX = (int) event.getX();
        int offsetY = (int) event.getY();
        int offsetDiff = offsetX - downPoint.x;

        //check current position
        if (Math.abs(offsetDiff) >= 1) {
            //layout
            endPosition += offsetDiff;
            if (endPosition > mSeekBWidth) {
                endPosition = mSeekBWidth;
            } else if (endPosition < startPosition) {
                endPosition = startPosition;
            }
            endPercent = (float) endPosition / (float) mSeekBWidth;
            updateLayout();

            //tag position
            downPoint.set(offsetX, offsetY);
            if (seekBarChangeListener != null) {
                seekBarChangeListener.onSeekBarChanged(2, startPercent, endPercent);
            }
            invalidate();
        }
    }

    /**
     * Converts the down point to content x by subtracting the offset; for example, touch x 50 with
     * an offset of -400 tests 450. The rect is widened by expendTouchWidth.
     */
    private boolean hitStartButton() {
        Rect expandStartRect = new Rect();
        expandStartRect.left = startButtonRect.left - expendTouchWidth;
        expandStartRect.right = startButtonRect.right + expendTouchWidth;
        expandStartRect.top = startButtonRect.top - expendTouchWidth / 2;
        expandStartRect.bottom = startButtonRect.bottom + expendTouchWidth / 2;
        return expandStartRect.contains(downPoint.x - mEditTotalMove, downPoint.y);
    }

    /**
     * Start-handle version of dragEndWithScroll, with the same 6:5 split. The start is kept
     * between 0 and endPosition.
     */
    private void dragStartWithScroll(MotionEvent event) {
        int offsetX = (int) event.getX();
        int offsetY = (int) event.getY();
        int offsetDiff = offsetX - downPoint.x;

        //check current position
        if (Math.abs(offsetDiff) >= 1) {
            //move & layout
            moveByX(-5 * offsetDiff);
            startPosition += 6 * offsetDiff;
            if (startPosition < 0) {
                startPosition = 0;
            } else if (startPosition > endPosition) {
                startPosition = endPosition;
            }
            startPercent = (float) startPosition / (float) mSeekBWidth;
            updateLayout();

            //tag position
            downPoint.set(offsetX, offsetY);
            if (seekBarChangeListener != null) {
                seekBarChangeListener.onSeekBarChanged(1, startPercent, endPercent);
            }
            invalidate();
        }
    }

    private boolean hitEndButton() {
        Rect expandEndRect = new Rect();
        expandEndRect.left = endButtonRect.left - expendTouchWidth;
        expandEndRect.right = endButtonRect.right + expendTouchWidth;
        expandEndRect.top = endButtonRect.top - expendTouchWidth / 2;
        expandEndRect.bottom = endButtonRect.bottom + expendTouchWidth / 2;
        return expandEndRect.contains(downPoint.x - mEditTotalMove, downPoint.y);
    }

    /**
     * Builds the rects from the fractions. The end rect sits after the start handle's width, so
     * with width 400, both handles 20 wide and a track of 360, endPercent 1 gives 380 to 400, and
     * startPercent 0.25 gives 90 to 110. The shading covers 0 to 90 and from the end handle's
     * right edge to the width.
     */
    private void updateLayout() {
        if (startButtonRect == null) {
            initBounds();
        }

        mSeekBWidth = mViewWidth - startButtonWidth - endButtonWidth;
        if (seekModel == SEEK_MODEL_SEEK_BAR) {
            mSeekBWidth = mViewWidth - startButtonWidth;
        }
        if (seekModel == SEEK_MODEL_SEEK_BAR) {
            mSeekBWidth = mViewWidth - startButtonWidth;
        }

        startPosition = (int) (mSeekBWidth * startPercent);
        startButtonRect.right = startPosition + startButtonWidth;
        startButtonRect.left = startPosition;
        startButtonDrawable.setBounds(startButtonRect);
        endPosition = (int) (mSeekBWidth * endPercent);
        endButtonRect.left = endPosition + startButtonWidth;
        endButtonRect.right = endButtonRect.left + endButtonWidth;
        endButtonDrawable.setBounds(endButtonRect);
        startBgRect.right = startButtonRect.left;
        selectedDrawable.setBounds(startBgRect);
        endBgRect.left = endButtonRect.right;
        endBgRect.right = mViewWidth;
        endBgDrawable.setBounds(endBgRect);
    }

    /**
     * Because start is capped at endPosition and the end rect begins at endPosition plus the start
     * width, the two handles can touch but never overlap.
     */
    private void dragStartButton(MotionEvent event) {
        //get touching point
        int offsetX = (int) event.getX();
        int offsetY = (int) event.getY();
        int offsetDiff = offsetX - downPoint.x;

        //check position
        if (Math.abs(offsetDiff) >= 1) {
            //change start percent
            startPosition += offsetDiff;
            if (startPosition < 0) {
                startPosition = 0;
            } else if (startPosition > endPosition) {
                startPosition = endPosition;
            }
            startPercent = (float) startPosition / (float) mSeekBWidth;
            updateLayout();

            //track touching point
            downPoint.set(offsetX, offsetY);

            //callback
            if (seekBarChangeListener != null) {
                seekBarChangeListener.onSeekBarChanged(1, startPercent, endPercent);
            }
            invalidate();
        }
    }

    /**
     * With startPercent at its default of 0 and endPercent at 1, the whole range starts selected.
     */
    private void init2() {
        editable = true;
        touchShowAllEnabled = true;
        moveEnabled = true;
        expendEnabled = true;

        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        //default drawable
        endButtonDrawable = getContext().getResources().getDrawable(R.drawable.blue_right);
        startButtonDrawable = getContext().getResources().getDrawable(R.drawable.blue_left);
        selectedDrawable = new ColorDrawable(0x88222222);
        endBgDrawable = new ColorDrawable(0x88222222);

        //default tag
        seekModel = SEEK_MODEL_EDIT_NORMAL;
        downPoint = new Point();
        secondPoint = new Point();
        endPercent = 1F;
    }

    /**
     * Single-handle drag: the handle is kept between 0 and the full track, with no end handle as a
     * limit, and it reports position 1.
     */
    private void dragSeekBar(MotionEvent event) {
        //get touching point
        int offsetX = (int) event.getX();
        int offsetY = (int) event.getY();
        int offsetDiff = offsetX - downPoint.x;

        //check position
        if (Math.abs(offsetDiff) >= 1) {
            //change start percent
            startPosition += offsetDiff;
            if (startPosition < 0) {
                startPosition = 0;
            } else if (startPosition > mSeekBWidth) {
                startPosition = mSeekBWidth;
            }
            startPercent = (float) startPosition / (float) mSeekBWidth;
            updateLayout();

            //track touching point
            downPoint.set(offsetX, offsetY);

            //callback
            if (seekBarChangeListener != null) {
                seekBarChangeListener.onSeekBarChanged(1, startPercent, endPercent);
            }
            invalidate();
        }
    }

    /**
     * Handle widths come from each drawable's minimum width. The end rect starts at the right edge
     * of the first width, and updateLayout then moves both rects to match the fractions.
     */
    private void initBounds() {
        startButtonWidth = startButtonDrawable.getMinimumWidth();
        endButtonWidth = endButtonDrawable.getMinimumWidth();

        endPosition = (int) (mSeekBWidth * endPercent);
        endButtonRect = new Rect(mMinViewWidth - endButtonWidth, 0, mMinViewWidth, mViewHeight);
        endButtonDrawable.setBounds(endButtonRect);

        startPosition = (int) (startPercent * mSeekBWidth);
        startButtonRect = new Rect(startPosition, 0, startPosition + startButtonWidth, mViewHeight);
        startButtonDrawable.setBounds(startButtonRect);

        startBgRect = new Rect(0, 0, startButtonRect.left, mViewHeight);
        selectedDrawable.setBounds(startBgRect);

        endBgRect = new Rect(endButtonRect.right, 0, mViewWidth, mViewHeight);
        endBgDrawable.setBounds(endBgRect);
    }

    /**
     * super.draw paints the background first, so the handles and shading lie on top.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (editable) {
            drawSeekBar(canvas);
        }
    }

    public int getCurrentSeekModel() {
        return seekModel;
    }

    public int getMaxViewWidth() {
        return mMaxViewWidth;
    }

    public int getViewWidth() {
        return mViewWidth;
    }

    /**
     * Clamps the step so the total stays in range, for example min 200, width 1000, total -700 and
     * x -300 give -100, leaving a total of -800. scrollBy takes the negated step, so a negative
     * total scrolls the content left.
     */
    public void moveByX(int x) {
        int moveX = x;
        if (mEditTotalMove + moveX > 0) {
            moveX = 0 - mEditTotalMove;
        } else if (mEditTotalMove + moveX < mMinViewWidth - mViewWidth) {
            moveX = (mMinViewWidth - mViewWidth) - mEditTotalMove;
        }
        mEditTotalMove = mEditTotalMove + moveX;
        scrollBy(-moveX, 0);
    }

    /**
     * Width and height are read again at each layout, but min and max are fixed only on the first.
     * The prepared listener is called after every layout, not only the first.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        mViewHeight = getHeight();
        mViewWidth = getWidth();
        mSeekBWidth = mViewWidth - startButtonWidth - endButtonWidth;
        if (seekModel == SEEK_MODEL_SEEK_BAR) {
            mSeekBWidth = mViewWidth - startButtonWidth;
        }
        if (firstLayout) {
            mMaxViewWidth = (mViewWidth * 5);
            mMinViewWidth = mViewWidth;
            initBounds();
        }
        updateLayout();
        firstLayout = false;
        super.onLayout(changed, left, top, right, bottom);
        if (preparedListener != null) {
            preparedListener.onPrepared();
        }
    }

    /**
     * Returns true for each event it handles, so it keeps getting the rest of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (seekModel == SEEK_MODEL_NONE) {
            return super.onTouchEvent(event);
        }

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                //track motion
                downPoint.set((int) event.getX(), (int) event.getY());
                touchMode = 10;

                //touch start
                if (hitStartButton()) {
                    touchMode = 1;
                    if (seekModel == SEEK_MODEL_EDIT_EXPEND && touchShowAllEnabled) {
                        //schedule long touching action
                        longTouchPending = true;
                        scheduleLongTouch(1);
                        //set callback
                        if (touchDragListener != null) {
                            touchDragListener.onDragStarted(1);
                        }
                    }
                    return true;
                }

                //touch end
                if (hitEndButton()) {
                    touchMode = 2;
                    if (seekModel == SEEK_MODEL_EDIT_EXPEND && touchShowAllEnabled) {
                        //schedule long touching action
                        longTouchPending = true;
                        scheduleLongTouch(2);
                        //set callback
                        if (touchDragListener != null) {
                            touchDragListener.onDragStarted(2);
                        }
                    }
                    return true;
                }
                // If View does not consume this down event, Android sends no more events of this
                // gesture.
                if (!moveEnabled) {
                    return super.onTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                //drag motion
                if (Math.abs(event.getY() - downPoint.y) >= 2 || Math.abs(event.getX() - downPoint.x) >= 2 || hasMoved) {
                    hasMoved = true;
                    longTouchPending = false;

                    //touch start
                    if (touchMode == 1) {
                        if (seekModel == SEEK_MODEL_EDIT_EXPEND) {
                            //schedule long touching action
                            scheduleLongTouch(1);
                            if (touchShowAllEnabled && longTouchTriggered) {
                                dragStartWithScroll(event);
                            } else {
                                dragStartButton(event);
                            }
                        } else if (seekModel == SEEK_MODEL_EDIT_NORMAL) {
                            dragStartButton(event);
                        } else if (seekModel == SEEK_MODEL_SEEK_BAR) {
                            dragSeekBar(event);
                        }
                    }

                    //touch end button
                    else if (touchMode == 2) {
                        // Seek-bar mode has no case here, so an end-handle touch does nothing in
                        // that mode.
                        if (seekModel == SEEK_MODEL_EDIT_EXPEND) {
                            //schedule showing all screen
                            scheduleLongTouch(2);
                            if (touchShowAllEnabled && longTouchTriggered) {
                                dragEndWithScroll(event);
                            } else {
                                dragEndButton(event);
                            }
                        } else if (seekModel == SEEK_MODEL_EDIT_NORMAL) {
                            dragEndButton(event);
                        }
                    }

                    //movement all view
                    else if (touchMode == 10) {
                        if (moveEnabled) {
                            dragView(event);
                        }
                    }

                    //pinch
                    else if (touchMode == 11 && expendEnabled) {
                        resizeByPinch(event);
                    }
                }

                break;
            // Clearing longTouchTriggered lets the next gesture start the hold timer again.
            case MotionEvent.ACTION_UP:
                //untrack
                longTouchPending = false;
                hasMoved = false;
                longTouchTriggered = false;
                touchMode = 0;
                if (seekModel == SEEK_MODEL_EDIT_EXPEND) {
                    resetToMinWidth();
                }
                if (touchDragListener != null) {
                    touchDragListener.onDragReleased();
                }
                break;
            // getAction is not masked, so this matches only the pointer at index 1 going down,
            // which starts pinch mode.
            case MotionEvent.ACTION_POINTER_2_DOWN:
                if (secondPoint == null) {
                    secondPoint = new Point();
                }
                secondPoint.set((int) event.getX(1), (int) event.getY(1));
                touchMode = 11;
                break;
            case MotionEvent.ACTION_POINTER_2_UP:
                // Moves are ignored from here until a new down event.
                touchMode = 0;
                break;
            // Any other action, including CANCEL, ends the drag the same way UP does, but it only
            // clears longTouchPending, not the hasMoved or longTouchTriggered flags.
            default:
                longTouchPending = false;
                if (seekModel == SEEK_MODEL_EDIT_EXPEND) {
                    resetToMinWidth();
                }
                if (touchDragListener != null) {
                    touchDragListener.onDragReleased();
                }
                break;
        }
        return true;
    }

    public void setEditAbled(boolean editable) {
        this.editable = editable;
    }

    /**
     * The value is not clamped; updateLayout places the end handle at this fraction of the track.
     */
    public void setEndPercent(float endPercent) {
        this.endPercent = endPercent;
        updateLayout();
        invalidate();
    }

    public void setExpendEnabled(boolean expendEnabled) {
        this.expendEnabled = expendEnabled;
    }

    public void setExpendTouchWidth(int width) {
        expendTouchWidth = width;
    }

    /**
     * Bounds are given to the new drawable on the next updateLayout, and startButtonWidth keeps
     * the width read in initBounds.
     */
    public void setLeftDragButtonBg(Drawable drawable) {
        startButtonDrawable = drawable;
        invalidate();
    }

    public void setMoveEnabled(boolean moveEnabled) {
        this.moveEnabled = moveEnabled;
    }

    public void setOnLongTouchListener(OnLongTouchListener longTouchListener) {
        this.longTouchListener = longTouchListener;
    }

    public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
        this.preparedListener = onPreparedListener;
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener onSeekBarChangeListener) {
        this.seekBarChangeListener = onSeekBarChangeListener;
    }

    public void setOnTouchDragButtonListener(OnTouchDragListener onTouchDragButtonListener) {
        this.touchDragListener = onTouchDragButtonListener;
    }

    public void setOnWidthChangeListener(OnWidthChangeListener onWidthChangeListener) {
        this.widthChangeListener = onWidthChangeListener;
    }

    public void setSeekBarSelectedDrawable(Drawable drawable) {
        this.selectedDrawable = drawable;
        invalidate();
    }

    /**
     * The track width for the new mode applies from the next updateLayout, which onLayout or a
     * percent setter calls.
     */
    public void setSeekModel(int model) {
        this.seekModel = model;
        invalidate();
    }

    public void setStartPercent(float startPercent) {
        this.startPercent = startPercent;
        updateLayout();
        invalidate();
    }

    public void setTouchShowAllEnabled(boolean showAll) {
        this.touchShowAllEnabled = showAll;
    }

    /**
     * Ignored in the two-handle modes; moves only the start handle.
     */
    public void updateProgress(float percent) {
        if (seekModel == SEEK_MODEL_SEEK_BAR) {
            startPercent = percent;
            updateLayout();
            invalidate();
        }
    }

    public void updateProgress(long max, long current) {
        if (seekModel == SEEK_MODEL_SEEK_BAR) {
            // For example, max 200 and current 50 give 0.25. With max 0 the float division gives
            // NaN or infinity.
            startPercent = (float) current / (float) max;
            updateLayout();
            invalidate();
        }
    }

    /**
     * The position is 1 for the start handle and 2 for the end handle, here and in the other
     * callbacks.
     */
    public interface OnLongTouchListener {
        void onLongTouch(int position);
    }

    public interface OnPreparedListener {
        void onPrepared();
    }

    public interface OnSeekBarChangeListener {
        void onSeekBarChanged(int position, float startPercent, float endPercent);
    }

    public interface OnTouchDragListener {
        void onDragReleased();

        void onDragStarted(int position);
    }

    public interface OnWidthChangeListener {
        void onWidthChanged(float width);
    }
}
