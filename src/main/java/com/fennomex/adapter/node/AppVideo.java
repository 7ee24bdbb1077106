/*
 * Represents a video file as a BaseFile with an extra duration, sorts videos newest first, and
 * sends them through an Android Parcel. The Parcel layout is the five shared BaseFile values
 * followed by fileDur, and readVideo must read them in that same order.
 */
package com.fennomex.adapter.node;

import android.os.Parcel;
import android.os.Parcelable;

public class AppVideo extends BaseFile implements Comparable<AppVideo>{

	public long fileDur;

	public AppVideo() {
		super();
	}

	/**
	 * Copies the five base fields and fileDur by assignment.
	 */
	public AppVideo(AppVideo appVideo) {
		super();
		filePath = appVideo.filePath;
		fileName = appVideo.fileName;
		fileSize = appVideo.fileSize;
		fileTime = appVideo.fileTime;
		fileShowName = appVideo.fileShowName;
		fileDur = appVideo.fileDur;
	}
	/**
	 * Newer fileTime sorts first. With fileTime 200 against 100 this returns -1, with 100 against
	 * 200 it returns 1, and equal times give 0.
	 */
	@Override
    public int compareTo(AppVideo another){  
		if (fileTime > another.fileTime) {
			return -1;
		} else if (fileTime < another.fileTime) {
			return 1;
		} else {
			return 0;
		}
    }
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(filePath);
		dest.writeString(fileName);
		dest.writeString(fileShowName);
		dest.writeLong(fileSize);
		dest.writeLong(fileTime);
		dest.writeLong(fileDur);
	}
	
	public static Parcelable.Creator<AppVideo> CREATOR = new Creator() {
		
		@Override
		public Object[] newArray(int size) {
			return newVideoArray(size);
		}
		
		@Override
		public Object createFromParcel(Parcel source) {
			return readVideo(source);
		}
		
		private AppVideo[] newVideoArray(int size) {
			return new AppVideo[size];
		}
		
		private AppVideo readVideo(Parcel source) {
			AppVideo video = new AppVideo();
			video.filePath = source.readString();
			video.fileName = source.readString();
			video.fileShowName = source.readString();
			video.fileSize = source.readLong();
			video.fileTime = source.readLong();
			video.fileDur = source.readLong();
			return video;
		}
	};

}
