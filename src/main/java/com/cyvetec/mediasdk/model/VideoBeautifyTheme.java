package com.cyvetec.mediasdk.model;

import android.graphics.Bitmap;

/**
 * One entry of the filter, transition or theme list.
 */
public class VideoBeautifyTheme {
    /**
     * VideoProcessor matches this id with equals against ProcessTask's theme id.
     */
    private String id;
    private String name;
    private Bitmap image;
    // a theme's filter and transition for every clip (-1: none)
    private int filterID = -1;
    private int transferID = -1;

    public VideoBeautifyTheme(String id, String name, Bitmap image) {
        this.id = id;
        this.name = name;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Bitmap getImage() {
        return image;
    }

    /**
     * These ids are used only for clips whose own filterID or transferID is negative.
     */
    public void setLook(int filterID, int transferID) {
        this.filterID = filterID;
        this.transferID = transferID;
    }

    public int getFilterID() {
        return filterID;
    }

    public int getTransferID() {
        return transferID;
    }
}
