/*
 * Draws a single filmstrip seek bar: the frames from setImages or addImage are laid across the
 * whole width in fixed slots, the last one repeated to fill the bar, before the parent ClipSeekBar
 * draws on top. getMaxSize sets the slot width and count; otherwise drawTrankBar derives a 16:9
 * slot from the view height on first draw.
 */
package com.fennomex.ui2_0.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * 导入项目后对导入的视频进行操作
 */
public class VideoClipSeekBar extends ClipSeekBar {
    private Drawable currentDrawable;
    private List<Drawable> images = new ArrayList<>();
    private int maxCount;
    private int blockWidth;

    public VideoClipSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Frame i covers blockWidth * i + 1 to (i + 1) * blockWidth, clamped to the view width; with
     * 160-pixel slots, frame 2 spans 321 to 480.
     */
    private void drawTrankBar(Canvas canvas) {//绘制图片每一帧数据
        if (blockWidth == 0) {
            blockWidth = getHeight() / 9 * 16;
        }
        if (maxCount == 0) {
            maxCount = getWidth() / blockWidth;
        }
        if (images != null && images.size() > 0) {
            int length = images.size();
            for (int i = 0; i < length; i++) {
                currentDrawable = images.get(i);
                int right = (i + 1) * blockWidth;
                if (right > getWidth()) {
                    right = getWidth();
                }
                currentDrawable.setBounds(blockWidth * i + 1, 0,
                        right, getHeight());
                currentDrawable.draw(canvas);

            }
            // Fills the space left after the last frame with more copies of it.
            while (currentDrawable.getBounds().right < getWidth()) {
                currentDrawable.setBounds(currentDrawable.getBounds().right + 1,
                        0, currentDrawable.getBounds().right + blockWidth,
                        getHeight());
                currentDrawable.draw(canvas);

            }
        } else {
            // Without frames, maxCount + 1 slots are drawn with currentDrawable, which is set to
            // white only while still null; once frames have been drawn, the last one fills these
            // slots.
            for (int i = 0; i < maxCount + 1; i++) {
                int right = (i + 1) * blockWidth;
                if (right > getWidth()) {
                    right = getWidth();
                }
                if (currentDrawable == null) {
                    currentDrawable = new ColorDrawable(Color.WHITE);
                }
                currentDrawable.setBounds(blockWidth * i + 1, 0,
                        right, getHeight());
                currentDrawable.draw(canvas);
            }
        }
    }

    public void addImage(Drawable image) {
        if (image != null) {
            if (images == null) {
                images = new ArrayList<>();
            }
            images.add(image);
            invalidate();
        }
    }

    @Override
    public void draw(Canvas canvas) {//canvas为画图类（相当于笔）
        drawTrankBar(canvas);
        super.draw(canvas);
    }

    public int getMaxSize() {
        if (getWidth() != 0 && getHeight() != 0) {
            blockWidth = getHeight() / 9 * 16;
            maxCount = getWidth() / blockWidth;
            return maxCount;
        }
        return 0;
    }

    public int getMaxSize(int videoWidth, int videoHeight) {
        if (videoWidth > 0 && videoHeight > 0) {
            // Slot width is the video's aspect ratio times the bar height: 1920x1080 on a 90-pixel
            // bar gives 160.
            int curBlockWidth = (int) ((videoWidth / (float) videoHeight) * getHeight());
            if (curBlockWidth != 0) {
                maxCount = getWidth() / curBlockWidth;
                blockWidth = curBlockWidth;
                return maxCount;
            }
        }
        return 0;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * 设置显示的图片缓存数据
     *
     * @param images
     */
    public void setImages(List<Drawable> images) {//将图片放到drawbable集合中
        // Stores the caller's list itself, so addImage later appends to that same list; a null
        // list draws placeholders.
        this.images = images;
        invalidate();
    }
}
