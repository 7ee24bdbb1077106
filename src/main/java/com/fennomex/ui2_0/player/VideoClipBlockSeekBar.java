/*
 * Draws a filmstrip seek bar made of frame strips, each spanning the fraction of the view width
 * given by its startPos and endPos. Strips arrive one frame at a time through addImageToNodes, as
 * a whole list through addImagesNode or addNodes, or as a replacement list in block mode through
 * setBlockNodes, and each of these redraws the view. draw paints the optional background, then
 * each strip's frames in fixed-width slots with the last frame repeated to fill the strip, then an
 * optional red live-cover box, and finally the parent ClipSeekBar's own drawing on top. getMaxSize
 * sets the slot width and slot count, which drawImages otherwise derives on first draw.
 */
package com.fennomex.ui2_0.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.fennomex.ui2_0.bean.FrameStrip;

import java.util.ArrayList;
import java.util.List;

public class VideoClipBlockSeekBar extends ClipSeekBar {

    private Drawable currentDrawable;
    /**
     * Number of frame slots that fit; set from the first drawn width or by getMaxSize.
     */
    private int maxCount;
    /**
     * Pixel width of one frame slot; 0 until the first draw or a getMaxSize call.
     */
    private int blockWidth;
    private Drawable background;
    private List<FrameStrip> nodes = new ArrayList<>();
    /**
     * Block mode, set by setBlockNodes and cleared by addImageToNodes: hides the background and
     * outlines every strip.
     */
    private boolean useBlockNodes = false;
    private boolean liveCoverEnabled = false;
    /**
     * Live-cover box: setupLiveCover sets its left edge and updateLiveCover moves its right edge.
     */
    private Rect liveCoverRect = null;

    private Paint paint = new Paint();
    private int paintColor = Color.WHITE; // 默认唯一的的颜色

    public VideoClipBlockSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(paintColor);
    }

    private void drawTrankBar(Canvas canvas) {
        if (background != null) {
            background.setBounds(0, 0, getWidth(), getHeight());
            background.draw(canvas);
        }
    }

    private void drawOutline(Canvas canvas, int begin, int end) {
        paint.setColor(paintColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        // The rectangle is inset by 1 pixel so the 2-pixel stroke stays inside the span and view
        // height.
        Rect rect = new Rect(begin + 1, 1, end - 1, getHeight() - 1);
        canvas.drawRect(rect, paint);
    }

    private void drawNodes(Canvas canvas, List<FrameStrip> nodes) {//node为图片数组的list (有一个node就有多个图片！！)
        if (nodes != null) {
            // 绘制帧节点
            for (int i = 0; i < nodes.size(); i++) {
                FrameStrip curr = nodes.get(i);
                // startPos and endPos are fractions of the view width: 0.25 to 0.5 on an 800-pixel
                // bar covers pixels 200 to 400.
                int begin = (int) (curr.startPos * getWidth());
                int end = (int) (curr.endPos * getWidth());
                drawImages(canvas, curr.frames, begin, end);
                if (useBlockNodes) {
                    drawOutline(canvas, begin, end);
                }
            }
        } else {
            // 无节点时按整条宽度绘制


            drawImages(canvas, null, 0, getWidth());
        }
    }

    /**
     * Outlines the span, then draws each frame in a blockWidth slot starting at begin, with a
     * 1-pixel gap on the left and the right edge clamped to the view width.
     */
    private void drawImages(Canvas canvas, List<Drawable> images, int begin, int end) {//将图片按顺序固定宽度划入canvas
        int width = end - begin;
        drawOutline(canvas, begin, end);//绘制外框

        if (blockWidth == 0) {//初始，16比9
            // The default slot is 16:9 at view height, with integer division first: height 90
            // gives 90 / 9 = 10, so 160, and height 100 gives 11, so 176.
            blockWidth = getHeight() / 9 * 16;
        }
        if (maxCount == 0) {//初始，按宽度计算帧数
            // maxCount comes from the width of the first span drawn and is kept until getMaxSize
            // recomputes it.
            maxCount = width / blockWidth;
        }
        if (images != null && images.size() > 0) {
            int length = images.size();
            for (int index = 0; index < length; index++) {
                currentDrawable = images.get(index);// 在此把图片都取出来
                int right = (index + 1) * blockWidth + begin;
                if (right > getWidth()) {
                    right = getWidth();
                }
                currentDrawable.setBounds(blockWidth * index + begin + 1, 0,
                        right, getHeight());
                currentDrawable.draw(canvas);//开始绘制


            }


            //未填满则重复最后一张
            while (currentDrawable.getBounds().right - begin < width) {


                // After the frames run out, the last frame is drawn again in further slots until
                // its right edge reaches the span's width, so a strip with few frames is still
                // filled.
                currentDrawable.setBounds(currentDrawable.getBounds().right + 1,
                        0, currentDrawable.getBounds().right + blockWidth,
                        getHeight());


                currentDrawable.draw(canvas);//继续绘制
            }
        } else {//如果张数为0
            // Without frames, white blocks fill maxCount + 1 slots, one more than whole slots fit,
            // to cover the remainder; with a background set, it is stretched over the span
            // instead.
            if (background == null) {//未设置背景
                currentDrawable = new ColorDrawable(Color.WHITE);
                for (int index = 0; index < maxCount + 1; index++) {
                    int right = (index + 1) * blockWidth + begin;
                    if (right > getWidth()) {
                        right = getWidth();
                    }
                    currentDrawable.setBounds(blockWidth * index + begin + 1, 0,
                            right, getHeight());
                    currentDrawable.draw(canvas);
                }
            } else {
                background.setBounds(begin, 0, end, getHeight());
                background.draw(canvas);
            }
        }
    }

    /**
     * Outlines the live-cover box in red and fills it with vertical bars of random height centred
     * on the view's middle, so the pattern changes on each redraw. Only the left and right of
     * liveCoverRect are used; the vertical extent comes from the view height.
     */
    private void drawCovers(Canvas canvas) {//红色的线条 背景
        paint.setColor(Color.RED);
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.STROKE);
        int strokeWidth = liveCoverRect.right - liveCoverRect.left;
        int startPaint = liveCoverRect.left;
        int lastPaint = liveCoverRect.right;// 当前线绘制的最后一条
        canvas.drawLine(startPaint, 0, startPaint, getHeight(), paint);// 起始竖线
        canvas.drawLine(lastPaint, 0, lastPaint, getHeight(), paint);// 结束竖线
        canvas.drawLine(startPaint, 1, lastPaint, 1, paint);// 上横线
        canvas.drawLine(startPaint, getHeight() - 1, lastPaint, getHeight() - 1, paint);// 下横线
        for (int i = 0; i < strokeWidth; i += 3) {//画竖线，三个距离
            int lineHeight = (int) (Math.random() * getHeight());
            int linePillar = (getHeight() - lineHeight) / 2;
            int lineStartPos = startPaint + i * 3;
            canvas.drawLine(lineStartPos, linePillar, lineStartPos, linePillar + lineHeight, paint);
            if (lineStartPos > lastPaint) {
                break;
            }
        }

    }

    /**
     * 添加一帧
     *
     * @param drawable
     */
    public void addImageToNodes(int index, Drawable drawable, float begin, float end) {
        // Adding frames this way turns block mode off.
        useBlockNodes = false;
        if (nodes == null) {
            nodes = new ArrayList<>();
        }
        // A new strip is created only when index equals the strip count, and the frame then goes
        // into the strip at index. With 2 strips, index 2 starts a third strip from begin and end,
        // index 1 adds to the second and ignores begin and end, and index 5 adds nothing.
        if (index - nodes.size() == 0) {
            FrameStrip strip = new FrameStrip();
            strip.frames = new ArrayList<>();
            strip.startPos = begin;
            strip.endPos = end;
            nodes.add(strip);
        }
        if (nodes != null && nodes.size() > index) {
            nodes.get(index).frames.add(drawable);
            invalidate(); // 刷新视图
        }
    }

    /**
     * 添加帧
     *
     * @param drawables
     */
    public void addImagesNode(List<Drawable> drawables, float begin, float end) {
        if (nodes == null) {
            nodes = new ArrayList<>();
        }
        FrameStrip strip = new FrameStrip();
        // The caller's list itself becomes the strip's frames.
        strip.frames = drawables;
        strip.startPos = begin;
        strip.endPos = end;
        nodes.add(strip);
        invalidate(); // 刷新视图
    }


    public void addNodes(FrameStrip nodes) {//准备集合
        if (nodes != null) {
            if (this.nodes == null) {
                this.nodes = new ArrayList<>();
            }
            this.nodes.add(nodes);
            invalidate(); // 刷新视图

        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Order matters: background first, strips over it, the live cover above them, and the
        // parent's drawing last so it appears on top.
        if (!useBlockNodes) {
            drawTrankBar(canvas);//画框
        }
        drawNodes(canvas, nodes);//这里应该是画有格子的帧图

        if (liveCoverEnabled && liveCoverRect != null) {
            drawCovers(canvas);
        }
        super.draw(canvas);
    }

    public void enableLiveCover(boolean enable) {
        this.liveCoverEnabled = enable;
    }

    /**
     * Recomputes the 16:9 slot width from the current height and how many whole slots fit; returns
     * 0 while width or height is 0.
     */
    public int getMaxSize() {//maxCount即最大帧数
        if (getWidth() != 0 && getHeight() != 0) {
            blockWidth = getHeight() / 9 * 16;
            maxCount = getWidth() / blockWidth;
            return maxCount;
        }
        return 0;
    }

    /**
     * Slot width follows the video's aspect ratio at the bar's height: a 1920x1080 video on a
     * 90-pixel bar gives 160-pixel slots, and an 800-pixel bar then holds 5. Returns 0 for
     * non-positive sizes or a zero slot width.
     */
    public int getMaxSize(int width, int height) {//最大帧数
        if (width > 0 && height > 0) {
            int curBlockWidth = (int) ((width / (float) height) * getHeight());//宽度
            if (curBlockWidth != 0) {
                maxCount = getWidth() / curBlockWidth;
                blockWidth = curBlockWidth;
                return maxCount;
            }
        }
        return 0;
    }

    public int getModel() {
        return seekBarModel;
    }

    public void positionAt(int index) {
        // Moves the progress to the start fraction of the strip at index; an out-of-range index is
        // ignored.
        if (nodes != null && index >= 0 && index < nodes.size()) {
            float startPos = nodes.get(index).startPos;
            updateProgress(startPos);
        }
    }

    public void setBlockNodes(List<FrameStrip> nodes) {
        // Replaces the strip list with the caller's list itself and turns on block mode, so the
        // background is skipped and every strip gets an outline.
        useBlockNodes = true;
        this.nodes = nodes;
        invalidate();
    }

    public void setSeekBackground(Drawable background) {
        this.background = background;
    }

    @Override
    public void setSeekBar(Drawable seekBar) {
        // The drawable is applied only when seekBarModel is 4 and the button exists; otherwise the
        // call has no effect.
        if (seekBarModel == 4 && null != seekBarButton) {
            seekBarButton.setBackground(seekBar);
        }
    }

    @Override
    public void setSeekBarWidth(int width) {
        super.setSeekBarWidth(width);
    }

    @Override
    public void setShadow(Drawable shadow) {
        super.setShadow(shadow);
    }

    @Override
    public void setTrankBar(Drawable trankBar) {
        super.setTrankBar(trankBar);
    }


    /**
     * Starts the box at the given fraction of the width with a right edge of 0, so updateLiveCover
     * must move the right edge before it spans anything; it is drawn only after
     * enableLiveCover(true).
     */
    public void setupLiveCover(float liveProgress) {

        // 上下不需要变化
        liveCoverRect = new Rect(
                (int) (getWidth() * liveProgress),
                getTop(),
                0,
                getBottom()
        );
    }

    public void updateLiveCover(float progress) {
        // Ignored until setupLiveCover has created the box.
        if (liveCoverRect != null) {
            liveCoverRect.right = (int) (getWidth() * progress);
            invalidate();
        }
    }
}
