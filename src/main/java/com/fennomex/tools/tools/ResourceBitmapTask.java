package com.fennomex.tools.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Loads a drawable resource; the url is its id as a decimal string.
 */
public class ResourceBitmapTask extends AsyncLoaderImageView.ImageLoadTask {

    private Context context = null;

    public ResourceBitmapTask(ImageView view, Context context) {
        super(view);
        this.context = context;
    }

    @Override
    protected Bitmap doInBackground(String... resId) {
        // Only the first argument is read. A string that is not a decimal id throws
        // NumberFormatException on the background thread.
        return ImageUtils.decodeResource(context.getResources(), Integer.parseInt(resId[0]));
    }
}
