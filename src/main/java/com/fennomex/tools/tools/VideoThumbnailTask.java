package com.fennomex.tools.tools;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Loads the frame of a video at a given time, scaled to the view's width.
 */
public class VideoThumbnailTask extends AsyncLoaderImageView.ImageLoadTask {

    private int timeMs = 0;

    public VideoThumbnailTask(ImageView view, int width, int height, int timeMs) {
        super(view, width, height);
        this.timeMs = timeMs;
    }

    @Override
    protected Bitmap doInBackground(String... path) {
        if (path[0] == null)
            return null;
        // Only the width is passed on, and a width of 0 or less gives the frame unscaled.
        return VideoUtils.getVideoThumbnail(path[0], viewWidth, timeMs);
    }
}
