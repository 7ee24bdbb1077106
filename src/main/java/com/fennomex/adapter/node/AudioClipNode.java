/*
 * Wraps ClipAudio as an audio clip that can be sent through an Android Parcel and sorted by where
 * it ends in the video. A node is built empty, copied from a ClipAudio, or rebuilt from a Parcel.
 * writeToParcel and the Parcel constructor must keep the same twelve values in the same order. The
 * drawable is not written, so it is null after a round trip.
 */
package com.fennomex.adapter.node;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.fennomex.ui2_0.bean.ClipAudio;

public class AudioClipNode extends ClipAudio implements Parcelable , Comparable<AudioClipNode> {

    public static final int AUDIO_TYPE_ADD_HEAD = 4;
    public Drawable drawable;
    public boolean selected;

    public AudioClipNode() {
        super();
    }

    /**
     * Copies eleven ClipAudio fields one by one; selected stays false and drawable stays null.
     */
    public AudioClipNode(ClipAudio clipAudio) {
        this.filePath = clipAudio.filePath;
        this.start = clipAudio.start;
        this.end = clipAudio.end;
        this.duration = clipAudio.duration;
        this.inVideoStart = clipAudio.inVideoStart;
        this.inVideoEnd = clipAudio.inVideoEnd;
        this.fadeIn = clipAudio.fadeIn;
        this.fadeOut = clipAudio.fadeOut;
        this.audioType = clipAudio.audioType;
        this.volume = clipAudio.volume;
        this.subFilePath = clipAudio.subFilePath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filePath);
        dest.writeFloat(start);
        dest.writeFloat(end);
        dest.writeLong(duration);
        dest.writeFloat(inVideoStart);
        dest.writeFloat(inVideoEnd);
        // Booleans go out as the ints 1 or 0. The Parcel constructor turns fadeIn and fadeOut back
        // to true only on 1, and selected on any non-zero value.
        dest.writeInt(fadeIn ? 1 : 0);
        dest.writeInt(fadeOut ? 1 : 0);
        dest.writeInt(audioType);
        dest.writeFloat(volume);
        dest.writeString(subFilePath);
        dest.writeInt(selected ? 1 : 0);
    }


    /**
     * Reads in exactly the order writeToParcel writes. A new field must go at the same position in
     * both, or every later value shifts.
     */
    protected AudioClipNode(Parcel in) {
        this.filePath = in.readString();
        this.start = in.readFloat();
        this.end = in.readFloat();
        this.duration = in.readLong();
        this.inVideoStart = in.readFloat();
        this.inVideoEnd = in.readFloat();
        this.fadeIn = in.readInt() == 1 ? true : false;
        this.fadeOut = in.readInt() == 1 ? true : false;
        this.audioType = in.readInt();
        this.volume = in.readFloat();
        this.subFilePath = in.readString();
        this.selected = (in.readInt() != 0);
    }

    @Override
    public int compareTo(AudioClipNode another) {
        // Larger inVideoEnd sorts first; two clips with the same end compare as equal.
        return Float.compare(another.inVideoEnd, inVideoEnd);
    }

    public static final Creator<AudioClipNode> CREATOR = new Creator() {
        public AudioClipNode[] newClipArray(int size) {
            return new AudioClipNode[size];
        }

        public AudioClipNode readClip(Parcel source) {
            AudioClipNode clip = new AudioClipNode(source);

            return clip;
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return readClip(source);
        }

        @Override
        public Object[] newArray(int size) {
            return newClipArray(size);
        }

    };

}
