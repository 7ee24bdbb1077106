/*
 * Holds a trimmed video source with volume, speed and display settings; the base length is stop
 * minus start.
 */
package com.cyvetec.mediasdk.psd;

public class PsdVideo extends PsdMedia {
    public float volume = 1.0f;
    public float speed = 1.0f;
    public long start = 0;
    public long stop = 0;
    public ViewParam param = new ViewParam();
    public PsdVideo(String file, long start, long stop) {
        super(file, stop - start);
        this.start = start;
        this.stop = stop;
    }
    public void setVolume(float vol) {
        volume = vol;
    }
    public float getVolume() {
        return volume;
    }
    public void setSpeed(float speed) {
        this.speed = speed;
    }
    public void setViewParam(ViewParam param) {
    	// Mirrors top and bottom about 0.5 inside the caller's object, saving top first: top 0.1,
    	// bottom 0.4 become 0.6, 0.9.
    	float brcTop = param.rcView.top;
    	param.rcView.top = 1-param.rcView.bottom;
    	param.rcView.bottom = 1-brcTop;
        this.param = param;
    }
    
    public float getSpeed() {
        return speed;
    }
    public ViewParam getViewParam() {
        return param;
    }
}
