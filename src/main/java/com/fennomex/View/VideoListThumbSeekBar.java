/*
 * Seek bar that draws a strip of video thumbnails beneath the inherited DoubleSeekBar drawing.
 * Each ClipThumbs entry covers a range given as fractions of the view width and supplies drawables
 * laid side by side, with the last one repeated to fill the range. With no list set, a placeholder
 * drawable fills the view. When clearly fewer thumbnails were drawn than slots fit the width, the
 * reload listener is called.
 */
package com.fennomex.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.cyvetec.xpro.R;
import com.fennomex.adapter.node.ClipThumbs;

import java.util.List;

public class VideoListThumbSeekBar extends DoubleSeekBar {

    public static final int DEFAULT_IMAGE_WIDTH = 100;
    private int thumbWidth;
    private List<ClipThumbs> thumbs;
    private Drawable tileDrawable;
    private ViewGroup.LayoutParams layoutParams3 = null;
    private boolean borderEnabled; // used to disable and enable drawing the border
    private ShouldReloadListener reloadListener = null;

    public VideoListThumbSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public VideoListThumbSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoListThumbSeekBar(Context context) {
        super(context);
        init();
    }

    private void drawSeekBar(Canvas canvas) {
        mPaint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, mViewWidth, mViewHeight, mPaint);
    }

    /**
     * Stretches the placeholder over the whole view; the width argument plays no part.
     */
    private void drawPlaceholder(Canvas canvas, int width) {
        tileDrawable = getResources().getDrawable(R.drawable.tprogress_horizontal3);
        tileDrawable.setBounds(0, 0, mViewWidth, mViewHeight);
        tileDrawable.draw(canvas);
    }

    private void drawThumbs(Canvas canvas) {
        int nTiles;
        // Number of thumbnail slots across the view: 1000 pixels with 160-pixel thumbs gives 7.
        nTiles = mViewWidth / thumbWidth + 1;
        if (thumbs == null) {
            drawPlaceholder(canvas, nTiles);
        } else {
            int customDraw = 0;
            for (int i = 0; i < thumbs.size(); i++) {
                float timeElapseInVideo = thumbs.get(i).rangeEnd - thumbs.get(i).rangeStart;
                int nT = (int) (timeElapseInVideo * mViewWidth / thumbWidth + 1);
                int left, right;
                left = (int) (thumbs.get(i).rangeStart * mViewWidth);
                right = (int) (thumbs.get(i).rangeEnd * mViewWidth);
                if (thumbs.get(i).thumbs == null) {
                    drawPlaceholder(canvas, nT);
                } else {
                    customDraw += thumbs.get(i).thumbs.size();
                    int loopRight = 0;
                    // Thumb j fills the slot that starts j thumb widths after the range start, cut
                    // at the range end, with the slot's first pixel skipped.
                    for (int j = 0; j < thumbs.get(i).thumbs.size(); j++) {
                        tileDrawable = thumbs.get(i).thumbs.get(j);
                        left = thumbWidth * j + (int) (thumbs.get(i).rangeStart * mViewWidth) + 1;
                        right = (j + 1) * thumbWidth + (int) (thumbs.get(i).rangeStart * mViewWidth);
                        if (right > (int) (thumbs.get(i).rangeEnd * mViewWidth)) {
                            right = (int) (thumbs.get(i).rangeEnd * mViewWidth);
                        }
                        tileDrawable.setBounds(left, 0, right, mViewHeight);
                        tileDrawable.draw(canvas);
                        loopRight = right;
                    }
                    // fill the rest of the range with the last thumb
                    while (loopRight < (int) (thumbs.get(i).rangeEnd * mViewWidth)) {
                        tileDrawable = thumbs.get(i).thumbs.get(thumbs.get(i).thumbs.size() - 1);
                        left = loopRight;
                        right = thumbWidth + 1 + left;
                        if (right > (int) (thumbs.get(i).rangeEnd * mViewWidth)) {
                            right = (int) (thumbs.get(i).rangeEnd * mViewWidth);
                        }
                        tileDrawable.setBounds(left, 0, right, mViewHeight);
                        tileDrawable.draw(canvas);
                        loopRight = right;
                    }
                }
            }
            // customDraw counts supplied thumbs only, not repeats. Five thumbs against 7 slots
            // leave a gap of 2 and call the listener; a gap of 1 does not.
            if (nTiles - customDraw > 1) {
                if (reloadListener != null) {
                    reloadListener.onShouldReload();
                }
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Thumbs are drawn first so super.draw paints the seek bar over them. The white rectangle
        // is drawn only when enabled and a list is set.
        drawThumbs(canvas);
        if (borderEnabled) {
            if (thumbs != null) {
                drawSeekBar(canvas);
            }
        }
        super.draw(canvas);
    }

    public void enabledDrawBounder(boolean enabled) {
        borderEnabled = enabled;
    }

    public int getImageWidth() {
        // Falls back to 100 if the width was set to 0.
        return thumbWidth == 0 ? DEFAULT_IMAGE_WIDTH : thumbWidth;
    }

    public void init() {
        setSeekModel(2);
        setExpendEnabled(false);
        setMoveEnabled(false);
        // Holds until the first layout derives the width from the height.
        thumbWidth = 100;

        tileDrawable = new ColorDrawable(Color.WHITE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Integer 16:9 width from the height. A height of 90 gives 160, and 100 gives 11*16 = 176.
        // Heights under 9 give 0, which is replaced by the default 100.
        thumbWidth = getHeight() / 9 * 16;
        if (thumbWidth == 0) {
            thumbWidth = DEFAULT_IMAGE_WIDTH;
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    public void setImageWidth(int w) {
        thumbWidth = w;
    }

    public void setShouldReloadListener(ShouldReloadListener l) {
        this.reloadListener = l;
    }

    public void setThumbList(List<ClipThumbs> thm) {
        // Keeps the caller's list and redraws; null brings back the placeholder.
        thumbs = thm;
        invalidate();
    }

    public void setWidth(float f) {
        // Needs layout params, so the view must already sit in a layout.
        layoutParams3 = getLayoutParams();
        layoutParams3.width = (int) f;
        setLayoutParams(layoutParams3);
        invalidate();
    }

    public void updateView() {
        invalidate();
    }


    public interface ShouldReloadListener {
        public void onShouldReload();
    }

}
