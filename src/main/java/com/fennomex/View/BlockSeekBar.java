/*
 * Draws a black bar filled from the left with a given number of white blocks. The width is split
 * into blockSize slots, sized in onLayout or setBlockSize, and updateProgress sets how many are
 * filled.
 */
package com.fennomex.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class BlockSeekBar extends View {
    private int viewHeight;
    private int viewWidth;

    private Drawable backgroundDrawable;
    private Drawable blockDrawable;

    private int filledBlocks = 0;
    private int blockSize;
    private int blockWidth;

    public BlockSeekBar(Context context) {
        super(context);
        initDrawables();
    }

    public BlockSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawables();
    }

    public BlockSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDrawables();
    }

    private void initDrawables() {
        backgroundDrawable = new ColorDrawable(0xFF000000);
        blockDrawable = new ColorDrawable(0xFFFFFFFF);
        blockSize = 15;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        backgroundDrawable.setBounds(0, 0, viewWidth, viewHeight);
        backgroundDrawable.draw(canvas);

        int right;
        // Each block is inset 1 px on every side except the right, leaving a visible gap between
        // blocks.
        for (int i = 0; i < filledBlocks; i++) {
            right = (i + 1) * blockWidth;
            // Blocks that would pass the right edge are cut to end at viewWidth - 1.
            if (right > viewWidth) {
                right = viewWidth - 1;
            }
            blockDrawable.setBounds(i * blockWidth + 1, 1,
                    right, viewHeight - 1);
            blockDrawable.draw(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        viewWidth = getWidth();
        viewHeight = getHeight();
        // Adding 1 makes blockSize blocks cover at least the whole width. Example: 300 / 15 = 20,
        // so the width is 21 and fifteen blocks reach 315, with the last one clipped.
        blockWidth = viewWidth / blockSize + 1;

        super.onLayout(changed, left, top, right, bottom);
    }

    public void setBlockSize(int size) {
        blockSize = size;
        // size must be non-zero; before layout viewWidth is 0, so the width becomes 1 until
        // onLayout recomputes it.
        blockWidth = viewWidth / blockSize + 1;
        invalidate();
    }

    public void updateProgress(int filledBlocks) {
        this.filledBlocks = filledBlocks;
        invalidate();
    }
}
