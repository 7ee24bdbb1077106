/*
 * Describes one item in a video clip list, typed by nodeType as one of the three NODE_TYPE values.
 * It carries a time range, speed, volume, size, filter and transfer ids, and psd text settings.
 * The item can be sent through an Android Parcel; writeToParcel and the CREATOR's readItem must
 * handle the same twenty values in the same order. psdText and thumbList are not written, so they
 * are null after a round trip.
 */
package com.fennomex.adapter.node;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.cyvetec.mediasdk.psd.PsdText;

import java.io.Serializable;
import java.util.List;

public class VideoClipItemNode implements Parcelable, Serializable {

    /**
     * These values are public static but not final. nodeType is initialised from NODE_TYPE_VIDEO's
     * current value each time a node is constructed.
     */
    public static int NODE_TYPE_VIDEO = 1;
    public static int NODE_TYPE_IMAGE = 2;
    public static int NODE_TYPE_ADD_BUTTON = 3;
    public int nodeType = NODE_TYPE_VIDEO;
    /**
     * Starting values are duration 1, range 0 to 1, speed 1 and volume 1. width, height, filterId
     * and transferID start at -1 until they are set.
     */
    public long duration = 1;
    public double beginTime = 0;
    public double endTime = 1;
    public float speed = 1;
    public boolean isMenuOpen = false;
    public float volume = 1;
    public float currentProgress;
    public String filePath;
    public int width = -1;
    public int height = -1;
    public int filterId = -1;
    public int transferID = -1;
    public PsdText psdText;
    public int psdTextLocationX;
    public int psdTextLocationY;
    public String psdTextText;
    public int psdTextSize;
    public int psdTextColor;
    public String psdTextBitPath;
    public boolean isSelected;
    public List<Drawable> thumbList;

    public VideoClipItemNode() {
        super();
    }

    /**
     * Sets the path and range. duration is set to 1 whatever the range, so a 2.0 to 5.0 clip still
     * reports duration 1 until a caller sets it.
     */
    public VideoClipItemNode(String filePath, double beginTime, double endTime) {
        this.filePath = filePath;
        this.beginTime = beginTime;
        this.endTime = endTime;
        duration = 1;
    }

    /**
     * Delegates with the range 0 to 1.
     */
    public VideoClipItemNode(String filePath) {
        this(filePath, 0, 1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(nodeType);
        dest.writeLong(duration);
        dest.writeDouble(beginTime);
        dest.writeDouble(endTime);
        dest.writeFloat(speed);
        // Booleans are written as the ints 1 or 0. readItem restores isMenuOpen only on 1, and
        // isSelected on any non-zero value.
        dest.writeInt(isMenuOpen ? 1 : 0);
        dest.writeFloat(volume);
        dest.writeFloat(currentProgress);
        dest.writeString(filePath);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(filterId);
        dest.writeInt(transferID);
        dest.writeInt(psdTextLocationX);
        dest.writeInt(psdTextLocationY);
        dest.writeString(psdTextText);
        dest.writeInt(psdTextSize);
        dest.writeInt(psdTextColor);
        dest.writeString(psdTextBitPath);
        dest.writeInt(isSelected ? 1 : 0);
    }

    public static final Parcelable.Creator<VideoClipItemNode> CREATOR = new Parcelable.Creator() {
        public VideoClipItemNode[] newItemArray(int size) {
            return new VideoClipItemNode[size];
        }

        public VideoClipItemNode readItem(Parcel source) {
            // Reads each field in writeToParcel's order; inserting a field in one method and not
            // the other shifts every later value.
            VideoClipItemNode node = new VideoClipItemNode();

            node.nodeType = source.readInt();
            node.duration = source.readLong();
            node.beginTime = source.readDouble();
            node.endTime = source.readDouble();
            node.speed = source.readFloat();
            node.isMenuOpen = source.readInt() == 1 ? true : false;
            node.volume = source.readFloat();
            node.currentProgress = source.readFloat();
            node.filePath = source.readString();
            node.width = source.readInt();
            node.height = source.readInt();
            node.filterId = source.readInt();
            node.transferID = source.readInt();
            node.psdTextLocationX = source.readInt();
            node.psdTextLocationY = source.readInt();
            node.psdTextText = source.readString();
            node.psdTextSize = source.readInt();
            node.psdTextColor = source.readInt();
            node.psdTextBitPath = source.readString();
            node.isSelected = source.readInt() != 0;
            return node;
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return readItem(source);
        }

        @Override
        public Object[] newArray(int size) {
            return newItemArray(size);
        }
    };

    /**
     * Prints psdText and thumbList, which the Parcel layout leaves out, so a log line can show
     * state that a parcelled copy would lose.
     */
    @Override
    public String toString() {
        return "VideoClipItemNode{"
                + "nodeType=" + nodeType
                + ", duration=" + duration
                + ", beginTime=" + beginTime
                + ", endTime=" + endTime
                + ", speed=" + speed
                + ", isMenuOpen=" + isMenuOpen
                + ", volume=" + volume
                + ", currentProgress=" + currentProgress
                + ", filePath='" + filePath + '\''
                + ", width=" + width
                + ", height=" + height
                + ", filterId=" + filterId
                + ", transferID=" + transferID
                + ", psdText=" + psdText
                + ", psdTextLocationX=" + psdTextLocationX
                + ", psdTextLocationY=" + psdTextLocationY
                + ", psdTextText='" + psdTextText + '\''
                + ", psdTextSize=" + psdTextSize
                + ", psdTextColor=" + psdTextColor
                + ", thumbList=" + thumbList
                + '}';
    }
}
