/*
 * Audio entry that carries every SubAudio field and inherits SubAudio's parcel writer, but stores
 * itself in JSON under its own "clipAudio-" keys. Reading a parcel runs SubAudio.CREATOR first,
 * then the copying constructor turns that result into a ClipAudio, so both classes share one
 * parcel layout. The JSONObject constructor and toJson name the same thirteen keys, and neither
 * touches waveList.
 */
package com.fennomex.ui2_0.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ClipAudio extends SubAudio implements Parcelable {
    /**
     * These are the same numbers, 1 and 2, as SubAudio's audio type constants; audioType is a
     * plain int and nothing here checks it against them.
     */
    public static final int AUDIO_TYPE_MUSIC_1 = 1;
    public static final int AUDIO_TYPE_MUSIC_2 = 2;


    public ClipAudio() {
    }

    /**
     * A project audio is parcelled with SubAudio's fields and read back as a ClipAudio.
     */
    public static final Creator<ClipAudio> CREATOR = new Creator<ClipAudio>() {
        public ClipAudio createFromParcel(Parcel parcel) {
            return new ClipAudio(SubAudio.CREATOR.createFromParcel(parcel));
        }

        public ClipAudio[] newArray(int size) {
            return new ClipAudio[size];
        }
    };


    /**
     * Copies field by field the thirteen values that SubAudio parcels and serializes; waveList is
     * not copied and stays null.
     */
    public ClipAudio(SubAudio subAudio) {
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

    /**
     * Every key is required: a missing one makes its get call throw JSONException, so JSON written
     * with SubAudio's "subAudio-" keys cannot be loaded here. Floats are stored as doubles and
     * cast back, e.g. 0.1f is stored as 0.10000000149011612 and returns as 0.1f.
     */
    public ClipAudio(JSONObject jsonObject) throws JSONException {
        filePath = jsonObject.getString("clipAudio-filePath");
        subFilePath = jsonObject.getString("clipAudio-subFilePath");
        duration = jsonObject.getLong("clipAudio-duration");
        start = (float) jsonObject.getDouble("clipAudio-start");
        end = (float) jsonObject.getDouble("clipAudio-end");
        inVideoStart = (float) jsonObject.getDouble("clipAudio-inVideoStart");
        inVideoEnd = (float) jsonObject.getDouble("clipAudio-inVideoEnd");
        volume = (float) jsonObject.getDouble("clipAudio-volume");
        speed = (float) jsonObject.getDouble("clipAudio-speed");
        fadeIn = jsonObject.getBoolean("clipAudio-fadeIn");
        fadeOut = jsonObject.getBoolean("clipAudio-fadeOut");
        audioType = jsonObject.getInt("clipAudio-audioType");
        isRecord = jsonObject.getBoolean("clipAudio-isRecord");
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("clipAudio-filePath", filePath);
        // Appending "" turns a null subFilePath into the text "null", which the constructor later
        // reads back as that string.
        jsonObject.put("clipAudio-subFilePath", subFilePath + "");
        jsonObject.put("clipAudio-duration", duration);
        jsonObject.put("clipAudio-start", start);
        jsonObject.put("clipAudio-end", end);
        jsonObject.put("clipAudio-inVideoStart", inVideoStart);
        jsonObject.put("clipAudio-inVideoEnd", inVideoEnd);
        jsonObject.put("clipAudio-volume", volume);
        jsonObject.put("clipAudio-speed", speed);
        jsonObject.put("clipAudio-fadeIn", fadeIn);
        jsonObject.put("clipAudio-fadeOut", fadeOut);
        jsonObject.put("clipAudio-audioType", audioType);
        jsonObject.put("clipAudio-isRecord", isRecord);
        return jsonObject;
    }
}
