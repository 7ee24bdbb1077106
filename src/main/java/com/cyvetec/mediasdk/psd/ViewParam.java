/*
 * Stores display settings for a clip: rotation, flips, a view rectangle and six image adjustments
 * that start at 0.
 */
package com.cyvetec.mediasdk.psd;

public class ViewParam {
	/**
	 * Instance constants, not static; setRotate accepts any int without checking them.
	 */
	public final int ROTATE_0 = 0;
	public final int ROTATE_90 = 90;
	public final int ROTATE_180 = 180;
	public final int ROTATE_270 = 270;
	public int getRotate() { 
		return rotate;
		}
	public boolean getFlipH() {
		return flipH; 
	}
	public boolean getFlipV() {
		return flipV; 
	}

	public int rotate = ROTATE_0;
	public boolean flipH = false;
	public boolean flipV = false;

	/**
	 * Defaults to the rectangle 0,0,1,1; setViewRect changes it in place, so a rectangle from
	 * getViewRect sees later changes.
	 */
	public ViewRect rcView = new ViewRect(0,0,1,1);

	public float contrast;
	public float brightness;
	public float saturation;
	public float hue;
	public float exposure;  
	public float sharpness;
	
	public void setRotate(int rotate) { this.rotate = rotate; }
	public void setFlipH(boolean flip) { flipH = flip; }
	public void setFlipV(boolean flip) { flipV = flip; }
	public void setViewRect(float l,float t,float r,float b) {
		rcView.left = l;
		rcView.right = r;
		rcView.bottom = b;
		rcView.top = t;
	}
	public ViewRect getViewRect() {
		return rcView;
	}
	public ViewParam() {
		contrast = 0.0f;
		brightness = 0.0f;
		saturation = 0.0f;
		hue = 0.0f;
		exposure = 0.0f;
		sharpness = 0.0f;
	}
}
