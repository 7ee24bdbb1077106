/*
 * Represents a photo file as a BaseFile that can be copied field by field and sent through an
 * Android Parcel. The CREATOR's readPhoto reads back the five values in the order writeToParcel
 * writes them: filePath, fileName, fileShowName, fileSize, fileTime.
 */
package com.fennomex.adapter.node;

import android.os.Parcel;
import android.os.Parcelable;

public class AppPhoto extends BaseFile implements Comparable<AppPhoto>{

	public AppPhoto() {
		super();
	}
	
	/**
	 * Copies all five BaseFile fields by assignment, so the new photo holds the same String
	 * references as the source.
	 */
	public AppPhoto(AppPhoto appPhoto) {
		super();
		filePath = appPhoto.filePath;
		fileName = appPhoto.fileName;
		fileSize = appPhoto.fileSize;
		fileTime = appPhoto.fileTime;
		fileShowName = appPhoto.fileShowName;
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
	}
	
	public static Parcelable.Creator<AppPhoto> CREATOR = new Creator() {
		
		@Override
		public Object[] newArray(int size) {
			return newPhotoArray(size);
		}
		
		@Override
		public Object createFromParcel(Parcel source) {
			return readPhoto(source);
		}
		
		private AppPhoto[] newPhotoArray(int size) {
			return new AppPhoto[size];
		}
		
		// Starts from the no-argument constructor and fills each field in the order it was
		// written.
		private AppPhoto readPhoto(Parcel source) {
			AppPhoto photo = new AppPhoto();
			photo.filePath = source.readString();
			photo.fileName = source.readString();
			photo.fileShowName = source.readString();
			photo.fileSize = source.readLong();
			photo.fileTime = source.readLong();
			return photo;
		}
	};

	@Override
	public int compareTo(AppPhoto another) {
		return 0;
	}

}
