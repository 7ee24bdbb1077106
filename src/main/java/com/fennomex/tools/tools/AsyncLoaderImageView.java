/*
 * ImageView that gets its bitmap from a background AsyncTask. setAsyncImage cancels the previous
 * task and cuts it off from the view, shows a placeholder, then runs the new task with the path on
 * AsyncTask's default executor or on one that is given. When the task finishes, onPostExecute puts
 * the result into the view through a weak reference, and nothing is drawn if that view is gone.
 * The built-in tasks decode a local image file, sampled to a given size or at full size, or take a
 * video frame scaled to a width.
 */
package com.fennomex.tools.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

public class AsyncLoaderImageView extends ImageView {

    /**
     * Holds only the latest task; each setAsyncImage replaces it.
     */
    protected ImageLoadTask loader = null;

    public AsyncLoaderImageView(Context context) {
        this(context, null);
    }

    public AsyncLoaderImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AsyncLoaderImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void cancelLoader(boolean mayInterruptIfRunning) {
        if (loader != null)
            loader.cancel(mayInterruptIfRunning);
    }

    public ImageLoadTask getLoader() {
        return loader;
    }

    public void setAsyncImage(ImageLoadTask loadTask, String url) {
        setAsyncImage(loadTask, url, null);
    }

    public void setAsyncImage(ImageLoadTask loadTask, String url, Bitmap defaultBM) {
        setAsyncImage(loadTask, url, defaultBM, null);
    }

    public void setAsyncImage(ImageLoadTask loadTask, String url, Bitmap defaultBM, Executor executor) {
        try {
            if (loader != null){
                loader.cancel(true);
                // cancel makes AsyncTask call onCancelled instead of onPostExecute, and clearing
                // and nulling imageRef also leaves showBitmap with no view to write to.
                loader.imageRef.clear();
                loader.imageRef = null;
            }
            // A null placeholder clears the image until the load ends.
            setImageBitmap(defaultBM);
            loader = loadTask;
            if (executor == null)
                loader.execute(url);
            else
                loader.executeOnExecutor(executor, url);
        } 
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLocalImage(String url, int width, int height) {
        // A width or height that is not positive makes the task decode the file at full size.
        setAsyncImage(new LocalImageLoadTask(this, width, height), url);
    }

    public void setVideoImage(String url, int width, int height) {
        setAsyncImage(new VideoImageLoadTask(this, width, height), url);
    }

    public static class LocalImageLoadTask extends ImageLoadTask {

        public LocalImageLoadTask(ImageView view, int width, int height) {
            super(view, width, height);
        }

        @Override
        protected Bitmap doInBackground(String... path) {
            return loadLocalBitmap(path);
        }

        protected Bitmap loadLocalBitmap(String... path) {
            if (path[0] == null)
                return null;
            // Sampling is used only when both sizes are positive; the -1 defaults mean full size.
            if (viewWidth > 0 && viewHeight > 0)
                return ImageUtils.decodeSampledExact(path[0], viewWidth, viewHeight);
            else
                return ImageUtils.decodeFile(path[0]);
        }
    }

    public static class VideoImageLoadTask extends ImageLoadTask {

        public VideoImageLoadTask(ImageView view, int width, int height) {
            super(view, width, height);
        }

        @Override
        protected Bitmap doInBackground(String... path) {
            return loadVideoFrame(path);
        }

        protected Bitmap loadVideoFrame(String... path) {
            if (path[0] == null)
                return null;
            // Only the width is passed on, so the frame is scaled by width alone.
            return VideoUtils.getScaledVideoFrame(path[0], viewWidth);
        }
    }

    public static abstract class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

        protected WeakReference<ImageView> imageRef = null;
        protected int viewWidth = -1;
        protected int viewHeight = -1;

        public ImageLoadTask(ImageView view) {
            imageRef = new WeakReference<>(view);
        }

        public ImageLoadTask(ImageView view, int width, int height) {
            imageRef = new WeakReference<>(view);
            this.viewWidth = width;
            this.viewHeight = height;
        }

        protected void showBitmap(Bitmap bitmap) {
            // Runs on the UI thread through onPostExecute; a null result is set too and clears the
            // image.
            ImageView view = null;
            if (imageRef != null) {
                view = imageRef.get();
                if (view != null)
                    view.setImageBitmap(bitmap);
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showBitmap(result);
        }
    }
}
