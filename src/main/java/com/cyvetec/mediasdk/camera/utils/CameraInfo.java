package com.cyvetec.mediasdk.camera.utils;

/**
 * Sizes and facing of the open camera.
 */
public class CameraInfo {
	public int previewWidth;
	public int previewHeight;
	public int orientation;
	/**
	 * True for the front-facing camera, false for the back one.
	 */
	public boolean isFront;
	public int pictureWidth;
	public int pictureHeight;
}
