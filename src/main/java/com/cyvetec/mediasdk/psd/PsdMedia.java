package com.cyvetec.mediasdk.psd;

/**
 * One clip of the timeline: its file and its length in ms, the filter it is shown with, the
 * transition that leads into it and its text overlay. Base of PsdVideo and PsdImage.
 */
public class PsdMedia {
    public String file;
    public long duration;
    // -1: none, as the clip editors' defaults
    public int filterID = -1;
    public int transferID = -1;
    /**
     * null means no text. Otherwise the text's offset counts from the clip's start, not the
     * timeline's.
     */
    public PsdText psdText = null;

    public PsdMedia(String file, long duration) {
        this.file = file;
        this.duration = duration;
    }
}
