package com.cyvetec.mediasdk.psd;

import android.graphics.Bitmap;

/**
 * A text overlay, already drawn into a bitmap, shown from offset for duration ms.
 */
public class PsdText {
    public Bitmap text;
    /**
     * The offset counts from the timeline start, or from the clip start for a clip's psdText.
     */
    public long offset = 0;
    public long duration = 0;

    public void setText(Bitmap text) {
        this.text = text;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
