package com.cyvetec.mediasdk.psd;

/**
 * A rectangle in 0..1 units of the frame.
 */
public class ViewRect {
    public float left;
    public float top;
    public float right;
    public float bottom;

    public ViewRect(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
