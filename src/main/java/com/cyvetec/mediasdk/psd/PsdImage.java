/*
 * Adds to PsdMedia the ViewParam that VideoProcessor applies to the image asset; it starts as a
 * fresh ViewParam, not null.
 */
package com.cyvetec.mediasdk.psd;

/**
 * A still picture shown for duration ms.
 */
public class PsdImage extends PsdMedia {
    public ViewParam param = new ViewParam();

    public PsdImage(String file, long duration) {
        super(file, duration);
    }

    public void setViewParam(ViewParam param) {
        this.param = param;
    }

    public ViewParam getViewParam() {
        return param;
    }
}
