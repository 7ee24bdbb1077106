/*
 * Draws a semicircular gauge: tickCount + 1 tick marks spaced angleStep apart across a half turn,
 * plus a red needle whose angle setCurrentNode sets. onLayout derives centerX and radius from the
 * view size, and draw relies on them, so they are 0 before the first layout.
 */
package com.fennomex.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

public class DashBoardView extends View{
    private int width,height,centerX,innerWidth,innerHeight,radius;
    private int  tickCount;
    private double angle,angleStep;
    private Paint paint;
    private PaintFlagsDrawFilter drawFilter = null;

    public DashBoardView (Context context){
        super(context);
        init();
    }

    public DashBoardView (Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }

    public DashBoardView (Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The needle runs from a pivot at (centerX, height - height/4) out to radius - 10 along angle.
     * Canvas y grows downwards, so sin is subtracted and angle π/2 points straight up.
     */
    private void drawPointer(Canvas canvas){
        paint.setColor(Color.RED);
        paint.setStrokeWidth(2);
        double y = (radius - 10) * Math.sin(angle);
        double x = (radius - 10) * Math.cos(angle);
        canvas.drawLine((float)(x+centerX) ,(float)(height-height/4-y),centerX,height  -height/4,paint);
    }

    /**
     * Tick i sits at angle i * angleStep, so 6 ticks give 7 marks at 0°, 30° and so on up to 180°.
     * Each mark is a short radial segment from radius centerX - 5 inward to radius - 5.
     */
    private void drawTicks(Canvas canvas){
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(3);
        for(int i=0;i<tickCount+1;i++){
            double stepAngle = i * angleStep;
            double x0 = (centerX-5)* Math.sin(stepAngle);
            double x1 = (centerX-5)* Math.cos(stepAngle);
            double y0 = (radius-5)* Math.sin(stepAngle);
            double y1 = (radius-5)* Math.cos(stepAngle);
            canvas.drawLine((float)(x1+centerX),(float)(centerX-x0+height/4),(float)(centerX+y1),(float)(centerX-y0+height/4),paint);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // super.draw paints any view background first, so the ticks and needle stay on top of it.
        super.draw(canvas);
        canvas.setDrawFilter(drawFilter);
        drawTicks(canvas);
        drawPointer(canvas);
    }

    public void init(){
        tickCount = 6;
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2);
        // π/2 starts the needle vertical; angleStep is π/6 for 6 ticks.
        angle = Math.PI/2;
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
        angleStep =  Math.PI/tickCount;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Geometry uses at least 55px of width. For example, width 200 gives centerX 100 and
        // radius 95.
        width = getWidth();
        height = getHeight();
        if(width <55){
            width = 55;
        }
        centerX = width/2;
        height = getHeight();

        innerWidth = width - 10;
        radius = innerWidth/2;
        innerHeight = height - 10;
        super.onLayout(changed, left, top, right, bottom);
    }

    public void setCurrentNode(int node){
        // Node 0 gives angle π, pointing left, and node 6 gives 0, pointing right. Node n
        // therefore lines up with tick tickCount - n. Values outside 0..tickCount are not clamped.
        angle = Math.PI - node*angleStep;
        invalidate();
    }
}
