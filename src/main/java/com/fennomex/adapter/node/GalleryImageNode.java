/*
 * Holds an image path and a show flag, which travel through an Android Parcel as a String followed
 * by one byte.
 */
package com.fennomex.adapter.node;

import android.os.Parcel;
import android.os.Parcelable;

public class GalleryImageNode implements Parcelable {

    public String imagePath;
    public boolean isShow;

    /**
     * This is the only constructor, so every instance is built from a Parcel. Any non-zero byte
     * reads as shown, and writeToParcel writes 1 or 0.
     */
    protected GalleryImageNode(Parcel in) {
        this.imagePath = in.readString();
        this.isShow = in.readByte() != 0;
    }

    public static final Creator<GalleryImageNode> CREATOR = new Creator<GalleryImageNode>() {
        // createFromParcel and newArray just pass through to these two helpers.
        public GalleryImageNode[] newImageArray(int size) {
            return new GalleryImageNode[size];
        }

        public GalleryImageNode readImage(Parcel source) {
            GalleryImageNode image = new GalleryImageNode(source);
            return image;
        }

        @Override
        public GalleryImageNode createFromParcel(Parcel source) {
            return readImage(source);
        }

        @Override
        public GalleryImageNode[] newArray(int size) {
            return newImageArray(size);
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imagePath);
        dest.writeByte((byte) (isShow ? 1 : 0));
    }
}
