/*
 * Describes one entry in a source list: a video, an image or an add button. It carries the trim
 * range, speed, volume, size, filter, transition, text overlay fields, subtitles and rotation. The
 * no-argument constructor sets the defaults that the other constructors and the parcel reader
 * build on. writeToParcel and readFromParcel must list the same fields in the same order.
 * thumbList, psdText, subtitles and isTransSelected are not in the parcel, so they come back at
 * their constructor defaults.
 */
package com.fennomex.ui2_0.adapter.node;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.cyvetec.mediasdk.psd.PsdText;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoSourceNode implements Parcelable, Serializable {
    /** 视频节点类型 */
    public static int NODE_TYPE_VIDEO = 1;
    /** 图片节点类型 */
    public static int NODE_TYPE_IMAGE = 2;
    /** 添加按钮节点类型 */
    public static int NODE_TYPE_ADD_BUTTON = 3;
    /** 节点类型 */
    public int nodeType;
    /** clip duration */
    public long duration;
    /** 0->1 表示总时长 */
    public double beginTime;
    /** 0->1 表示总时长 */
    public double endTime;
    /** 播放速度，默认1.0为正常播放 */
    public float speed;
    /** 菜单开启标志 */
    public boolean isMenuOpen;
    /** 音量 0->1.0 */
    public float volume;
    /** 视频时间进度 默认为0 */
    public float currentProgress;
    /** 文件Path */
    public String filePath;
    /** 视频原始宽 */
    public int width;
    /** 视频原始高 */
    public int height;
    /** 滤镜 */
    public int filterId;
    /** 转场ID */
    public int transferID;
    /** 缩略图列表 */
    public List<Drawable> thumbList;
    /** 选中标志位 */
    public boolean isSelected;
    /** psdText */
    public PsdText psdText;
    /** psd text X-Axis*/
    public int psdTextLocationX;
    /** psd text Y-Axis*/
    public int psdTextLocationY;
    /** psd text显示文字*/
    public String psdTextText;
    /** psd text字体大小*/
    public int psdTextSize;
    /** psd text显示颜色*/
    public int psdTextColor;
    /** psd text surface,保存成bitmap */
    public String psdTextBitPath;

    /** 子项字幕的列表 */
    public List<SubtitleNode> subtitles;

    /** 旋转角度 */
    public float rotate;

    /**
     * Not written to the parcel and not included in toString.
     */
    public boolean isTransSelected;

    /**
     * The defaults describe a full-length video at normal speed and full volume. width, height,
     * filterId and transferID start at -1 until set.
     */
    public VideoSourceNode() {
        this.nodeType = NODE_TYPE_VIDEO;
        this.duration = 1;
        this.beginTime = 0;
        this.endTime = 1;
        this.speed = 1.0f;
        this.isMenuOpen = false;
        this.volume = 1.0f;
        this.width = -1;
        this.height = -1;
        this.filterId = -1;
        this.transferID = -1;
        // subtitles starts as an empty list rather than null, and a node rebuilt from a parcel
        // keeps this empty list.
        this.subtitles = new ArrayList<>();
    }

    public VideoSourceNode(String filePath) {
        // Uses the full range, 0.0 to 1.0, so the whole clip is kept.
        this(filePath,0.0,1.0);
    }

    public VideoSourceNode(String filePath, double starTime, double endTime) {
        // Runs the no-argument constructor first, then overwrites the path and the range; duration
        // stays 1.
        this();
        this.filePath = filePath;
        this.beginTime = starTime;
        this.endTime = endTime;
        this.duration = 1;
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public String toString() {
        // The label reads VideoClipItemNode. psdTextBitPath, isSelected, rotate and subtitles are
        // left out of the text.
        return "VideoClipItemNode{" +
                "nodeType=" + nodeType +
                ", duration=" + duration +
                ", beginTime=" + beginTime +
                ", endTime=" + endTime +
                ", speed=" + speed +
                ", isMenuOpen=" + isMenuOpen +
                ", volume=" + volume +
                ", currentProgress=" + currentProgress +
                ", filePath='" + filePath + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", filterId=" + filterId +
                ", transferID=" + transferID +
                ", psdText=" + psdText +
                ", psdTextLocationX=" + psdTextLocationX +
                ", psdTextLocationY=" + psdTextLocationY +
                ", psdTextText='" + psdTextText + '\'' +
                ", psdTextSize=" + psdTextSize +
                ", psdTextColor=" + psdTextColor +
                ", thumbList=" + thumbList +
                '}';
    }

    /**
     * Writes 21 values in a fixed order that readFromParcel mirrors. A new field must go at the
     * same position in both.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(nodeType);
        dest.writeLong(duration);
        dest.writeDouble(beginTime);
        dest.writeDouble(endTime);
        dest.writeFloat(speed);
        // isMenuOpen is written as 1 when true.
        dest.writeInt(isMenuOpen?1:0);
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
        // isSelected uses the reverse encoding: 0 when true and 1 when false. The reader maps 0
        // back to true, so the two lines must change together.
        dest.writeInt(isSelected ? 0 : 1);
        dest.writeFloat(rotate);
    }

    public static final Creator<VideoSourceNode> CREATOR = new Creator<VideoSourceNode>() {

        @Override public VideoSourceNode createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override public VideoSourceNode[] newArray(int size) {
            return createArray(size);
        }

        private VideoSourceNode readFromParcel(Parcel source) {
            // Starting from the no-argument constructor gives the fields that are not in the
            // parcel their defaults, such as an empty subtitles list.
            VideoSourceNode videoClipItemNode = new VideoSourceNode();
            videoClipItemNode.nodeType = source.readInt();
            videoClipItemNode.duration = source.readLong();
            videoClipItemNode.beginTime = source.readDouble();
            videoClipItemNode.endTime = source.readDouble();
            videoClipItemNode.speed = source.readFloat();
            videoClipItemNode.isMenuOpen = source.readInt() == 1 ? true : false;
            videoClipItemNode.volume = source.readFloat();
            videoClipItemNode.currentProgress = source.readFloat();
            videoClipItemNode.filePath = source.readString();
            videoClipItemNode.width = source.readInt();
            videoClipItemNode.height = source.readInt();
            videoClipItemNode.filterId = source.readInt();
            videoClipItemNode.transferID = source.readInt();
            videoClipItemNode.psdTextLocationX = source.readInt();
            videoClipItemNode.psdTextLocationY = source.readInt();
            videoClipItemNode.psdTextText = source.readString();
            videoClipItemNode.psdTextSize = source.readInt();
            videoClipItemNode.psdTextColor = source.readInt();
            videoClipItemNode.psdTextBitPath= source.readString();
            videoClipItemNode.isSelected=source.readInt() ==0;
            videoClipItemNode.rotate = source.readFloat();
            return videoClipItemNode;
        }

        private VideoSourceNode[] createArray(int size) {
            return new VideoSourceNode[size];
        }
    };
}
