package com.cyvetec.mediasdk.template;

import android.graphics.Bitmap;

/**
 * A view that draws its overlay picture for a position (ms) of its own time.
 */
public interface RichView {
    Bitmap getWidgetBitmap(long position);
}
