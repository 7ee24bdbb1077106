/*
 * Groups a project's clip videos, audios and titles so they can cross a Parcel together; the three
 * lists are written and read in one fixed order: videos, audios, titles.
 */
package com.fennomex.ui2_0.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ClipSourceCollection implements Parcelable {
    public ArrayList<ClipVideo> clipVideos;
    public ArrayList<ClipAudio> clipAudios;
    public ArrayList<Subtitle> clipTitles;
    public int themeId = 0;
    public String projectName;

    public ClipSourceCollection() {
    }

    public static final Creator<ClipSourceCollection> CREATOR = new Creator<ClipSourceCollection>() {
        public ClipSourceCollection createFromParcel(Parcel parcel) {
            ClipSourceCollection collection = new ClipSourceCollection();
            collection.clipVideos = parcel.createTypedArrayList(ClipVideo.CREATOR);
            collection.clipAudios = parcel.createTypedArrayList(ClipAudio.CREATOR);
            collection.clipTitles = parcel.createTypedArrayList(Subtitle.CREATOR);
            return collection;
        }

        public ClipSourceCollection[] newArray(int size) {
            return new ClipSourceCollection[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * A null list is written as a marker that createTypedArrayList turns back into null, so a null
     * field arrives as null, not as an empty list. Typed lists carry no class names, so each
     * element is rebuilt with the CREATOR given on read.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeTypedList(this.clipVideos);
        parcel.writeTypedList(this.clipAudios);
        parcel.writeTypedList(this.clipTitles);
    }

}
