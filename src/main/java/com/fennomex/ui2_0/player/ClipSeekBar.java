/*
 * A horizontal seek control whose mode, chosen with setModel, builds one progress handle, a clip
 * start and end pair, or a movable, resizable window called the trank. Each handle is a child
 * RelativeLayout padded or inset by touchArea, so the grab area is wider than the visible Button.
 * A ViewDragHelper takes every touch: tryCaptureView decides by mode, clamp methods bound each
 * drag and turn pixels into 0-to-1 fractions, and listeners receive changes and releases. After
 * the children are drawn, draw overlays shadows, covers and the trank rectangle. Programmatic
 * updates rewrite layout margins and clear layoutDirty, because onLayout only lays out children
 * while that flag is false.
 */
package com.fennomex.ui2_0.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.fennomex.ui2_0.bean.CropBounds;

import java.util.ArrayList;
import java.util.List;

public class ClipSeekBar extends RelativeLayout {
    /**
     * The four mode values accepted by setModel. SIMPLE and PROGRESS_BAR build the same single
     * handle, but only PROGRESS_BAR accepts updateProgress and live setSeekBar changes.
     */
    public final static int SEEK_BAR_MODEL_SIMPLE = 1;
    public final static int SEEK_BAR_MODEL_CLIP_SEEK_RANGE = 2;
    public final static int SEEK_BAR_MODEL_CLIP_TRANK_RANGE = 3;
    public final static int SEEK_BAR_PROGRESS_BAR = 4;
    /**
     * -1 matches no mode, so until setModel is called draw adds nothing and tryCaptureView refuses
     * every drag.
     */
    protected int seekBarModel = -1;
    private final int defaultSize = 50;
    private final int scaleFactor = 3;
    /**
     * Taken from the first layout pass; onViewReleased restores the view to this size after the
     * handler has enlarged it.
     */
    private int baseWidth;
    private int baseHeight;
    private int widthScale = 1;
    /**
     * Extra touch margin in pixels on each side of a handle. Handle layouts use a margin of
     * -touchArea and padding or inner margins of touchArea, so a layout whose left is -touchArea
     * shows its button at x 0. Every clamp and ratio formula adds or subtracts this offset.
     */
    private int touchArea = 100;
    private boolean pressed = false;

    private boolean initialized = false;
    /**
     * Cover spans drawn in trank mode; cleared by clearCover and on every mode change.
     */
    private List<CropBounds> covers = new ArrayList<>();
    private ViewDragHelper dragHelper = null;

    /**
     * 滑动条及滑块
     */
    protected int seekBarWidth = defaultSize;
    protected int clipBarSize = defaultSize;
    protected Button seekBarButton = null;
    private RelativeLayout seekBarLayout = null;

    protected Button trankButton = null;
    private RelativeLayout trankLayout = null;

    protected Button clipStartButton = null;
    private RelativeLayout clipStartLayout = null;
    protected Button clipEndButton = null;
    private RelativeLayout clipEndLayout = null;
    /**
     * Handle drawables are read only when setModel builds the handles; the cover and shadow
     * drawables are reused for every span they paint.
     */
    private Drawable seekBarDrawable = null, clipStartDrawable = null, clipEndDrawable = null, trankDrawable = null, coverDrawable, shadowLeft, shadowRight;
    /**
     * Pixel rectangle painted as the trank window, in this view's coordinates. It is created by
     * the first updateTrankRect call and is not reset by clearViews.
     */
    private Rect trankBounds = null;
    private boolean limitBorder = true;
    private boolean trankCallbackEnabled = true;


    /**
     * Capture gate: in seek or trank mode a drag is accepted only when this points at that mode's
     * layout, and in clip mode when this or lastActiveView points at the clip start layout. Each
     * create method sets it and clearViews nulls it.
     */
    private RelativeLayout activeView;
    private RelativeLayout lastActiveView;

    private boolean touchable = true;

    /**
     * On any message, sets widthScale to scaleFactor and resizes this view to scaleFactor times
     * its base size; onViewReleased later returns it to baseWidth by baseHeight. Message codes 0
     * and 1 add nothing further.
     */
    private Handler handler = new Handler()  {
        @Override
        public void handleMessage(Message msg) {
            widthScale = scaleFactor;
            setViewSize(baseWidth * scaleFactor, baseHeight * scaleFactor);
            switch (msg.what){
                case 0:
                    break;
                case 1:
                    break;
            }
        }
    };

    private PaintFlagsDrawFilter drawFilter;  //抗锯齿

    /**
     * True while a drag is captured; updateProgress ignores external progress while it is set, so
     * the held handle is not moved under the finger.
     */
    private boolean interruptUpdate = false;
    /**
     * 克拉坦区域
     */
    private float trankPosition;
    /**
     * Trank and progress values are fractions of the view width; trankEnd is kept equal to
     * trankPosition + trankLength and serves as the fixed right edge in updateTrankLeftPosition.
     */
    private float progress;
    /**
     * Clip fractions are measured against getWidth() minus two clip bar widths, the distance the
     * bars can travel.
     */
    private float clipStartRatio;
    private float clipEndRatio;
    private float trankLength;
    private float trankEnd;

    private String trankText = "";
    private Paint textPaint;
    private int trankTextColor = Color.BLACK;

    /**
     * While true, onLayout skips laying out children, so a dragged handle is not snapped back to
     * its stored margins. Methods that change margins reset it to false so the next pass applies
     * them.
     */
    private boolean layoutDirty = false;
    private Thread updateThread = null;
    private boolean captured = false;
    private boolean dragging = false;
    private boolean longTouchEnabled = false;

    private OnTouchSeekBarListener touchListener = null;
    private OnProgressChangeListener progressListener = null;
    private OnTrankChangeListener trankListener = null;
    private OnClipBarChangeListener clipBarListener = null;
    /**
     * The drag helper and the default drawables are built here; handles are built only when
     * setModel is called.
     */
    public ClipSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
        this.setBackgroundColor(Color.TRANSPARENT);
    }


    /**
     * 克拉坦限位
     * @param left
     */
    private int clampTrankLeft(int left){
        // Bounds the trank layout's left edge so its visible part, inset by touchArea, stays
        // inside the view when limitBorder is set; trankWidth is that visible width. E.g. width
        // 1000, touchArea 100, visible width 300: a left of -150 becomes -100, and 700 becomes
        // 1000-300-100 = 600, so the window spans 700 to 1000. With limitBorder false any left
        // passes through.
        int leftAdj = left, rightAdj = left,trankWidth = trankLayout.getLayoutParams().width-(touchArea*2) ;
        if(!limitBorder){
            leftAdj = left;
        }
        else{
            if(left < -touchArea){
                leftAdj = -touchArea;
            }
           rightAdj = left+touchArea;
            if(rightAdj + trankWidth > getWidth()) {
                leftAdj = getWidth() - trankWidth - touchArea;
            }
        }
        return leftAdj;
    }

    /**
     * 初始化
     */
    private void initDefaults(){
       // Both shadow fields point at one drawable, so setting the right shadow's bounds moves the
       // same object; drawClipShadows draws each side right after setting its bounds, so the two
       // draws still land apart.
       shadowLeft = shadowRight = new ColorDrawable(0x33008888);
       coverDrawable = new ColorDrawable(0xAAFFFFFF);
        // Applied to the canvas in draw so the overlays get anti-aliasing and bitmap filtering.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
        // The helper is created once and survives mode changes; each callback compares the child
        // against the current layout fields.
        initDragHelper();
    }

    /**
     * 设置视图大小
     * @param width
     * @param height
     */
    private void setViewSize(int width,int height){
        // Needs this view to already have layout params, that is, to have been added to a parent.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        params.height = height;
        setLayoutParams(params);
    }

    /**
     * 绘制克拉坦（可移动的区域画）
     * @param canvas
     */
    private void drawTrankBar(Canvas canvas){
        // Falls back to a plain blue fill when setTrankBar was not called.
        if(trankDrawable == null){
            trankDrawable = new ColorDrawable(Color.BLUE);
        }
        if(trankBounds != null) {
            trankDrawable.setBounds(trankBounds);
            trankDrawable.draw(canvas);
            // drawCovers runs before this in draw and creates textPaint lazily, so trank text is
            // only drawn after that set-up.
            drawText(canvas, trankText, trankBounds.left, trankBounds.right , trankTextColor);
        }
    }

    /**
     * Fits text to a pixel span: the size is the span divided by the character count, capped at
     * two thirds of the height, and the leftover span centers it. E.g. span 300, "ABCD", height
     * 90: 300/4 = 75, capped to 60, leftover 60, drawn at left+30 with baseline 45+30 = 75. Null
     * or empty text draws nothing.
     */
    private void drawText(Canvas canvas, String text, int leftOffet, int rightOffset,int textColor) {
        if (text == null || text.length() == 0) {
            return;
        }
        textPaint.setColor(textColor);
        int textSize = (rightOffset - leftOffet) / text.length();
        // Integer division runs first, so a height of 100 caps at 33*2 = 66.
        if (textSize > getHeight() / 3 * 2) {
            textSize = getHeight() / 3 * 2;
        }
        textPaint.setTextSize(textSize);
        int leaveSpace = (rightOffset - leftOffet - text.length() * textSize);
        if (textSize < 0) {
            leaveSpace = 0;
        }
        canvas.drawText(text, 0, text.length(), leftOffet + leaveSpace / 2, getHeight() / 2 + textSize / 2, textPaint);
    }

    /**
     * 裁剪终点限位
     * @param left
     * @return
     */
    private int clampClipEnd(int left){
        // Keeps the end layout between the start layout's left plus one bar width and
        // getWidth()-touchArea-clipBarSize, where the bar's right side meets the view edge. E.g.
        // width 1000, touchArea 100, bar 50, start layout at -100: allowed lefts are -50 to 850.
        if(left > getWidth()- touchArea - clipBarSize){
            left = getWidth()- touchArea - clipBarSize;
        }
        else if(left < clipStartLayout.getLeft() + clipBarSize) {
            left = clipStartLayout.getLeft() + clipBarSize;
        }
        else if(left <  - touchArea) {
            left =  - touchArea;
        }

        return left;
    }

    /**
     * 创建ClipSeekBar
     */
    private void initClipBars(){
        // Start must be built first: createClipEnd points lastActiveView at the start layout, and
        // clampClipEnd reads the start layout's left.
        createClipStart();
        createClipEnd();
    }

    /**
     * 绘制封面
     * @param canvas
     */
    private void drawCovers(Canvas canvas){
        if(textPaint == null) {
            textPaint = new Paint();
            textPaint.setTextSize(10);
            textPaint.setColor(Color.BLACK);
        }
        for(int i = 0; i < covers.size(); i++){
            Drawable coverShow = coverDrawable;
            CropBounds bounds = covers.get(i);
            // Each CropBounds is read as a span: width is the start fraction and height the end
            // fraction of the view width, path the label and type the label color. E.g. width 0.2
            // and height 0.5 on a 1000 px view paint 200 to 500.
            int leftOffset = (int)(bounds.width  * getWidth() );
            int rightOffset = (int)(bounds.height * getWidth() );
            coverShow.setBounds(leftOffset, 0,rightOffset , getHeight());
            coverShow.getBounds().bottom = getHeight();
            coverShow.draw(canvas);

            if (bounds.path != null){
                drawText(canvas, bounds.path, leftOffset, rightOffset, bounds.type);
            }
        }
    }

    /**
     * 裁剪起点限位
     * @param left
     * @return
     */
    private int clampClipStart(int left) {
        // The lowest left is -touchArea, which puts the bar at x 0, and the start bar must stay at
        // least one bar width left of the end layout's left. E.g. end layout at 600 with bar 50: a
        // requested 580 becomes 550. The rightmost check runs only when neither earlier case
        // matched.
        if(left <=  - touchArea){
            left = - touchArea;
        }
        else if(left + clipBarSize > clipEndLayout.getLeft()) {
            left = clipEndLayout.getLeft() - clipBarSize;
        }
        else if(left >  getWidth() - touchArea * 2) {
            left =  getWidth()- touchArea * 2;
        }
        return left;
    }

    /**
     * 绘制进度条左阴影
     * @param canvas
     */
    private void drawSeekBarLeftShadow(Canvas canvas) {
        // Shades from 0 to the seek button's visible left edge, the layout left plus touchArea, so
        // the part before the handle is covered.
        shadowLeft.setBounds(0, 0, seekBarLayout.getLeft() + touchArea, getHeight());
        shadowLeft.draw(canvas);
    }

    /**
     * 进度条限位
     * @param left
     * @return
     */
    private int clampSeekBar(int left){
        // Limits the layout's left to -touchArea through getWidth()-touchArea-seekBarWidth.
        // Because the drag helper calls this clamp on each move, progress is recomputed and
        // onProgressChanged fires on every drag step.
        if(left <= -touchArea) {
            left = - touchArea;
        }else if(left > getWidth() - touchArea - seekBarWidth){
            left =  getWidth() - touchArea - seekBarWidth;
        }
        progress = computeProgress(left);
        if(progressListener != null)
            progressListener.onProgressChanged(progress);
        return left;
    }

    /**
     * A WRAP_CONTENT layout padded by touchArea around a bar of clipBarSize; leftMargin -touchArea
     * starts the bar at x 0. touchArea, clipBarSize and clipStartDrawable must be set before
     * setModel, since they are read here.
     */
    private void createClipStart() {
        clipStartLayout = new RelativeLayout(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        params.leftMargin = -touchArea;
        params.rightMargin = -touchArea;
        clipStartLayout.setLayoutParams(params);
        clipStartLayout.setPadding(touchArea, 0, touchArea, 0);
        clipStartLayout.setGravity(Gravity.CENTER);

        clipStartButton = new Button(getContext());
        if(clipStartDrawable == null) {
            clipStartButton.setBackground(new ColorDrawable(Color.BLUE));
        } else {
            clipStartButton.setBackground(clipStartDrawable);
        }
        params = new LayoutParams(clipBarSize, LayoutParams.MATCH_PARENT);
        clipStartButton.setLayoutParams(params);
        // the bar takes the touch-down itself, so the drag helper holds the handle from the first touch
        clipStartButton.setClickable(false);
        clipStartLayout.addView(clipStartButton);

        addView(clipStartLayout);
        activeView = clipStartLayout;
        clipStartRatio = 0;
    }

    private void createClipEnd() {
        clipEndLayout = new RelativeLayout(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        // Right-aligned with rightMargin -touchArea, so the bar's right side meets the view edge
        // at ratio 1; updataClipProgress moves it by changing that right margin.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.rightMargin = -touchArea;
        params.leftMargin = -touchArea;
        clipEndLayout.setLayoutParams(params);
        clipEndLayout.setPadding(touchArea, 0, touchArea, 0);
        clipEndLayout.setGravity(Gravity.CENTER);

        clipEndButton = new Button(getContext());
        if(clipEndDrawable == null) {
            clipEndButton.setBackground(new ColorDrawable(Color.BLUE));
        } else {
            clipEndButton.setBackground(clipEndDrawable);
        }
        params = new LayoutParams(clipBarSize, LayoutParams.MATCH_PARENT);
        clipEndButton.setLayoutParams(params);
        // the bar takes the touch-down itself, so the drag helper holds the handle from the first touch
        clipEndButton.setClickable(false);
        clipEndLayout.addView(clipEndButton);

        addView(clipEndLayout);
        // lastActiveView also points at the start layout, so canCaptureClipStart stays true in
        // clip mode.
        lastActiveView = clipStartLayout;
        clipEndRatio = 1;
    }

    /**
     * 绘制进度条左右阴影
     * @param canvas
     */
    private void drawClipShadows(Canvas canvas) {

        // Shades outside the clip range: left from 0 to the start bar's visible left, right from
        // the end bar's visible right (layout right minus its touchArea padding) to the view
        // width.
        shadowLeft.setBounds(0, 0, clipStartLayout.getLeft() + touchArea, getHeight());
        shadowLeft.draw(canvas);
        shadowRight.setBounds(clipEndLayout.getRight() - touchArea, 0, getWidth(), getHeight());
        shadowRight.draw(canvas);
    }

    private float computeProgress(int left){
        // Adds touchArea back to get the button's x and divides by the travel
        // getWidth()-seekBarWidth, clamped to 0..1. E.g. width 1000, seekBarWidth 50, touchArea
        // 100: left -100 gives 0, 375 gives 475/950 = 0.5, and 850 gives 1.
        float progressAdj = (float)(left + touchArea ) / (float)(getWidth() - seekBarWidth);
        return progressAdj < 0 ? 0 : progressAdj > 1 ? 1 : progressAdj;
    }

    private void createSeekBar(){
        // Same layout scheme as the clip bars, so progress 0 puts the button at x 0.
        seekBarLayout = new RelativeLayout(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        params.leftMargin = -touchArea;
        params.rightMargin = -touchArea;
        seekBarLayout.setLayoutParams(params);
        seekBarLayout.setPadding(touchArea, 0, touchArea, 0);
        seekBarLayout.setGravity(Gravity.CENTER);

        seekBarButton = new Button(getContext());
        if(seekBarDrawable == null) {
            seekBarButton.setBackground(new ColorDrawable(Color.BLUE));
        } else {
            seekBarButton.setBackground(seekBarDrawable);
        }
        params = new LayoutParams(seekBarWidth, LayoutParams.MATCH_PARENT);
        seekBarButton.setLayoutParams(params);
        seekBarLayout.addView(seekBarButton);

        addView(seekBarLayout);

        activeView = seekBarLayout;
        progress = 0;
    }

    private void createTrankBar(){
        trankText = "";
        // Unlike the other handles this layout has no padding; the transparent button is inset by
        // touchArea margins. Once a length is set, the layout width is the visible width plus
        // 2*touchArea, and the visible fill comes from trankBounds in draw, not from the button.
        trankLayout = new RelativeLayout(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        params.leftMargin = -touchArea;
        params.rightMargin = -touchArea;
        trankLayout.setLayoutParams(params);
        trankLayout.setGravity(Gravity.CENTER);
        trankButton = new Button(getContext());
        trankButton.setBackground(new ColorDrawable(Color.TRANSPARENT));

        params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        params.leftMargin = touchArea;
        params.rightMargin = touchArea;
        trankButton.setLayoutParams(params);
        trankLayout.addView(trankButton);
        addView(trankLayout);
        activeView = trankLayout;
        trankPosition = 0;
        // Creates trankBounds, which updateTrankBar needs before it changes anything, and fires
        // onTrankChanged if a listener is set and enabled.
        updateTrankRect();
    }

    private void clearViews(){
        // After this, the layout fields of other modes are null, so methods that touch a mode's
        // handles must only run in that mode. Drawables passed in by callers are kept for the next
        // build.
        removeAllViews();
        layoutDirty = false;
        activeView = null;
        lastActiveView = null;
        covers.clear();
        if (seekBarLayout != null) {
            seekBarLayout.removeAllViews();
            seekBarLayout = null;
            if (seekBarButton != null) {
                seekBarButton.setBackground(null);
                seekBarButton = null;
            }
        }
        if (trankLayout != null) {
            trankLayout.removeAllViews();
            trankLayout = null;
            if (trankButton != null) {
                trankButton.setBackground(null);
                trankButton = null;
            }
        }
        if (clipStartLayout != null) {
            clipStartLayout.removeAllViews();
            clipStartLayout = null;
            if (clipStartButton != null) {
                clipStartButton.setBackground(null);
                clipStartButton = null;
            }
        }
        if (clipEndLayout != null) {
            clipEndLayout.removeAllViews();
            clipEndLayout = null;
            if (clipEndButton != null) {
                clipEndButton.setBackground(null);
                clipEndButton = null;
            }
        }
    }

    private void initDragHelper() {
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Dispatches on the captured child; the invalidate keeps shadows and the trank
                // rectangle in step with each drag step.
                int adLeft = left;
                if(child == seekBarLayout){
                    adLeft = clampSeekBar(left);
                }
                else if(child == clipStartLayout){
                    adLeft = clampClipStart(left);
                }else if(child == clipEndLayout){
                    adLeft = clampClipEnd(left);
                }
                else if(child == trankLayout){
                    adLeft = clampTrankLeft(left);
                }
                invalidate();
                return adLeft;
            }

            // The range is read once the handle has moved, so it is where the handle lies.
            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                if(changedView == clipStartLayout || changedView == clipEndLayout){
                    notifyClipChanged();
                }
                else if(changedView == trankLayout){
                    updateTrankRect();
                }
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return getMeasuredWidth() -child.getMeasuredHeight();
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                return getMeasuredHeight() -child.getMeasuredHeight();
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // Returns to the base size, fires the mode's release callback with the final
                // values, lets updateProgress take effect again, then calls onTouchEnd.
                dragging = false;
                captured = false;
                setViewSize(baseWidth, baseHeight);
                if (releasedChild == seekBarLayout){
                    if (progressListener != null)
                        progressListener.onProgressReleased(progress);
                }
                else if(releasedChild == clipStartLayout){
                    if(clipBarListener != null)
                        clipBarListener.onClipReleased(clipStartRatio,clipEndRatio);
                }
                else if(releasedChild == clipEndLayout){
                    if(clipBarListener != null)
                        clipBarListener.onClipReleased(clipStartRatio,clipEndRatio);
                }
                else if(releasedChild == trankLayout){
                    if(trankListener != null)
                        trankListener.onTrankReleased(trankPosition,trankLength);
                }
                interruptUpdateProgress(false);
                if (touchListener != null)
                    touchListener.onTouchEnd();
                super.onViewReleased(releasedChild, xvel, yvel);
            }
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // ViewDragHelper calls this for the child under the pointer. The answer depends
                // only on mode and activeView, not on which child it is, so in clip mode either
                // bar can be taken. onTouchStart fires on each call while touchable, even when
                // capture is refused, and a capture pauses updateProgress.
                boolean result = false;
                if (touchable) {
                    switch (seekBarModel) {
                        case SEEK_BAR_MODEL_SIMPLE:
                        case SEEK_BAR_PROGRESS_BAR:
                            result = canCaptureSeekBar();
                            break;
                        case SEEK_BAR_MODEL_CLIP_SEEK_RANGE:
                            result = canCaptureClipStart();
                            break;
                        case SEEK_BAR_MODEL_CLIP_TRANK_RANGE:
                            result = canCaptureTrank();
                            break;
                        default:
                            break;
                    }
                    captured = result;
                    interruptUpdateProgress(result);
                    if (touchListener != null) {
                        touchListener.onTouchStart();
                    }
                }
                return result;
            }
        });
    }
    private boolean canCaptureClipStart() {
        // True after initClipBars, since both createClipStart and createClipEnd point a field at
        // the start layout.
        return (activeView != null && activeView == clipStartLayout) || (lastActiveView != null && lastActiveView == clipStartLayout);
    }

    private boolean canCaptureTrank() {
        return activeView != null && activeView == trankLayout;
    }

    private boolean canCaptureSeekBar() {
        return activeView != null && activeView == seekBarLayout;
    }

    /**
     * 更新克拉坦(可移动区域）显示区域
     */
    private void updateTrankRect() {
        // The visible left is the layout left plus touchArea, and the width is the param width
        // minus 2*touchArea. E.g. width 1000, touchArea 100, layout left 100, param width 500:
        // bounds 200 to 500, position 0.2, length 0.3, end 0.5. onTrankChanged fires only while
        // enableTrankCallback allows it.
        int currRelativeX = trankLayout.getLeft()  + touchArea ;
        if(trankBounds == null) {
            trankBounds = new Rect(currRelativeX, getTop(), trankLayout.getRight() + currRelativeX - touchArea, getBottom());
        }
        trankBounds.left = currRelativeX;
        trankBounds.right = trankLayout.getLayoutParams().width + currRelativeX - touchArea * 2;
        // Top and bottom are reset so the rectangle spans the full height, whatever getTop and
        // getBottom gave at creation.
        trankBounds.top = 0;
        trankBounds.bottom = getHeight();
        trankPosition = (float) currRelativeX / (float) getWidth();
        trankLength = (float) (trankLayout.getLayoutParams().width  - touchArea * 2) / (float) getWidth();
        trankEnd = trankPosition + trankLength;
        invalidate();
        if(trankListener != null && trankCallbackEnabled){
            trankListener.onTrankChanged(trankPosition,trankLength);
        }
    }

    private void notifyClipChanged(){
        // Converts bar pixels to ratios over getWidth()-2*clipBarSize: start uses the start
        // button's left, and end uses the end button's left minus one bar width. E.g. width 1000,
        // touchArea 100, bar 50: a start layout at -100 gives 0/900 = 0, and an end layout at 850
        // gives 900/900 = 1. A crossed pair collapses to the start ratio, and a span over 1 resets
        // to 0..1.
        int startPosition = clipStartLayout.getLeft() + touchArea;
        int endPosition = clipEndLayout.getLeft()  + touchArea  - clipBarSize;
        clipStartRatio = (float) startPosition / (float) (getWidth() - clipBarSize * 2);
        clipEndRatio = (float) endPosition / (float) (getWidth() - clipBarSize * 2);
        if(clipEndRatio-clipStartRatio<0){
            clipEndRatio = clipStartRatio;
        }else if(clipEndRatio -clipStartRatio>1){
            clipStartRatio = 0;
            clipEndRatio = 1;
        }
        if(clipBarListener!=null) {
            clipBarListener.onClipChanged(clipStartRatio, clipEndRatio);
        }
    }

    /**
     * This only applies in trank mode. As in setTrankLength, the margin here is width*position
     * minus the touchArea offset.
     */
    private void setTrankBarPosition(float position){
        if(seekBarModel==SEEK_BAR_MODEL_CLIP_TRANK_RANGE) {
            // The margin is stored for the next layout pass, and setLeft moves the layout before
            // that pass; clearing layoutDirty lets the pass run. trankBounds are not refreshed
            // here.
            int leftOffset = (int) (getWidth() * position);
            LayoutParams layParams = ( LayoutParams) trankLayout.getLayoutParams();
            layParams.leftMargin = leftOffset - touchArea;
            trankLayout.setLayoutParams(layParams);
            trankPosition = position;
            layoutDirty = false;
            trankLayout.setLeft(leftOffset - touchArea);
            invalidate();
        }
    }

    /**
     * 外部调用
     *
     */

    public void addCover(CropBounds bounds){
        // Spans are drawn only in trank mode; duplicates are kept and each one is drawn.
        covers.add(bounds);
        invalidate();
    }

    public void clearCover(){
        covers.clear();
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // Overlays go after super.draw, so they paint over the handle children.
        super.draw(canvas);
        canvas.setDrawFilter(drawFilter);
        switch (seekBarModel){
            case SEEK_BAR_MODEL_CLIP_TRANK_RANGE:
                drawCovers(canvas);
                drawTrankBar(canvas);
                break;
            case SEEK_BAR_MODEL_CLIP_SEEK_RANGE:
                drawClipShadows(canvas);
                break;
            case SEEK_BAR_MODEL_SIMPLE:
            case SEEK_BAR_PROGRESS_BAR:
                drawSeekBarLeftShadow(canvas);
                break;
            default:
                break;
        }
    }

    /**
     * Gates only onTrankChanged; onTrankReleased still fires.
     */
    public void enableTrankCallback(boolean enable){
        trankCallbackEnabled = enable;
    }
    /**
     * 获取当前克拉坦的宽度占比
     * @return
     */
    public float getTrankLangthPre(){
        return trankLength;
    }

    /**
     * 获取当前克拉坦位置占比
     * @return
     */
    public float getTrankPosition(){
        return trankPosition;
    }

    /**
     * 中断进度条更新
     * @param interrupted
     */
    public void interruptUpdateProgress(boolean interrupted){
        // Set on capture and cleared on release; callers may also set it to freeze updateProgress.
        interruptUpdate = interrupted;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Lets the drag helper decide whether this view takes the gesture from its children.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Lays children out once, then holds them until layoutDirty is cleared. The base size is
        // taken from the first pass, and only while it is still 0.
        if(!layoutDirty) {
            super.onLayout(changed, l, t, r, b);
           layoutDirty = true;
            if (baseHeight == 0) {
                baseHeight = getMeasuredHeight();
            }
            if (baseWidth == 0) {
                baseWidth = getMeasuredWidth();
            }
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthScale * widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Returning true keeps the rest of the gesture coming here, so the helper sees each move and
     * the release.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return  true;
    }

    /**
     * Read only when the clip bars are built, so call this before setModel switches to clip mode.
     */
    public void setClipBar(Drawable start,Drawable end){
        clipStartDrawable = start;
        clipEndDrawable = end;
    }

    /**
     * Read when the bars are built and by every clip clamp and ratio formula.
     */
    public void setClipBarSize(int barSize){
        clipBarSize = barSize;
    }

    /**
     * Set before setModel, since handles take their margins and padding from it when built; clamps
     * and ratios read it on each call.
     */
    public  void setExpendTouchArea(int touchArea){
        this.touchArea = touchArea;
    }

    public void setLimitBorder(boolean limit){
        limitBorder = limit;
    }

    public void setLongTouchEnable(boolean enable){
        longTouchEnabled = enable;
    }

    /**
     * 设置控件显示模式
     * @param model SEEK_BAR_MODEL_SIMPLE
     *              SEEK_BAR_MODEL_CLIP_SEEK_RANGE
     *              SEEK_BAR_MODEL_CLIP_TRANK_RANGE
     *              SEEK_BAR_PROGRESS_BAR
     */
    public void setModel(int model){
        // Does nothing when the mode is unchanged. Otherwise it tears down the old handles and
        // builds the new ones, resetting progress to 0, the clip ratios to 0 and 1, or the trank
        // position to 0. An unknown value clears the view and builds nothing.
        if(seekBarModel != model){
            clearViews();
            seekBarModel = model;
            switch (seekBarModel){
                case SEEK_BAR_MODEL_SIMPLE:
                case SEEK_BAR_PROGRESS_BAR:
                    createSeekBar();
                    break;
                case SEEK_BAR_MODEL_CLIP_SEEK_RANGE:
                    initClipBars();
                    break;
                case SEEK_BAR_MODEL_CLIP_TRANK_RANGE:
                    createTrankBar();
                    break;
            }
        }
    }

    public void setOnClipBarChangeListener(OnClipBarChangeListener sListener){
        clipBarListener = sListener;
    }

    public void  setOnProgressChangeListener(OnProgressChangeListener pListener){
        progressListener = pListener;
    }

    public void setOnTouchSeekBarListener(OnTouchSeekBarListener tListener) { touchListener = tListener; }

    public void setOnTrankChangeListener(OnTrankChangeListener tListener){
        trankListener = tListener;
    }

    /**
     * Applied at once only in PROGRESS_BAR mode; otherwise it is kept for the next createSeekBar.
     */
    protected  void setSeekBar(Drawable seekBar){
        seekBarDrawable = seekBar;
        if (seekBarModel == SEEK_BAR_PROGRESS_BAR && seekBarButton != null) {
            seekBarButton.setBackground(seekBarDrawable);
        }
    }

    /**
     * Needs a seek mode to be active, since it reads seekBarButton's params. The new width also
     * changes the travel used by computeProgress and updateProgress.
     */
    protected void setSeekBarWidth(int width) {
        seekBarWidth = width;
        LayoutParams params = (LayoutParams)seekBarButton.getLayoutParams();
        params.width = seekBarWidth;
        layoutDirty = false;
        invalidate();
    }

    public void setShadow(Drawable shadow) {
        this.shadowLeft = this.shadowRight = shadow;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    protected  void setTrankBar(Drawable trankBar){
        trankDrawable = trankBar;
        if(seekBarModel==SEEK_BAR_MODEL_CLIP_TRANK_RANGE) {
            invalidate();
        }
    }

    /**
     * 设置克拉谭的宽度占比
     */
    public void setTrankLength(float langth){
        // Keeps the left edge and lets the window grow right, shifting it left if it would pass
        // the end; a length over 1 starts it at 0. E.g. position 0.8 and length 0.3 give end 1.1,
        // so position becomes 0.7. The layout gets width*length plus 2*touchArea, and
        // updateTrankRect recomputes the fractions from it.
        if(seekBarModel!=SEEK_BAR_MODEL_CLIP_TRANK_RANGE){
            return;
        }
        trankLength = langth;
        if (langth > 1){
            trankPosition = 0;
        }else {
            trankEnd = trankPosition + langth;
            if (trankEnd > 1) {
                trankPosition = trankPosition - (trankEnd - 1);
            }
        }
        trankLength = langth;
        int trankWidth = (int)(getWidth() * langth);
        // Negative lengths give a zero-width window.
        trankWidth = trankWidth < 0 ? 0 : trankWidth;
        final int marginLeft = (int)(trankPosition * getWidth());
        LayoutParams param = (LayoutParams) trankLayout.getLayoutParams();
        param.leftMargin = marginLeft - touchArea;
        trankLayout.setLeft(marginLeft - touchArea);
        param.width = trankWidth ;
        param.width += 2 * touchArea;
        trankLayout.setLayoutParams(param);
        layoutDirty = false;
        updateTrankRect();
    }

    public void updataClipProgress(float start, float end) {
        // Requires clip mode, since it reads both clip layouts. Start sets the start bar's left
        // margin, and end sets the right-aligned end bar's right margin from 1-end. E.g. width
        // 1000, bar 50, touchArea 100, start 0.25, end 0.75: both margins are 900*0.25-100 = 125,
        // and notifyClipChanged would read 0.25 and 0.75 back. No listener is called.
        clipStartRatio = start;
        clipEndRatio = end;
        int leftOffset = (int)((getWidth() - clipBarSize * 2) *  start) - touchArea;
        leftOffset =  leftOffset < - touchArea ? - touchArea : leftOffset;
        int rightOffset= (int)((getWidth() - clipBarSize * 2) *  (1 - end)) - touchArea;
        rightOffset = rightOffset < - touchArea ? - touchArea : rightOffset;

        LayoutParams llp = (LayoutParams)clipStartLayout.getLayoutParams();
        llp.leftMargin = leftOffset;
        clipStartLayout.setLayoutParams(llp);

        LayoutParams rlp = (LayoutParams)clipEndLayout.getLayoutParams();
        rlp.rightMargin = rightOffset;
        clipEndLayout.setLayoutParams(rlp);
        layoutDirty = false;
        invalidate();
    }

    public void updateProgress(float progress) {
        // Ignored outside PROGRESS_BAR mode and during a drag. It is the inverse of
        // computeProgress: progress 0.5 on width 1000 with seekBarWidth 50 and touchArea 100 gives
        // margin 950*0.5-100 = 375. The value is not clamped and no listener is called.
        if (seekBarModel == SEEK_BAR_PROGRESS_BAR && !interruptUpdate) {
            this.progress = progress;
            int leftOffset = (int) ((getWidth() - seekBarWidth) * progress) - touchArea;
            LayoutParams sllp = (LayoutParams) seekBarLayout.getLayoutParams();
            sllp.leftMargin = leftOffset;
            seekBarLayout.setLayoutParams(sllp);
            layoutDirty = false;
            invalidate();
        }
    }

    /**
     * 更新克拉坦（可移动区域画）改变位置尺寸与长度
     * @param position  克拉坦位置占比
     * @param langth    克拉坦宽度占比
     */
    public void updateTrankBar(float position,float langth){
        // trankBounds exist once createTrankBar has run. The length is applied first and the
        // position afterwards, so the given position replaces any shift setTrankLength made. The
        // bounds are then set straight from the fractions, without touchArea offsets.
        if(seekBarModel != SEEK_BAR_MODEL_CLIP_TRANK_RANGE){
            return;
        }
        if (trankBounds != null) {
            setTrankLength(langth);
            setTrankBarPosition(position);
            trankBounds.left = (int) (getWidth() * position);
            trankBounds.right = trankBounds.left + (int) (getWidth() * langth);
            trankBounds.top = 0;
            trankBounds.bottom = getHeight();
            invalidate();
        }
    }

    /**
     * 更新克拉坦（可移动区域画）左侧位置及尺寸
     * @param position  克拉坦位置占比
     * @param langth    克拉坦宽度占比
     */
    public void updateTrankLeftPosition(float position,float langth){
        // Keeps the stored right edge trankEnd and moves the left edge: end 0.9 with length 0.4
        // gives position 0.5. A length at or past trankEnd but within 1 anchors the left at 0 and
        // moves the end to the length. A length over 1 gives position 1-length. New params replace
        // the layout's, and updateTrankRect recomputes the fractions.
        if(seekBarModel != SEEK_BAR_MODEL_CLIP_TRANK_RANGE){
            return;
        }
        if (langth < trankEnd) {
            trankPosition = trankEnd - langth;
        } else if( langth <= 1){
            trankPosition = 0;
            trankEnd = langth;
        }else if(langth > 1){
            trankPosition = 1 - langth;
        }
        trankLength = langth;

        int trankWidth = (int)(getWidth() * langth);
        trankWidth = trankWidth < 0 ? 0 : trankWidth;
        int marginLeft = (int)(trankPosition * getWidth());
        LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        param.leftMargin = marginLeft - touchArea;
        trankLayout.setLeft(marginLeft - touchArea);
        param.width = trankWidth + 2 * touchArea ;
        trankLayout.setLayoutParams(param);
        layoutDirty = false;
        updateTrankRect();
    }

    /**
     * 更新克拉坦（可移动区域画）右侧位置及尺寸
     * @param position  克拉坦位置占比
     * @param langth    克拉坦宽度占比
     */
    public void updateTrankRightPosition(float position,float langth){
        // Same rule as setTrankLength: the left edge stays and the right edge moves, with the
        // window pushed left if it would pass the end.
        if(seekBarModel != SEEK_BAR_MODEL_CLIP_TRANK_RANGE){
            return;
        }
        if (langth > 1){
            trankPosition = 0;
        } else {
            trankEnd = trankPosition + langth;
            if (trankEnd > 1){
                trankPosition = trankPosition - (trankEnd - 1);
            }
        }
        trankLength = langth;
        int trankWidth = (int)(getWidth() * langth);
        trankWidth = trankWidth < 0 ? 0 : trankWidth;
        final int marginLeft = (int)(trankPosition * getWidth());
        LayoutParams param = (LayoutParams) trankLayout.getLayoutParams();
        param.leftMargin = marginLeft - touchArea;
        trankLayout.setLeft(marginLeft - touchArea);
        param.width = trankWidth + 2 * touchArea ;
        trankLayout.setLayoutParams(param);
        layoutDirty = false;
        updateTrankRect();
    }

    /**
     * 显示文字
     * @param text
     */
    public void updateTrankText(String text, int textColor){
        // A null text keeps the current label; the color is applied either way.
        if(text != null){
            this.trankText =text;
        }
        trankTextColor = textColor;
        invalidate();
    }

    /**
     * onTouchStart fires on each capture attempt while touchable; onTouchEnd fires on each
     * release.
     */
    public interface OnTouchSeekBarListener {
        public void onTouchStart();
        public void onTouchEnd();
    }

    /**
     * onProgressChanged fires on every drag step with the 0..1 value from computeProgress;
     * onProgressReleased fires once on release.
     */
    public interface OnProgressChangeListener {
        public void onProgressChanged(float progress);
        public void onProgressReleased(float progress);
    }

    /**
     * Position and length are fractions of the view width; onTrankChanged follows
     * enableTrankCallback.
     */
    public interface OnTrankChangeListener{
        public void onTrankChanged(float position, float length);
        public void onTrankReleased(float position, float length);
    }

    /**
     * Ratios are over the view width minus two clip bar widths.
     */
    public interface OnClipBarChangeListener{
        public void onClipChanged(float clipStart, float clipEnd);
        public void onClipReleased(float clipStart, float clipEnd);
    }
}
