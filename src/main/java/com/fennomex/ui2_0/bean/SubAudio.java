/*
 * Describes one audio track: source and separated file paths, original duration, a start/end
 * range, an inVideoStart/inVideoEnd range, volume, speed, fade flags, type and recorded flag. The
 * same thirteen values pass through writeToParcel and CREATOR, through toJson and the JSONObject
 * constructor, and through update. waveList is handled by none of them. ClipAudio reuses this
 * parcel layout and copies this same field set.
 */
package com.fennomex.ui2_0.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class SubAudio implements Parcelable {
    public static final int AUDIO_TYPE_MUSIC = 1;
    public static final int AUDIO_TYPE_RECORD = 2;

    public boolean isRecord = false;
    public String filePath; //音频本地文件
    public String subFilePath;//音频分离文件
    public long duration;//音频原始时长

    /**
     * Both ranges default to 0 and 1, spanning the full 0-to-1 range; nothing here checks that a
     * start lies below its end.
     */
    public float start = 0.0f;
    public float end = 1.0f;

    public float inVideoStart = 0.0f;
    public float inVideoEnd = 1.0f;


    public float volume = 1.0f;
    public float speed = 1.0f;


    public boolean fadeIn;
    public boolean fadeOut;

    public double[] waveList;//音频波形图

    /**
     * Defaults to 0, which matches neither AUDIO_TYPE_MUSIC nor AUDIO_TYPE_RECORD until it is set.
     */
    public int audioType;


    public SubAudio() {
    }

    /**
     * Every "subAudio-" key is required, and a missing one throws JSONException. Float fields are
     * stored as doubles and restored by casting, so their values round-trip exactly.
     */
    public SubAudio(JSONObject jsonObject) throws JSONException {
        filePath = jsonObject.getString("subAudio-filePath");
        subFilePath = jsonObject.getString("subAudio-subFilePath");
        duration = jsonObject.getLong("subAudio-duration");
        start = (float) jsonObject.getDouble("subAudio-start");
        end = (float) jsonObject.getDouble("subAudio-end");
        inVideoStart = (float) jsonObject.getDouble("subAudio-inVideoStart");
        inVideoEnd = (float) jsonObject.getDouble("subAudio-inVideoEnd");
        volume = (float) jsonObject.getDouble("subAudio-volume");
        speed = (float) jsonObject.getDouble("subAudio-speed");
        fadeIn = jsonObject.getBoolean("subAudio-fadeIn");
        fadeOut = jsonObject.getBoolean("subAudio-fadeOut");
        audioType = jsonObject.getInt("subAudio-audioType");
        isRecord = jsonObject.getBoolean("subAudio-isRecord");
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must mirror CREATOR exactly: isRecord, the two paths, duration, six
        // floats, the two fade flags, then audioType. Booleans are written as 1 or 0.
        dest.writeInt(isRecord ? 1 : 0);
        dest.writeString(filePath);
        dest.writeString(subFilePath);
        dest.writeLong(duration);
        dest.writeFloat(start);
        dest.writeFloat(end);
        dest.writeFloat(inVideoStart);
        dest.writeFloat(inVideoEnd);
        dest.writeFloat(volume);
        dest.writeFloat(speed);
        dest.writeInt(fadeIn ? 1 : 0);
        dest.writeInt(fadeOut ? 1 : 0);
        dest.writeInt(audioType);
    }


    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("subAudio-filePath", filePath);
        // Concatenation turns a null subFilePath into the string "null", and it reads back as that
        // string.
        jsonObject.put("subAudio-subFilePath", subFilePath + "");
        jsonObject.put("subAudio-duration", duration);
        jsonObject.put("subAudio-start", start);
        jsonObject.put("subAudio-end", end);
        jsonObject.put("subAudio-inVideoStart", inVideoStart);
        jsonObject.put("subAudio-inVideoEnd", inVideoEnd);
        jsonObject.put("subAudio-volume", volume);
        jsonObject.put("subAudio-speed", speed);
        jsonObject.put("subAudio-fadeIn", fadeIn);
        jsonObject.put("subAudio-fadeOut", fadeOut);
        jsonObject.put("subAudio-audioType", audioType);
        jsonObject.put("subAudio-isRecord", isRecord);
        return jsonObject;
    }


    public static final Creator<SubAudio> CREATOR = new Creator<SubAudio>() {
        public SubAudio createFromParcel(Parcel parcel) {
            SubAudio audio = new SubAudio();
            audio.isRecord = parcel.readInt() == 1;
            audio.filePath = parcel.readString();
            audio.subFilePath = parcel.readString();
            audio.duration = parcel.readLong();
            audio.start = parcel.readFloat();
            audio.end = parcel.readFloat();
            audio.inVideoStart = parcel.readFloat();
            audio.inVideoEnd = parcel.readFloat();
            audio.volume = parcel.readFloat();
            audio.speed = parcel.readFloat();
            // Any nonzero int reads as true here, while isRecord above is true only for exactly 1.
            // writeToParcel writes only 1 or 0, so both readings agree on its output.
            audio.fadeIn = parcel.readInt() == 0 ? false : true;
            audio.fadeOut = parcel.readInt() == 0 ? false : true;
            audio.audioType = parcel.readInt();
            return audio;
        }

        public SubAudio[] newArray(int size) {
            return new SubAudio[size];
        }
    };

    /**
     * 数据拷贝
     */
    public void update(SubAudio subAudio) {
        // Overwrites this object's thirteen values with the argument's, the same set the copying
        // ClipAudio constructor takes, and leaves waveList as it was. A null argument throws
        // NullPointerException at the first read.
        this.filePath = subAudio.filePath;
        this.subFilePath = subAudio.subFilePath;
        this.duration = subAudio.duration;
        this.start = subAudio.start;
        this.end = subAudio.end;
        this.inVideoStart = subAudio.inVideoStart;
        this.inVideoEnd = subAudio.inVideoEnd;
        this.volume = subAudio.volume;
        this.speed = subAudio.speed;
        this.fadeIn = subAudio.fadeIn;
        this.fadeOut = subAudio.fadeOut;
        this.audioType = subAudio.audioType;
        this.isRecord = subAudio.isRecord;
    }
}
