/*
 * A custom view that draws an audio waveform as gradient-coloured vertical bars over a faint
 * background, with a white progress line. In wave-show mode the content scrolls with playback,
 * keeping the progress line near the centre. In audio-edit mode two handles and tinted masks
 * select a range, kept as fractions (leftPercent, rightPercent) of seekBarWidth, and each change
 * is reported to a SeekBarChangeListener. Holding a handle still for about 0.5 s widens the
 * content to five times the view width and scrolls it, so drags become finer; releasing shrinks it
 * back. All sizes are computed in onLayout and must exist before drawing or touch handling.
 */
package com.fennomex.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cyvetec.xpro.R;

public class AudioWaveSeekBar extends View {

    /**
     * Mode values accepted by setSeekModel; drawing and touch handling branch on them.
     */
    public static final int SEEK_MODEL_WAVE_SHOW = 0X01;
    public static final int SEEK_MODEL_AUDIO_EDIT = 0X02;
    private float defaultBarWidth;
    private Drawable leftMask;
    private Drawable rightMask;
    private Drawable leftHandle;
    private Drawable rightHandle;
    private float barWidth;
    private Paint paint;
    private int viewHeight;
    private double[] waveData;
    private int waveMax;
    private int waveMin;
    private Shader gradient;
    private int progressX;
    private int centerX;
    private Drawable waveBackground;
    private int scrollOffset;

    /**
     * The track that handle offsets move along: the current content width minus both handle
     * widths.
     */
    private int seekBarWidth;
    /**
     * Fractions of seekBarWidth; layoutHandles turns them back into pixel positions whenever the
     * track width changes.
     */
    private float leftPercent;
    private float rightPercent;
    private int seekModel;
    private Point lastTouchPoint;
    private Point tempPoint;
    /**
     * Offsets within the track, not view x positions; layoutHandles adds leftHandleWidth to place
     * the right handle.
     */
    private int leftHandleX;
    private int rightHandleX;
    private int leftHandleWidth;
    private int rightHandleWidth;
    private int maxWidth; // 5倍宽度
    private int currentWidth;
    private int minWidth;
    private Rect rightHandleRect;
    private Rect leftHandleRect;
    private long selectedTime;
    private Rect leftMaskRect;
    private Rect rightMaskRect;
    /**
     * 0 means no handle, 1 the left handle, 2 the right handle; it is set on ACTION_DOWN and
     * cleared on release.
     */
    private int touchTarget;
    /**
     * scrollContent keeps this within [minWidth - maxWidth, 0], and it is always the negative of
     * the view's horizontal scroll.
     */
    private int scrolledDistance;
    private boolean touching;
    private boolean longPressed;
    private Thread animThread = null;
    /**
     * The long-press thread posts here so the width change runs on the thread that created the
     * view. What 1 expands for the right handle; what 2 expands for the left handle.
     */
    private Handler animHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    expandWidthRight();
                    break;
                case 2:
                    expandWidthLeft();
                    break;
                default:
                    break;
            }
        }
    };
    private SeekBarChangeListener changeListener = null;
    private PreparedListener preparedListener = null;

    public AudioWaveSeekBar(Context context) {
        super(context);
        initPaintAndDrawables();
    }

    public AudioWaveSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaintAndDrawables();
    }

    public AudioWaveSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaintAndDrawables();
    }

    // 放大原始宽度的5倍
    private void expandWidthRight() {
        // Example: with a 400 px view the width grows from 400 to 2000. With rightPercent 0.5 the
        // content scrolls by (2000 - 400) * 0.5 = 800 px, bringing the right handle's area into
        // view.
        currentWidth = maxWidth;
        seekBarWidth = currentWidth - rightHandleWidth - leftHandleWidth;
        int scrollValue = (int) ((maxWidth - minWidth) * rightPercent);
        scrollContent(-scrollValue);
        layoutHandles();

        invalidate();
    }

    // after a 0.5s hold on a handle, switch to the expanded (long press) mode
    private void runWaveAnimation(final int mode) {
        // Only one long-press timer may run at a time, so any earlier one is interrupted.
        if (animThread != null && animThread.isAlive()) {
            animThread.interrupt();
        }

        touching = true;
        animThread = new Thread() {
            @Override
            public void run() {
                int i = 0;
                try {
                    if (isInterrupted() || longPressed) {
                        return;
                    }
                    longPressed = false;
                    // This polls 50 times at 10 ms intervals and stops early if touching turns
                    // false or the thread is interrupted.
                    for (; i < 50; i++) {
                        sleep(10);
                        if (isInterrupted() || !touching) {
                            break;
                        }
                    }
                    // The timer fires only if touching stayed true for the whole wait, meaning
                    // there was no 2 px move and no release within about 0.5 s. The left handle
                    // (mode 1) posts what 2 and the right handle posts what 1.
                    if (i >= 49 && touching) {
                        longPressed = true;
                        if (mode == 1) {
                            Message.obtain(animHandler, 2).sendToTarget();
                        } else {
                            Message.obtain(animHandler, 1).sendToTarget();
                        }
                    }
                } catch (InterruptedException ie) {
                    return;
                }
            }
        };
        animThread.start();
    }

    // draw line frames
    private void drawHandleFrames(Canvas canvas) {
        // draw line frames
        paint.setColor(0xDD41ADD4);
        paint.setStyle(Paint.Style.STROKE);
        paint.setShader(null);
        paint.setStrokeWidth(4);
        rightHandle.draw(canvas);
        leftHandle.draw(canvas);
        leftMask.draw(canvas);
        rightMask.draw(canvas);
        // Outlines the selected region between the inner edges of the two handles.
        canvas.drawRect(leftHandleRect.right, 0, rightHandleRect.left, viewHeight, paint);
    }

    private void drawWaveBars(Canvas canvas, double[] mWaveList) {
        // draw wave bars
        if (mWaveList == null) {
            return;
        }

        // When the bars at the default width would not fill the view, each bar is widened to span
        // it. Example: 40 values * 5 px = 200 px is less than 400 px, so barWidth becomes 10.
        if ((float) mWaveList.length * defaultBarWidth < currentWidth) {
            barWidth = (float) currentWidth / mWaveList.length;
        }
        // The stroke is 2 px narrower than the bar pitch, which leaves a gap between adjacent
        // bars.
        paint.setStrokeWidth(barWidth - 2);
        paint.setShader(gradient);

        if (mWaveList != null) {
            // Pixels per unit of amplitude: a value equal to waveMax reaches the full view height
            // and waveMin reaches zero.
            float ratio = (float) (waveMax - waveMin) / viewHeight;
            int height;
            int bWidth = mWaveList.length;
            for (int i = 0; i < bWidth; i++) {
                height = (int) ((mWaveList[i] - waveMin) / ratio);
                canvas.drawLine(leftHandleWidth + i * barWidth, viewHeight,
                        rightHandleWidth + i * barWidth, viewHeight - height,
                        paint);
            }
        }
    }

    private void moveRightHandle(MotionEvent event) {
        int itemx = (int) event.getX();
        int itemy = (int) event.getY();
        int offsetX = itemx - lastTouchPoint.x;
        // Sub-pixel moves are ignored and lastTouchPoint is left unchanged, so small moves
        // accumulate until they reach a whole pixel.
        if (Math.abs(offsetX) < 1) {
            return;
        }
        rightHandleX += offsetX;
        // The right handle is kept between the left handle and the end of the track.
        if (rightHandleX > seekBarWidth) {
            rightHandleX = seekBarWidth;
        } else if (rightHandleX < leftHandleX) {
            rightHandleX = leftHandleX;
        }
        rightPercent = (float) rightHandleX / seekBarWidth;
        layoutHandles();

        lastTouchPoint.set(itemx, itemy);
        if (changeListener != null) {
            changeListener.onRangeChanged(2, leftPercent, rightPercent);
        }
        invalidate();
    }

    private double[] resampleWave(double[] mWaveList, int mode) {
        double nList[] = null;
        if (mWaveList == null) {
            return null;
        }

        // This is the width the data would need at the default bar width, compared against the
        // track width when expanded (mode 1) or at normal size (mode 2).
        int allWdith = (int) ((float) mWaveList.length * defaultBarWidth);
        float ratio;
        if (mode == 1) {
            ratio = (float) allWdith / (maxWidth - leftHandleWidth - rightHandleWidth);
        } else {
            ratio = (float) allWdith / (minWidth - leftHandleWidth - rightHandleWidth);
        }
        if (ratio > 1) {
            // draw most wave data
            int bWidth = (int) ((float) seekBarWidth / (defaultBarWidth));
            ratio = (float) mWaveList.length / bWidth;
            nList = new double[bWidth];
            for (int i = 0; i < bWidth; i++) {
                nList[i] = mWaveList[(int) (i * ratio)];
            }
        } else {
            // draw all wave data
            barWidth = (float) seekBarWidth / mWaveList.length;
            nList = mWaveList;
        }
        return nList;
    }

    private void expandWidthLeft() {
        currentWidth = maxWidth;
        currentWidth = maxWidth;
        seekBarWidth = currentWidth - rightHandleWidth - leftHandleWidth;

        int scrollValue = (int) ((maxWidth - minWidth) * leftPercent);
        scrollContent(-scrollValue);
        layoutHandles();
        invalidate();
    }

    // scroll the content
    private void scrollContent(int scrollValue) {
        // The change is clamped so scrolledDistance stays in [minWidth - maxWidth, 0]. Example:
        // with a range of [-1600, 0], a distance of -1500 and a request of -300, only -100 is
        // applied.
        if (scrolledDistance + scrollValue > 0) {
            scrollValue = 0 - scrolledDistance;
        } else if (scrolledDistance + scrollValue < minWidth - maxWidth) {
            scrollValue = minWidth - maxWidth - scrolledDistance;
        }
        scrolledDistance += scrollValue;
        // The sign is reversed, so a negative scrolledDistance means the view is scrolled right by
        // that amount.
        scrollBy(-scrollValue, 0);
    }

    // draw progress line
    private void drawProgressLine(Canvas canvas) {
        paint.setColor(0xFFFFFFFF);
        paint.setStrokeWidth(2);
        paint.setShader(null);
        canvas.drawLine(progressX, 0, progressX, viewHeight, paint);
    }

    // draw a part or all wave bars
    private void drawWaveBarsClipped(Canvas canvas, double[] drawWaveData) {
        paint.setStrokeWidth(barWidth - 2);
        paint.setShader(gradient);

        if (drawWaveData != null) {
            float ratio = (float) (waveMax - waveMin) / viewHeight;
            int height;
            int bWidth = drawWaveData.length;
            for (int i = 0; i < bWidth; i++) {
                height = (int) ((drawWaveData[i] - waveMin) / ratio);
                // clip the bar out of the range
                if (leftHandleWidth + i * barWidth > currentWidth - rightHandleWidth) {
                    return;
                }
                canvas.drawLine(leftHandleWidth + i * barWidth, viewHeight,
                        leftHandleWidth + i * barWidth, viewHeight - height,
                        paint);
            }
        }
    }

    // move left handle
    private void moveLeftHandle(MotionEvent event) {
        int itemx = (int) event.getX();
        int itemy = (int) event.getY();
        int offsetX = itemx - lastTouchPoint.x;
        if (Math.abs(offsetX) < 1)
            return;
        leftHandleX += offsetX;
        // The left handle is kept between the start of the track and the right handle.
        if (leftHandleX < 0) {
            leftHandleX = 0;
        } else if (leftHandleX > rightHandleX) {
            leftHandleX = rightHandleX;
        }
        leftPercent = (float) leftHandleX / seekBarWidth;
        layoutHandles();

        lastTouchPoint.set(itemx, itemy);
        if (changeListener != null) {
            changeListener.onRangeChanged(1, leftPercent, rightPercent);
        }
        invalidate();
    }

    // 设置原始宽度
    private void shrinkWidth() {
        currentWidth = minWidth;
        seekBarWidth = minWidth - leftHandleWidth - rightHandleWidth;
        // Adding -scrolledDistance brings the scroll back to exactly 0. The percents are kept, so
        // the handles keep their relative positions on the smaller track.
        scrollContent(-scrolledDistance);
        layoutHandles();
        invalidate();
    }

    // draw wave bars
    private void drawWave(Canvas canvas) {
        // barWidth is reset to the default on every frame before the helpers may stretch it.
        barWidth = defaultBarWidth;
        if (seekModel == SEEK_MODEL_WAVE_SHOW) {
            drawWaveBars(canvas, waveData);
        } else if (seekModel == SEEK_MODEL_AUDIO_EDIT) {
            // When the view is expanded, sampling uses the five-times width (mode 1); otherwise it
            // uses the normal width (mode 2).
            if (currentWidth == maxWidth) {
                drawLeftWave(canvas);
            } else {
                drawRightWave(canvas);
            }
        }
    }

    // only moving right handle, and scroll the content
    private void dragRightWithScroll(MotionEvent event) {
        int itemx = (int) event.getX();
        int itemy = (int) event.getY();
        int offsetX = itemx - lastTouchPoint.x;
        if (Math.abs(offsetX) < 1) {
            return;
        }
        // The content scrolls 5 px against each finger pixel while the handle moves 6 px in
        // content, so on screen the handle moves about 1 px per finger pixel. Example: a 3 px drag
        // moves the handle 18 px and scrolls 15 px, a net 3 px. This holds only while the scroll
        // is not clamped.
        scrollContent(-offsetX * 5);
        rightHandleX += offsetX * 6;
        if (rightHandleX > seekBarWidth) {
            rightHandleX = seekBarWidth;
        } else if (rightHandleX < leftHandleX) {
            rightHandleX = leftHandleX;
        }
        rightPercent = (float) rightHandleX / seekBarWidth;
        layoutHandles();

        lastTouchPoint.set(itemx, itemy); // the move horizontal not vertical
        if (changeListener != null) {
            changeListener.onRangeChanged(2, leftPercent, rightPercent);
        }
        invalidate();
    }

    // used in the MODEL_AUDIO_EDIT, in order to clip the part wave data according to the handle position
    private void drawLeftWave(Canvas canvas) {
        double[] drawWaveData = resampleWave(waveData, 1);
        if (drawWaveData == null) {
            return;
        }
        drawWaveBarsClipped(canvas, drawWaveData);
    }

    // only moving left handle, and scroll the content
    private void dragLeftWithScroll(MotionEvent event) {
        int itemx = (int) event.getX();
        int itemy = (int) event.getY();
        int offsetX = itemx - lastTouchPoint.x;

        if (Math.abs(offsetX) < 1) {
            return;
        }

        scrollContent(-offsetX * 5);
        leftHandleX += offsetX * 6;
        if (leftHandleX < 0) {
            leftHandleX = 0;
        } else if (leftHandleX > rightHandleX) {
            leftHandleX = rightHandleX;
        }
        // The percent is recomputed from the clamped offset, so the listener always receives a
        // value between 0 and rightPercent.
        leftPercent = (float) leftHandleX / seekBarWidth;
        layoutHandles();

        lastTouchPoint.set(itemx, itemy); // the move horizontal not vertical
        invalidate();

        if (changeListener != null) {
            changeListener.onRangeChanged(1, leftPercent, rightPercent);
        }
    }

    // whether the last touch point hits the left handle (with a 10px margin)
    private boolean isOnLeftHandle() {
        Rect rec = new Rect();
        rec.set(leftHandleRect.left - 10,
                leftHandleRect.top - 10,
                leftHandleRect.right + 10,
                leftHandleRect.bottom + 10);
        // Subtracting scrolledDistance converts the screen touch x into content coordinates, so
        // hit-testing still works while scrolled.
        return rec.contains(lastTouchPoint.x - scrolledDistance,
                lastTouchPoint.y);
    }

    // used in the MODEL_AUDIO_EDIT, in order to clip the part wave data according to the handle position
    private void drawRightWave(Canvas canvas) {
        double[] drawWaveData = resampleWave(waveData, 2);
        if (drawWaveData == null) {
            return;
        }
        drawWaveBarsClipped(canvas, drawWaveData);
    }

    // whether the last touch point hits the right handle (with a 10px margin)
    private boolean isOnRightHandle() {
        Rect rec = new Rect();
        rec.set(rightHandleRect.left - 10,
                rightHandleRect.top - 10,
                rightHandleRect.right + 10,
                rightHandleRect.bottom + 10);
        return rec.contains(lastTouchPoint.x - scrolledDistance,
                lastTouchPoint.y);
    }

    // release the start and end seek handle to suit for the current size
    private void layoutHandles() {
        // This requires the rects from initEditBounds to exist. Both handle offsets are rebuilt
        // from the percents of the current track width.
        leftHandleX = (int) (seekBarWidth * leftPercent);
        leftHandleRect.right = leftHandleX + leftHandleWidth;
        leftHandleRect.left = leftHandleX;

        leftHandle.setBounds(leftHandleRect);

        rightHandleX = (int) (seekBarWidth * rightPercent);
        // The right rect starts leftHandleWidth past its offset, so when both offsets are equal
        // the two handles sit side by side instead of overlapping.
        rightHandleRect.left = rightHandleX + leftHandleWidth;
        rightHandleRect.right = rightHandleRect.left + rightHandleWidth;

        rightHandle.setBounds(rightHandleRect);

        // The masks tint everything outside the handles: from the left mask's start up to the left
        // handle, and from the right handle to the content's end.
        leftMaskRect.right = leftHandleRect.left;
        leftMask.setBounds(leftMaskRect);

        rightMaskRect.left = rightHandleRect.right;
        rightMaskRect.right = currentWidth;
        rightMask.setBounds(rightMaskRect);
    }

    private void initPaintAndDrawables() {
        paint = new Paint();
        paint.setAntiAlias(true);
        waveBackground = getContext().getResources().getDrawable(R.drawable.bg_wave);

        rightHandle = getContext().getResources().getDrawable(R.drawable.seekbar_button_right_blue);
        leftHandle = getContext().getResources().getDrawable(R.drawable.seekbar_button_left_blue);
        leftMask = new ColorDrawable(0x7D41ADD4);
        rightMask = new ColorDrawable(0x7D41ADD4);

        seekModel = SEEK_MODEL_WAVE_SHOW;
        lastTouchPoint = new Point();
        tempPoint = new Point();
        // The full range is selected by default, and bars are 5 px wide unless stretched.
        rightPercent = 1f;
        defaultBarWidth = 5;
    }

    // init the handle and mask bounds
    private void initEditBounds() {
        // Each handle's width comes from its drawable's minimum width. The rects need viewHeight
        // and currentWidth from layout, so if this is called before layout the rects have zero
        // size.
        leftHandleWidth = leftHandle.getMinimumWidth();
        rightHandleWidth = rightHandle.getMinimumWidth();

        rightHandleRect = new Rect(currentWidth - rightHandleWidth, 0,
                currentWidth, viewHeight);
        rightHandle.setBounds(rightHandleRect);

        leftHandleRect = new Rect(0, 0, leftHandleWidth, viewHeight);
        leftHandle.setBounds(leftHandleRect);

        leftMaskRect = new Rect(0, 0, 0, viewHeight);
        leftMask.setBounds(leftMaskRect);

        // Both masks start with zero width at the content edges.
        rightMaskRect = new Rect(currentWidth, 0, currentWidth, viewHeight);
        rightMask.setBounds(rightMaskRect);
    }

    private void initGradientAndSizes() {
        int waveGradientColors[] = new int[]{0xFF5E005E, 0xFF750075, 0xFF930093, 0xFFAE00AE, 0xFFD200D2, 0xFFE800E8, 0xFFFF00FF, 0xFFFF44FF, 0xFFFF77FF, 0xFFFF8EFF, 0xFFFFA6FF, 0xFFFFBFFF, 0xFFFFD0FF, 0xFFFFE6FF};
        viewHeight = getHeight();
        currentWidth = getWidth();
        // This vertical gradient spans the view height, and MIRROR reflects it beyond that height.
        gradient = new LinearGradient(0, 0, 0, viewHeight, waveGradientColors, null, Shader.TileMode.MIRROR);
        centerX = currentWidth / 2;
        // The expanded width is five times the laid-out width, and the normal width is the
        // laid-out width itself.
        maxWidth = currentWidth * 5;
        minWidth = currentWidth;
        seekBarWidth = currentWidth - leftHandleWidth - rightHandleWidth;
        waveBackground.setBounds(-5, 0, currentWidth, viewHeight);
        // The background is drawn at about 13% opacity (34 of 255).
        waveBackground.setAlpha(34);
        if (seekModel == SEEK_MODEL_AUDIO_EDIT) {
            initEditBounds();
            layoutHandles();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The background bounds follow scrollOffset, so it stays under the visible part while
        // playback scrolls the view.
        waveBackground.setBounds(scrollOffset - 1, 0, scrollOffset + currentWidth, viewHeight);
        waveBackground.draw(canvas);
        if (seekModel == SEEK_MODEL_WAVE_SHOW) {
            drawWave(canvas);
            drawProgressLine(canvas);
        } else if (seekModel == SEEK_MODEL_AUDIO_EDIT) {
            // Handles and masks are drawn after the wave so they cover it, and the progress line
            // is drawn last, on top.
            drawWave(canvas);
            drawHandleFrames(canvas);
            drawProgressLine(canvas);
        }
    }

    public int getDragBarWidth() {
        // This returns the average of the two handle widths.
        return (leftHandleWidth + rightHandleWidth) / 2;
    }

    public int getMinSeekBarWidth() {
        return minWidth - leftHandleWidth - rightHandleWidth;
    }

    public int getSeekBarWidth() {
        return seekBarWidth;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Sizes and edit bounds are rebuilt on every layout pass, and the prepared listener is
        // notified each time, not just once.
        initGradientAndSizes();
        if (preparedListener != null) {
            preparedListener.onPrepared();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;
        // Outside edit mode, touches get the default View handling.
        if (seekModel != SEEK_MODEL_AUDIO_EDIT) {
            result = super.onTouchEvent(event);
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchPoint.set((int) event.getX(), (int) event.getY());
                    // The left handle is tested first, so it wins when the two padded hit areas
                    // overlap.
                    if (isOnLeftHandle()) {
                        touchTarget = 1;
                        touching = true;
                        runWaveAnimation(1);
                        if (changeListener != null) {
                            changeListener.onDragStart();
                        }
                    } else if (isOnRightHandle()) {
                        touchTarget = 2;
                        touching = true;
                        runWaveAnimation(2);
                        if (changeListener != null) {
                            changeListener.onDragStart();
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A move must be at least 2 px on either axis to count.
                    if (Math.abs(event.getX() - lastTouchPoint.x) >= 2 ||
                            Math.abs(event.getY() - lastTouchPoint.y) >= 2) {
                        // Starting the timer sets touching true, and it is set back to false
                        // straight after the drag. The new timer therefore sees no touch and
                        // cannot fire, so any move cancels a pending long press.
                        touching = false;
                        if (touchTarget == 1) {
                            runWaveAnimation(1);
                            if (longPressed) {
                                dragLeftWithScroll(event);
                            } else {
                                moveLeftHandle(event);
                            }
                        } else if (touchTarget == 2) {
                            runWaveAnimation(2);
                            if (longPressed) {
                                dragRightWithScroll(event);
                            } else {
                                moveRightHandle(event);
                            }
                        }
                        touching = false;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // On release or cancel, the long-press state is cleared and an expanded view
                    // shrinks back to its normal width.
                    touching = false;
                    longPressed = false;
                    touchTarget = 0;
                    shrinkWidth();
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    public void reSet() {
        // This returns both the view scroll and the playback progress to the start.
        scrollTo(0, 0);
        progressX = 0;
        centerX = currentWidth / 2;
        scrollOffset = 0;
        waveBackground.setBounds(-5, 0, currentWidth, viewHeight);
        invalidate();
    }

    public void setOnPreParedListener(PreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnSeekBarChangeListener(SeekBarChangeListener listener) {
        changeListener = listener;
    }

    public void setSeekModel(int model) {
        seekModel = model;
        if (seekModel == SEEK_MODEL_AUDIO_EDIT) {
            // The handle rects are rebuilt from the current size, so after layout the handles
            // start at the two edges.
            initEditBounds();
        }
        invalidate();
    }

    public void setSelectedPercent(float s, float e) {
        // The values are used as given, with no clamping; they are meant to be fractions from 0 to
        // 1 with s no greater than e.
        leftPercent = s;
        rightPercent = e;
        layoutHandles();
        invalidate();
    }

    public void setWaveList(double[] waveList, int max, int min) {
        // The array is kept by reference, and max and min set the amplitude range used to scale
        // bar heights.
        waveData = waveList;
        waveMax = max;
        waveMin = min;
        invalidate();
    }

    public void updateEditProgress(long position, long duration) {
        float percent = (float) position / (float) duration;
        // This maps playback position onto the track. The view is redrawn only while the line is
        // left of the right handle.
        int distance = (int) (seekBarWidth * percent);
        progressX = distance + leftHandleWidth;
        if (progressX < rightHandleRect.left) {
            // update the progress cursor position
            invalidate();
        }
    }

    public void updateProgress(long position, long duration) {
        // The end of the selection is expressed in the same units as duration.
        selectedTime = (long) (duration * rightPercent);
        float percent = (float) position / (float) duration;
        // Progress is measured in pixels across the full wave width (bar count * current
        // barWidth). This needs waveData to be set.
        int barCount = (int) (percent * (waveData.length * barWidth));
        progressX = barCount + leftHandleWidth;
        // Once progress passes half the view width and more wave remains, the view scrolls so the
        // line stays centred. Example: 400 px wide with progress at 500 + handle width scrolls to
        // 300 + handle width.
        if (progressX >= currentWidth / 2 && scrollOffset < waveData.length * barWidth - currentWidth) {
            scrollTo(progressX - currentWidth / 2, 0);
            scrollOffset = progressX - currentWidth / 2;
            centerX = progressX;
        }
        // update the progress cursor position
        invalidate();
    }

    public interface SeekBarChangeListener {
        public void onDragStart();

        /**
         * direction is 1 when the left handle moved and 2 when the right handle moved, and both
         * current fractions are passed.
         */
        public void onRangeChanged(int direction, float leftxL, float rightxL);
    }

    public interface PreparedListener {
        void onPrepared();
    }
}
