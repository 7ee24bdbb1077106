/*
 * A View drawn as a rule-of-thirds grid with corner marks, whose touch zones decide how a drag
 * reshapes it. initTouchFlag maps a point in the view's own coordinates to one of nine zones: four
 * edge bands, four corner squares (each cornerSize wide) and the interior. expendView then applies
 * a drag delta through the resize method for that zone. Every resize builds fresh
 * RelativeLayout.LayoutParams from the current left, top, width and height. Each one also clamps
 * growth against parentWidth/parentHeight from setParentSize and limits shrinking around a minimum
 * side of four cornerSize. After any call to expendView, the size listener receives the view's
 * edges.
 */
package com.fennomex.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.cyvetec.xpro.R;

public class CropView extends View {
    /**
     * Side of each corner hit square and length of each corner mark; four times this value is the
     * minimum side used by the resize methods.
     */
    private int cornerSize;
    private int handleLength;
    private Paint paint = null;
    private Rect rect = null;
    /**
     * -1 means no zone. Values 1 to 8 select the edge or corner cases in expendView, and
     * TOUCH_FLAG_CENTER marks the interior.
     */
    private int touchFlag = -1;
    /**
     * Panel size passed in by setParentSize; right- and bottom-side growth is clamped to it.
     */
    private int parentWidth = 0;
    private int parentHeight = 0;
    public static final int TOUCH_FLAG_CENTER =16;
    private OnTouchBorderListener borderListener = null;
    private OnSizeChangedListener sizeChangedListener = null;
    /**
     * Once set on the canvas, this adds anti-aliasing and bitmap filtering to everything drawn
     * after it.
     */
    private PaintFlagsDrawFilter drawFilter;

    public CropView(Context context){
        super(context);
        initPaint();
    }

    public CropView(Context context, AttributeSet attrs){
        super(context, attrs);
        initPaint();
    }

    public CropView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint(){
        paint = new Paint();
        paint.setColor(Color.WHITE);
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
        handleLength = (int) getContext().getResources().getDimension(R.dimen.dp_20);
        cornerSize = (int) getContext().getResources().getDimension(R.dimen.dp_15);
        rect = new Rect();
    }

    private void resizeLeft(int dx){
        // Runs only if the view is wider than the minimum or is growing (dx <= 0), and only if it
        // is not at the parent's left edge or is moving right. The right edge stays put. For
        // example, with left 50, width 300 and dx -80: the margin becomes -30, so width grows by
        // 50 to 350 and the margin is set to 0, keeping the right edge at 350.
        if ((getWidth()>cornerSize *4 || dx <= 0) && (getLeft() > 0 || dx >= 0)){
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getWidth(),getHeight());
            params.leftMargin = getLeft();
            params.leftMargin +=dx;
            if (params.leftMargin<0){
                params.width += (params.leftMargin-dx);
                params.leftMargin = 0;
            }else{
                params.width += -dx;
            }
            if (params.leftMargin < 0){
                params.leftMargin = 0;
                params.width += params.leftMargin;
            }
            params.topMargin = getTop();
            setLayoutParams(params);
            invalidate();
        }
    }

    /**
     * The top moves by dy while the bottom stays fixed. If height falls below the minimum, top is
     * pushed back up. For example, with min 60, height 70 and dy 20: height becomes 50, then top
     * -= 10 and height becomes 60. Width grows by dx, is capped at the parent's right edge, and is
     * then raised to the minimum.
     */
    private void resizeTopRight(int dx,int dy){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getWidth(),getHeight());
        params.topMargin = getTop();
        params.topMargin += dy;
        params.height -= dy;
        if (params.height < cornerSize * 4){
            params.topMargin -= cornerSize*4 - params.height;
            params.height = cornerSize * 4;
        }else if (params.topMargin < 0){
            params.height -= (0-params.topMargin);
            params.topMargin = 0;
        }
        params.width += dx;
        if (params.width > parentWidth - getLeft()){
            params.width = parentWidth - getLeft();
        }
        if (params.width<cornerSize*4){
            params.width = cornerSize*4;
        }
        params.leftMargin = getLeft();
        setLayoutParams(params);
        invalidate();
    }

    /**
     * Draws a 3px outline, then 1px thirds lines using integer division. For example, height 100
     * puts the lines at 33 and 66.
     */
    private void drawGrid(Canvas canvas){
        int width = getWidth();
        int height = getHeight();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3.0f);
        canvas.drawRect(0,0,width,height,paint);
        paint.setStrokeWidth(1.0f);
        canvas.drawLine(0,height/3,width,height/3,paint);
        canvas.drawLine(0,(height/3)*2,width,(height/3)*2,paint);
        canvas.drawLine(0+width/3,0,0+width/3,height,paint);
        canvas.drawLine(0+(width/3)*2,0,0+(width/3)*2,height,paint);
    }

    private boolean isTopEdge(Point point){
        // The band is cornerSize tall and runs between the two top corner squares. Rect.contains
        // includes the left and top bounds but excludes the right and bottom ones.
        rect.set(cornerSize, 0, getWidth() - cornerSize, cornerSize);
        return rect.contains(point.x, point.y);
    }
    private void resizeTop(int dy){
        // Mirror of resizeLeft on the vertical axis; the bottom edge stays fixed. For example,
        // with top 40, height 200 and dy -60: the margin becomes -20, so height grows by 40 to 240
        // and top is set to 0.
        if ((getHeight() > cornerSize * 4 || dy <= 0) && (getTop() > 0 || dy >= 0)) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getWidth(),getHeight());
            params.topMargin = getTop();
            params.topMargin += dy;
            if (params.topMargin<0){
                params.height += (params.topMargin - dy);
                params.topMargin = 0;
            }else {
                params.height += -dy;
            }
            if (params.topMargin < 0){
                params.topMargin = 0;
                params.height += params.topMargin;
            }
            params.leftMargin = getLeft();
            setLayoutParams(params);
            invalidate();
        }
    }

    /**
     * The left edge moves by dx with the right edge fixed, using the same minimum and zero clamps
     * as the top edge in resizeTopRight. Height grows by dy, is capped at the parent's bottom, and
     * is then raised to the minimum.
     */
    private void resizeBottomLeft(int dx,int dy){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getWidth(),getHeight());
        params.leftMargin = getLeft();
        params.leftMargin += dx;
        params.width -= dx;
        if (params.width < cornerSize * 4){
            params.leftMargin -= cornerSize*4-params.width;
            params.width = cornerSize*4;
        }else if (params.leftMargin < 0){
            params.width -= (0 - params.leftMargin);
            params.leftMargin = 0;
        }
        params.height += dy;
        if (params.height > parentHeight - getTop()){
            params.height = parentHeight - getTop();
        }
        if (params.height < cornerSize * 4){
            params.height = cornerSize * 4;
        }
        params.topMargin = getTop();
        setLayoutParams(params);
        invalidate();
    }

    /**
     * Two 10px lines per corner, each cornerSize long, laid along the view's border. Being centred
     * on the bounds, part of each stroke's width lies outside the view.
     */
    private void drawCornerHandles(Canvas canvas){
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(10.0f);
        canvas.drawLine(0,0,cornerSize,0,paint);
        canvas.drawLine(0,0,0,cornerSize,paint);
        canvas.drawLine(getWidth()-cornerSize,0,getWidth(),0,paint);
        canvas.drawLine(getWidth(),0,getWidth(),cornerSize,paint);
        canvas.drawLine(0,getHeight()-cornerSize,0,getHeight(),paint);
        canvas.drawLine(0,getHeight(), cornerSize, getHeight(), paint);
        canvas.drawLine(getWidth() - cornerSize, getHeight(), getWidth(), getHeight(), paint);
        canvas.drawLine(getWidth(), getHeight() - cornerSize, getWidth(), getHeight(), paint);
    }

    private boolean isLeftEdge(Point point){
        rect.set(0,cornerSize,cornerSize,getHeight()-cornerSize);
        return rect.contains(point.x,point.y);
    }
    private void resizeRight(int dx){
        // Only the width changes; left and top are copied from the current position. Growth is
        // capped so that left + width does not exceed parentWidth. For example, with parent 1080,
        // left 600, width 400 and dx 120, width becomes 480.
        if ((getWidth()>cornerSize *4 ||dx>=0) && (getRight() >0 || dx<=0)){
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getWidth(),getHeight());
            params.width += dx;
            if (params.width > parentWidth - getLeft()){
                params.width = parentWidth - getLeft();
            }
            params.leftMargin = getLeft();
            params.topMargin = getTop();
            setLayoutParams(params);
            invalidate();
        }
    }

    /**
     * Moves both the left and top edges while the bottom-right corner stays fixed. Each axis is
     * clamped independently to the minimum side first, otherwise to a zero margin.
     */
    private void resizeTopLeft(int dx,int dy){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getWidth(),getHeight());
        params.leftMargin = getLeft();
        params.topMargin = getTop();
        params.leftMargin += dx;
        params.topMargin += dy;
        params.width -= dx;
        params.height -= dy;
        if (params.width < cornerSize * 4){
            params.leftMargin -= cornerSize*4-params.width;
            params.width = cornerSize*4;
        }else if (params.leftMargin < 0){
            params.width -= (0 - params.leftMargin);
            params.leftMargin = 0;
        }
        if (params.height < cornerSize * 4){
            params.topMargin -= cornerSize*4 - params.height;
            params.height = cornerSize*4;
        }else if (params.topMargin < 0){
            params.height -= (0 -params.topMargin);
            params.topMargin = 0;
        }
        setLayoutParams(params);
        invalidate();
    }

    private boolean isRightEdge(Point point){
        rect.set(getWidth()-cornerSize,cornerSize,getWidth(),getHeight()-cornerSize);
        return rect.contains(point.x, point.y);
    }
    private void resizeBottom(int dy){
        // Only the height changes. Growth is capped so that top + height does not exceed
        // parentHeight.
        if ((getHeight() > cornerSize * 4|| dy >= 0) && (getBottom() > 0 || dy <= 0)) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getWidth(),getHeight());
            params.height += dy;
            if (params.height > parentHeight - getTop()) {
                params.height = parentHeight - getTop();
            }
            params.leftMargin = getLeft();
            params.topMargin = getTop();
            setLayoutParams(params);
            invalidate();
        }
    }
    /**
     * The parent clamp runs before the minimum clamp, so the minimum wins when less room than that
     * is left.
     */
    private void resizeBottomRight(int dx,int dy){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getWidth(),getHeight());
        params.width += dx;
        params.height += dy;
        if (params.width>parentWidth - getLeft()){
            params.width = parentWidth - getLeft();
        }
        if (params.height>parentHeight-getTop()){
            params.height =parentHeight - getTop();
        }
        if (params.width<cornerSize*4){
            params.width = cornerSize*4;
        }
        if (params.height<cornerSize*4){
            params.height = cornerSize*4;
        }
        params.leftMargin = getLeft();
        params.topMargin = getTop();
        setLayoutParams(params);
        invalidate();
    }
    private boolean isBottomEdge(Point point){
        rect.set(cornerSize, getHeight() - cornerSize, getWidth() - cornerSize, getHeight());
        return rect.contains(point.x, point.y);
    }

    private boolean isTopLeftCorner(Point point){
        rect.set(0, 0, cornerSize, cornerSize);
        return rect.contains(point.x, point.y);
    }

    private boolean isBottomLeftCorner(Point point){
        rect.set(0, getHeight() - cornerSize, cornerSize, getHeight());
        return rect.contains(point.x, point.y);
    }

    private boolean isTopRightCorner(Point point){
        rect.set(getWidth() - cornerSize, 0, getWidth(), cornerSize);
        return rect.contains(point.x, point.y);
    }

    private boolean isBottomRightCorner(Point point){
        rect.set(getWidth() - cornerSize,getHeight() - cornerSize,getWidth(),getHeight());
        return rect.contains(point.x, point.y);
    }

    private boolean isCenter(Point point){
        // The interior is inset by cornerSize on all sides. On a view with a side no longer than 2
        // * cornerSize it is empty.
        rect.set(cornerSize,cornerSize,getWidth()-cornerSize,getHeight()-cornerSize);
        return rect.contains(point.x, point.y);
    }
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The filter is set before drawing the grid and handles, so both are anti-aliased.
        // super.draw has already painted any background beneath them.
        canvas.setDrawFilter(drawFilter);
        drawGrid(canvas);
        drawCornerHandles(canvas);
    }

    /**
     * Uses the flag from the last initTouchFlag. With -1 or TOUCH_FLAG_CENTER nothing is resized,
     * but the listener is still called. Because setLayoutParams only requests a new layout, the
     * edges passed to the listener are those from the last completed layout.
     */
    public void expendView(int dx,int dy){
        switch (touchFlag){
            case 1:
                resizeLeft(dx);
                break;
            case 2:
                resizeRight(dx);
                break;
            case 3:
                resizeTop(dy);
                break;
            case 4:
                resizeBottom(dy);
                break;
            case 5:
                resizeTopLeft(dx, dy);
                break;
            case 6:
                resizeBottomLeft(dx, dy);
                break;
            case 7:
                resizeTopRight(dx, dy);
                break;
            case 8:
                resizeBottomRight(dx, dy);
                break;
            default:
                break;
        }
        if (sizeChangedListener!=null){
            sizeChangedListener.onSizeChanged(getLeft(),getTop(),getRight(),getBottom());
        }
    }

    public int getTouchFlag() {
        return touchFlag;
    }

    /**
     * The point must be in this view's coordinates. The edge bands are tested before the corner
     * squares, and the interior last. A point outside every zone, for example outside the view,
     * leaves the flag at -1.
     */
    public int initTouchFlag(Point point){
        touchFlag = -1;
        if (isLeftEdge(point)){
            touchFlag = 1;
        }else if (isTopEdge(point)){
            touchFlag = 3;
        }else if (isRightEdge(point)){
            touchFlag = 2;
        }else if (isBottomEdge(point)){
            touchFlag = 4;
        }else if (isTopLeftCorner(point)){
            touchFlag = 5;
        }else if (isBottomLeftCorner(point)){
            touchFlag = 6;
        }else if (isTopRightCorner(point)){
            touchFlag = 7;
        }else if (isBottomRightCorner(point)){
            touchFlag = 8;
        }else if(isCenter(point)){
            touchFlag = TOUCH_FLAG_CENTER;
        }
        System.out.println(touchFlag);
        return touchFlag;
    }
    public void setOnSizeChangedListener(OnSizeChangedListener listener){
        this.sizeChangedListener = listener;
    }
    public void setOnTouchBorderListener(OnTouchBorderListener listener){
        this.borderListener = listener;
    }

    /**
     * Must be called with the parent's current size before resizing; until then both values are 0.
     */
    public void setParentSize(int width,int height){
        this.parentHeight = height;
        this.parentWidth = width;
    }



    public static interface OnTouchBorderListener{
    }
    /**
     * Receives the view's left, top, right and bottom in the parent's pixel coordinates.
     */
    public static interface OnSizeChangedListener{
        public void onSizeChanged(int left,int top,int right,int bottom);
    }
}
