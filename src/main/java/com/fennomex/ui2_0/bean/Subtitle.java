/*
 * Describes one subtitle: its timing, text, colour, size, placement, typeface name, rotation,
 * effect id, view size and an optional rendered bitmap. It converts to and from JSON through
 * toJson and the JSONObject constructor, and to and from a Parcel through writeToParcel and
 * CREATOR. Each pair relies on the same keys or the same field order. update copies the
 * user-editable fields from another instance. The bitmap itself never goes into either form; only
 * bitmapPath does, and the JSON constructor decodes the bitmap again from that path.
 */
package com.fennomex.ui2_0.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.fennomex.tools.tools.ImageUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Subtitle implements Parcelable {
    public long position; //字幕的起始时间
    public long duration; //字幕的时长
    public String subtitle; //字幕
    public int color = -1; //字幕颜色
    public float textSize; //字幕的大小
    public int locationX = 0; //字幕的坐标
    public int locationY = 0; //字幕的坐标
    public String typefaceName; //字幕样式名
    public float rotateH, rotateX, rotateY;
    /**
     * Default used when an instance is built empty; the JSON constructor overwrites it from the
     * stored value.
     */
    public int effectId = -1; //动态字幕样式

    public int titleViewWidth; //字幕View宽度
    public int titleViewHeight; //字幕View高度
    public Bitmap bitmap; //字幕的bitmap
    public String bitmapPath; //字幕bitmap的保存地址

    public Subtitle() {
    }

    /**
     * Reads every field with strict getters, so a missing or unconvertible key throws and stops
     * parsing at that point: fields read before it keep their new values, later ones stay at
     * defaults, and the exception is only printed.
     */
    public Subtitle(JSONObject json) {
        try {
            this.position = json.getLong("subtitle-position");
            this.duration = json.getLong("subtitle-duration");
            this.subtitle = json.getString("subtitle-subtitle");
            this.color = json.getInt("subtitle-color");
            this.textSize = json.getInt("subtitle-textSize");
            this.position = json.getLong("subtitle-position");
            this.locationX = json.getInt("subtitle-locationX");
            this.locationY = json.getInt("subtitle-locationY");
            this.bitmapPath = json.getString("subtitle-bitmapPath");
            this.titleViewWidth = json.getInt("subtitle-titleViewWidth");
            this.titleViewHeight = json.getInt("subtitle-titleViewHeight");
            this.effectId = json.getInt("subtitle-effectId");
            this.typefaceName = json.getString("subtitle-typefaceName");
            this.rotateH = (float) json.getDouble("subtitle-rotateH");
            this.rotateX = (float) json.getDouble("subtitle-rotateX");
            this.rotateY = (float) json.getDouble("subtitle-rotateY");
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs even after a parse failure, so the bitmap is decoded whenever a non-empty
            // bitmapPath was read before the failure.
            if (this.bitmapPath != null && this.bitmapPath.length() > 0) {
                this.bitmap = ImageUtils.decodeFileFull(this.bitmapPath);
            }
        }
    }

    /**
     * Keys must match those read by the JSON constructor. View size and effect id are written as
     * strings, and org.json getInt converts numeric strings back, so the constructor can still
     * read them.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("subtitle-position", this.position);
        json.put("subtitle-duration", this.duration);
        json.put("subtitle-subtitle", this.subtitle);
        json.put("subtitle-color", this.color);
        json.put("subtitle-textSize", this.textSize);
        json.put("subtitle-position", this.position);
        json.put("subtitle-locationX", this.locationX);
        json.put("subtitle-locationY", this.locationY);
        json.put("subtitle-bitmapPath", this.bitmapPath + "");
        json.put("subtitle-titleViewWidth", this.titleViewWidth + "");
        json.put("subtitle-titleViewHeight", this.titleViewHeight + "");
        json.put("subtitle-effectId", this.effectId + "");
        json.put("subtitle-typefaceName", this.typefaceName + "");
        json.put("subtitle-rotateH", this.rotateH);
        json.put("subtitle-rotateX", this.rotateX);
        json.put("subtitle-rotateY", this.rotateY);
        return json;
    }

    @Override
    public String toString() {
        return "Subtitle{" +
                "position=" + position +
                ", duration=" + duration +
                ", subtitle='" + subtitle + '\'' +
                ", color=" + color +
                ", textSize=" + textSize +
                ", locationX=" + locationX +
                ", locationY=" + locationY +
                ", titleViewWidth=" + titleViewWidth +
                ", titleViewHeight=" + titleViewHeight +
                ", typefaceName='" + typefaceName + '\'' +
                ", rotateH=" + rotateH +
                ", rotateX=" + rotateX +
                ", rotateY=" + rotateY +
                ", effectId=" + effectId +
                ", bitmap=" + bitmap +
                ", bitmapPath='" + bitmapPath + '\'' +
                '}';
    }

    /**
     * Copies timing, text, colour, size, location, typeface and rotation; effectId, view size,
     * bitmap and bitmapPath keep this instance's values.
     */
    public void update(Subtitle subtitle) {
        this.position = subtitle.position;
        this.duration = subtitle.duration;
        this.subtitle = subtitle.subtitle;
        this.color = subtitle.color;
        this.textSize = subtitle.textSize;
        this.locationX = subtitle.locationX;
        this.locationY = subtitle.locationY;
        this.typefaceName = subtitle.typefaceName;
        this.rotateH = subtitle.rotateH;
        this.rotateX = subtitle.rotateX;
        this.rotateY = subtitle.rotateY;
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.position);
        dest.writeLong(this.duration);
        dest.writeString(this.subtitle);
        dest.writeInt(this.color);
        dest.writeFloat(this.textSize);
        dest.writeInt(this.locationX);
        dest.writeInt(this.locationY);
        dest.writeString(this.typefaceName);
        dest.writeString(this.bitmapPath);
        dest.writeInt(this.titleViewWidth);
        dest.writeInt(this.titleViewHeight);
        dest.writeInt(this.effectId);
        dest.writeFloat(this.rotateH);
        dest.writeFloat(this.rotateX);
        dest.writeFloat(this.rotateY);
    }

    /**
     * Android finds this public static field by name to rebuild instances on the receiving side.
     */
    public static final Parcelable.Creator<Subtitle> CREATOR = new Parcelable.Creator<Subtitle>() {
        @Override
        public Subtitle createFromParcel(Parcel source) {
            // Built with the empty constructor, so no bitmap is decoded; the rebuilt instance has
            // bitmapPath set but bitmap null.
            Subtitle subtitle = new Subtitle();
            subtitle.position = source.readLong();
            subtitle.duration = source.readLong();
            subtitle.subtitle = source.readString();
            subtitle.color = source.readInt();
            subtitle.textSize = source.readFloat();
            subtitle.locationX = source.readInt();
            subtitle.locationY = source.readInt();
            subtitle.typefaceName = source.readString();
            subtitle.bitmapPath = source.readString();
            subtitle.titleViewWidth = source.readInt();
            subtitle.titleViewHeight = source.readInt();
            subtitle.effectId = source.readInt();
            subtitle.rotateH = source.readFloat();
            subtitle.rotateX = source.readFloat();
            subtitle.rotateY = source.readFloat();
            return subtitle;
        }

        @Override
        public Subtitle[] newArray(int size) {
            return new Subtitle[size];
        }
    };
}
