/*
 * Represents a music file as a BaseFile with extra playing and button-visibility flags, and sends
 * it through an Android Parcel. writeToParcel and the CREATOR's readMusic must handle the same
 * five values in the same order: filePath, fileName, fileShowName, fileSize, fileTime. The two
 * flags are not written, so a copy read back from a Parcel has both false.
 */
package com.fennomex.adapter.node;

import android.os.Parcel;
import android.os.Parcelable;

public class AppMusic extends BaseFile{
	
	public String filePath;
	public String fileName;
	
	public boolean isPlaying;
	public boolean isButtonShow;
	
	public AppMusic() {
		super();
	}
	
	public AppMusic(String filePath, String fileName) {
		super();
		this.filePath = filePath;
		this.fileName = fileName;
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
	
	
	/**
	 * createFromParcel and newArray only pass through to readMusic and newMusicArray.
	 */
	public static final Parcelable.Creator<AppMusic> CREATOR = new Creator()
	{
		public AppMusic[] newMusicArray(int size) {
			return new AppMusic[size];
		}

		public AppMusic readMusic(Parcel source) {
			AppMusic music = new AppMusic();
			music.filePath = source.readString();
			music.fileName = source.readString();
			music.fileShowName = source.readString();
			music.fileSize = source.readLong();
			music.fileTime = source.readLong();
			return music;
		}

		@Override
		public Object createFromParcel(Parcel source) {
			return readMusic(source);
		}

		@Override
		public Object[] newArray(int size) {
			return newMusicArray(size);
		}
	};
}
