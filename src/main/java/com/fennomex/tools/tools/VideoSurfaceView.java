/*
 * SurfaceView with a helper that copies what the view draws into a new bitmap of the view's size.
 */
package com.fennomex.tools.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class VideoSurfaceView extends SurfaceView {

    public VideoSurfaceView(Context context) {
        this(context, null);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Bitmap captureSurfaceView() {
        // lockCanvas returns null while the surface is not ready, and the method then returns
        // null; otherwise the view is drawn into the bitmap, and the locked canvas is posted back
        // to release the surface.
        Canvas canvas = getHolder().lockCanvas();
        Bitmap thumbnailImage = null;
        if (canvas != null) {
            thumbnailImage = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvasView = new Canvas(thumbnailImage);
            draw(canvasView);
            getHolder().unlockCanvasAndPost(canvas);
        }
        return thumbnailImage;
    }

}
