/*
 * Turns a list of PreviewItems into ClipThumbs and hands them to the inherited setThumbList, which
 * draws the strip. Each item's frames and start and end fractions carry over unchanged; duration,
 * clipType, filePath and loader are not used.
 */
package com.fennomex.View;

import android.content.Context;
import android.util.AttributeSet;

import com.fennomex.View.model.PreviewItem;
import com.fennomex.adapter.node.ClipThumbs;

import java.util.ArrayList;
import java.util.List;

/**
 * The audio timeline's thumbnail strip: a VideoListThumbSeekBar fed with PreviewItems.
 */
public class ImageBlockListView extends VideoListThumbSeekBar {

    public ImageBlockListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ImageBlockListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageBlockListView(Context context) {
        super(context);
    }

    public void setBlockList(List<PreviewItem> blocks) {
        // A null list passes null on to setThumbList, while an empty list passes an empty one.
        List<ClipThumbs> thumbs = null;
        if (blocks != null) {
            thumbs = new ArrayList<>();
            for (PreviewItem block : blocks) {
                ClipThumbs t = new ClipThumbs();
                t.thumbs = block.drawables;
                t.rangeStart = block.startRatio;
                t.rangeEnd = block.endRatio;
                thumbs.add(t);
            }
        }
        setThumbList(thumbs);
    }
}
