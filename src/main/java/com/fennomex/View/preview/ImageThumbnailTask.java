/*
 * Loads one thumbnail for a still image on the AsyncTask background thread and hands it to a
 * clip's seek bar and any listener. The path comes from the constructor; loadDrawables ignores its
 * arguments, and onPostExecute routes the result through applyDrawables.
 */
package com.fennomex.View.preview;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.fennomex.adapter.VideoClipAdapter.ClipViewHolder;
import com.fennomex.adapter.loader.DrawableTask;
import com.fennomex.common.BitmapCache;
import com.fennomex.tools.tools.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageThumbnailTask extends DrawableTask {
    private ClipViewHolder target;
    private String imagePath;

    public ImageThumbnailTask(String imagePath) {
        this.imagePath = imagePath;
    }

    public ImageThumbnailTask(ClipViewHolder target, String imagePath) {
        this.target = target;
        this.imagePath = imagePath;
    }

    @Override
    protected List<Drawable> loadDrawables(String... args) {
        // Tries the cache at size 200 first, and decodes from the file, bounded to 200 by 112,
        // only when the cache has nothing.
        Bitmap bitmap = BitmapCache.loadBitmap(imagePath, 200);
        if (bitmap == null) {
            bitmap = ImageUtils.decodeSampledByMaxSize(imagePath, 200f, 112f);
        }
        BitmapDrawable drawable = new BitmapDrawable(bitmap);
        List<Drawable> list = new ArrayList<>();
        list.add(drawable);
        return list;
    }

    @Override
    public void cancel() {
    }

    /**
     * The target is optional; with the one-argument constructor only the listener sees the result.
     */
    protected void applyDrawables(List<Drawable> drawables) {
        if (target != null) {
            target.seekBar.setImageList(drawables);
        }
        if (listener != null) {
            listener.onDrawablesLoaded(drawables);
        }
        super.onPostExecute(drawables);
    }

    @Override
    protected void onPostExecute(List<Drawable> drawables) {
        applyDrawables(drawables);
    }
}
