/*
 * Gallery subclass with the three standard view constructors, each passing straight to Gallery; no
 * other method changes Gallery's behaviour.
 */
package com.fennomex.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Gallery;

public class TGallery extends Gallery {
    public TGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TGallery(Context context) {
        super(context);
    }

    public void setFirstLeft(View v, Gallery gal) {
    }
}
