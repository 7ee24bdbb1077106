package com.cyvetec.mediasdk.psd;

/**
 * A rectangle in 0..1 units of the frame: the part of a clip that is shown.
 */
public class ViewRect {
	/**
	 * (0, 0, 1, 1) covers the whole frame.
	 */
	public float left;
	public float top;
	public float right;
	public float bottom;

	public ViewRect(float l, float t, float r, float b) {
		left = l;
		top = t;
		right = r;
		bottom = b;
	}
}
