/*
 * A RelativeLayout that holds one CropView, lets the user move or resize it by touch, and reports
 * the crop rectangle as fractions of the panel's size. On ACTION_DOWN, onTouchEvent turns the
 * touch into CropView-local coordinates and asks CropView which zone was hit. A centre hit sends
 * events to a ViewDragHelper that moves the view; any other zone turns each ACTION_MOVE delta into
 * a resize through expendView. The drag helper's clamp callbacks and CropView's size callback both
 * keep four edge flags current, and draw paints a border plus a strip along each panel edge whose
 * flag is set. The crop-area listener is called only from the resize path, not while dragging.
 */
package com.fennomex.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.cyvetec.xpro.R;

public class CropPanel extends RelativeLayout{
    /**
     * Created in initDragHelper; it only ever captures cropView, and only when the touch began in
     * its centre zone.
     */
    private ViewDragHelper dragHelper = null;
    private CropView cropView = null;
    private Paint paint = null;
    /**
     * Each edge flag is true while cropView lies within edgeThreshold pixels of the matching panel
     * edge; draw paints a highlight strip for each flag that is set.
     */
    private boolean leftEdge = false;
    private boolean rightEdge = false;
    private boolean topEdge = false;
    private boolean bottomEdge = false;
    /**
     * Scratch rectangle that every drawXxxEdge call overwrites before drawing.
     */
    private Rect rect = null;
    /**
     * Pixel distance used both to set the edge flags and as the thickness of the highlight strips.
     */
    private int edgeThreshold = 10;
    /**
     * Touch-down position relative to cropView's top-left corner, the coordinate space CropView's
     * zone tests expect.
     */
    private Point touchOffset = new Point();
    /**
     * Previous touch position in panel coordinates; resize deltas are measured from it.
     */
    private Point lastPoint = new Point();
    private OnCropAreaChangedListener cropAreaListener= null;

    public CropPanel(Context context) {
        super(context);
        initView();
    }

    public CropPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CropPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView(){
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x55FF0000);
        rect = new Rect();
        removeAllViews();
        // cropView starts out filling the whole panel, and keeps doing so until setCropArea or a
        // resize replaces its layout params.
        cropView = new CropView(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        cropView.setLayoutParams(layoutParams);
        addView(cropView);
        initDragHelper();
        // Fires after every resize step. The pixel edges are divided by the panel size, so left
        // 108 in a 1080-wide panel becomes 0.1. The (float) casts make this a floating-point
        // division, so a zero-sized panel yields Infinity or NaN instead of throwing.
        cropView.setOnSizeChangedListener(new CropView.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int left, int top, int right, int bottom) {
                updateEdgeFlags(left,top,right,bottom);
                float leftratio = (float) left / CropPanel.this.getWidth();
                float topRatio = (float)top / CropPanel.this.getHeight();
                float rightRatio = (float)right / CropPanel.this.getWidth();
                float bottomRatio = (float)bottom/CropPanel.this.getHeight();
                System.out.println(leftratio+"   "+topRatio+"   "+rightRatio+"   "+bottomRatio);
                if (cropAreaListener!=null){
                    cropAreaListener.onCropAreaChanged(leftratio,topRatio,rightRatio,bottomRatio);
                }
            }
        });
    }

    /**
     * Compares each crop edge with the matching panel edge. For example, panel width 1080 and
     * right 1075 give 1080 - 1075 = 5 < 10, which sets rightEdge. invalidate is called only when a
     * flag actually changes.
     */
    private void updateEdgeFlags(int left,int top,int right,int bottom){
        if (left < edgeThreshold){
            if (!leftEdge){
                leftEdge = true;
                invalidate();
            }
        }else{
            if (leftEdge){
                leftEdge = false;
                invalidate();
            }
        }
        if (top<edgeThreshold){
            if (!topEdge){
                topEdge = true;
                invalidate();
            }
        }else{
            if (topEdge){
                topEdge = false;
                invalidate();
            }
        }
        if (getWidth() - right < edgeThreshold){
            if (!rightEdge){
                rightEdge = true;
                invalidate();
            }
        }else{
            if (rightEdge){
                rightEdge = false;
                invalidate();
            }
        }
        if (getHeight() -bottom<edgeThreshold){
            if (!bottomEdge){
                bottomEdge = true;
                invalidate();
            }
        }else{
            if (bottomEdge){
                bottomEdge = false;
                invalidate();
            }
        }
    }
    private void drawBorder(Canvas canvas){
        // Reuses the shared paint, then puts back the fill style and tint used by the edge strips
        // drawn after it in draw.
        paint.setColor(getContext().getResources().getColor(R.color.pro_menu_color));
        paint.setStrokeWidth(4.0f);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(0,0,getWidth(),getHeight(),paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x55FF0000);
    }

    private void initDragHelper(){
        // Sensitivity 1.0f keeps ViewDragHelper's normal touch slop. The callbacks below decide
        // which child may be captured and where it may go.
        dragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {
            @Override
            public int clampViewPositionHorizontal(View child,int left, int dx) {
                if (left < edgeThreshold){
                    if (!leftEdge){
                        leftEdge = true;
                        invalidate();
                    }
                }else{
                    if (leftEdge){
                        leftEdge = false;
                        invalidate();
                    }
                }
                if (cropView.getWidth() + left > getWidth()-edgeThreshold){
                    if (!rightEdge){
                        rightEdge = true;
                        invalidate();
                    }
                }else{
                    if (rightEdge){
                        rightEdge = false;
                        invalidate();
                    }
                }
                if (left<0){
                    left = 0;
                }else if ((cropView.getWidth() + left) > (getWidth())){
                        left = getWidth() - cropView.getWidth();
                    }
                return left;
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                if (top < edgeThreshold){
                    if (!topEdge){
                        topEdge = true;
                        invalidate();
                    }
                }else{
                    if (topEdge){
                        topEdge = false;
                        invalidate();
                    }
                }

                if (cropView.getHeight() + top > getHeight()-edgeThreshold){
                    if (!bottomEdge){
                        bottomEdge = true;
                        invalidate();
                    }
                }else{
                    if (bottomEdge){
                        bottomEdge = false;
                        invalidate();
                    }
                }
                if (top<0){
                    top = 0;
                }else {
                    if ((cropView.getHeight() + top)>getHeight()){
                        top = getHeight() - cropView.getHeight();
                    }
                }
                return top;
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return getMeasuredWidth()-child.getMeasuredWidth();
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                return getMeasuredHeight()-child.getMeasuredHeight();
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                if (releasedChild == cropView && cropView.getTop()<edgeThreshold){

                }
                super.onViewReleased(releasedChild, xvel, yvel);
            }

            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return (child == cropView && cropView.getTouchFlag() == CropView.TOUCH_FLAG_CENTER);
            }
        });
    }

    /**
     * Each strip is edgeThreshold thick along one panel side. It is filled with the paint state
     * that drawBorder restores.
     */
    private void drawLeftEdge(Canvas canvas){
        rect.set(0,0,edgeThreshold,getHeight());
        canvas.drawRect(rect,paint);
    }
    private void drawTopEdge(Canvas canvas){
        rect.set(0,0,getWidth(),edgeThreshold);
        canvas.drawRect(rect,paint);
    }

    private void drawRightEdge(Canvas canvas){
        rect.set(getWidth()-edgeThreshold,0,getWidth(),getHeight());
        canvas.drawRect(rect, paint);
    }

    private void drawBottomEdge(Canvas canvas){
        rect.set(0,getHeight()-edgeThreshold,getWidth(),getHeight());
        canvas.drawRect(rect,paint);
    }

    @Override
    public void draw(Canvas canvas) {
        // super.draw draws cropView first, so the border and edge strips land on top of it.
        super.draw(canvas);
        drawBorder(canvas);
        if (leftEdge){
            drawLeftEdge(canvas);
        }
        if (topEdge){
            drawTopEdge(canvas);
        }
        if (rightEdge){
            drawRightEdge(canvas);
        }
        if (bottomEdge){
            drawBottomEdge(canvas);
        }
    }

    /**
     * Shrinks the crop view to the largest width:height rectangle that fits inside its current
     * size, keeping its top-left corner. For example, with crop 600x400 (1.5) and target 16:9
     * (1.78), b0 > b1, so width stays 600 and height becomes 600/16*9 = 337. With a 1:1 target,
     * height stays 400 and width becomes 400.
     */
    public void formatCropArea(int width,int height){
        int cropAreaWidth = 0;
        int coprAreaHeight = 0;
        float b0 = (float)width / height;
        float b1 = (float)cropView.getWidth() / cropView.getHeight();
        if (b0>b1){
            cropAreaWidth = cropView.getWidth();
            coprAreaHeight = (int)((float)cropView.getWidth()/width * height);
        }else{
            coprAreaHeight = cropView.getHeight();
            cropAreaWidth = (int)((float)cropView.getHeight() / height*width);
        }
        setCropArea(cropView.getLeft(),cropView.getTop(),cropAreaWidth + cropView.getLeft(),coprAreaHeight + cropView.getTop());
    }
    /**
     * Returns a new RectF on each call, holding the crop edges as fractions of the panel size, the
     * same values the listener receives.
     */
    public RectF getCropArea(){
        RectF result = new RectF();
        result.set((float)cropView.getLeft()/getWidth(),(float)cropView.getTop()/getHeight(),(float)cropView.getRight()/getWidth(),(float)cropView.getBottom()/getHeight());
        return result;
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Interception is left to the drag helper only when the touch flag is the centre zone. For
        // any other zone the method returns false.
        return (cropView != null && cropView.getTouchFlag() != CropView.TOUCH_FLAG_CENTER) ? false : dragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Passes the panel size to CropView after every layout, because its right- and bottom-side
        // resizes clamp against it.
        cropView.setParentSize(getWidth(),getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                System.out.println(event.getX()+"    "+cropView.getLeft());
                // Converts to cropView-local coordinates. For example, a touch at x 300 with crop
                // left 100 gives 200. initTouchFlag then picks the zone from this point.
                touchOffset.x = (int) event.getX() - cropView.getLeft();
                touchOffset.y = (int) event.getY() - cropView.getTop();
                lastPoint.x = (int) event.getX();
                lastPoint.y = (int) event.getY();
                cropView.initTouchFlag(touchOffset);
                break;
            default:
                break;
        }
        // A centre touch is handed to the drag helper. Otherwise each move resizes by the change
        // since the previous event; for example, last x 300 and current x 312 give dx 12.
        // lastPoint is then advanced so the next delta is incremental.
        if (cropView.getTouchFlag() == CropView.TOUCH_FLAG_CENTER){
            dragHelper.processTouchEvent(event);
        }else if (event.getAction() == MotionEvent.ACTION_MOVE){
            int dx = (int) event.getX() - lastPoint.x;
            int dy = (int) event.getY() - lastPoint.y;
            cropView.expendView(dx,dy);
            lastPoint.x = (int) event.getX();
            lastPoint.y = (int) event.getY();
        }
        return true;
    }

    /**
     * The arguments are fractions of the panel. For example, 0.1, 0.2, 0.6, 0.7 in a 1000x800
     * panel give margins 100 and 160 and a size of 500x400. The panel must already be laid out,
     * because getWidth() and getHeight() return 0 before that.
     */
    public void setCropArea(float left,float top,float right,float bottom){
        RelativeLayout.LayoutParams lp= ( RelativeLayout.LayoutParams)cropView.getLayoutParams();
        lp.leftMargin = (int) (getWidth()*left);
        lp.topMargin = (int) (getHeight()*top);
        lp.width = (int) (getWidth()*(right-left));
        lp.height = (int) (getHeight()*(bottom-top));
        cropView.setLayoutParams(lp);
        invalidate();
    }
    /**
     * Pixel version: right and bottom are turned into width and height and used as given, without
     * clamping to the panel.
     */
    public void setCropArea(int left,int top,int right,int bottom){
        RelativeLayout.LayoutParams lp= (LayoutParams) cropView.getLayoutParams();
        lp.leftMargin = left;
        lp.topMargin = top;
        lp.width = right - left;
        lp.height = bottom - top;
        cropView.setLayoutParams(lp);
    }

    public void setOnCropAreaChangedListener(OnCropAreaChangedListener listener){
        this.cropAreaListener = listener;
    }


    /**
     * Receives the crop edges as fractions of the panel's width and height.
     */
    public static interface OnCropAreaChangedListener{
        public void onCropAreaChanged(float left,float top,float right,float bottom);
    }

}
