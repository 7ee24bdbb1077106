package com.cyvetec.mediasdk.psd;

/**
 * An audio track: the part begin..end (ms) of the file url, placed at start..stop (ms) of the
 * timeline.
 */
public class PsdAudio {
    public String url;
    /**
     * The file is read from begin + (pos - start) * speed, so speed 2 reads it twice as fast.
     */
    public int speed = 1;
    public long begin = 0;
    public long end = 0;
    public long start = 0;
    public long stop = 0;
    public float volume = 1.0f;

    public void setVolume(float volume) {
        this.volume = volume;
    }
}
