package com.fennomex.adapter.node;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Wraps a BaseFile with type, selection and list position; sortType picks which field compareTo
 * uses.
 */
public class LocalFileNode implements Parcelable, Comparable<LocalFileNode> {
	public static final int FILE_TYPE_VIDEO = 1;
	public static final int FILE_TYPE_IMAGE = 2;
	public static final int SORT_BY_TIME = 1;
	public static final int SORT_BY_SIZE = 2;

	public BaseFile file;
	public int fileType;
	public boolean select;
	public int index;

	public int sortType = SORT_BY_TIME;

	public LocalFileNode() {
		super();
	}


	protected LocalFileNode(Parcel in) {
		// The file is written with writeParcelable, so its concrete class is stored and rebuilt
		// with that class's CREATOR.
		this.file = in.readParcelable(BaseFile.class.getClassLoader());
		this.select = in.readByte() != 0;
		this.sortType = in.readInt();
		this.fileType = in.readInt();
		this.index = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match the Parcel constructor: file, select, sortType, fileType, index.
		dest.writeParcelable(this.file, flags);
		dest.writeByte((byte) (this.select ? 1 : 0));
		dest.writeInt(this.sortType);
		dest.writeInt(this.fileType);
		dest.writeInt(this.index);
	}

	public static final Parcelable.Creator<LocalFileNode> CREATOR = new Parcelable.Creator<LocalFileNode>() {
		public LocalFileNode readFile(Parcel source) {
			return new LocalFileNode(source);
		}

		public LocalFileNode[] newFileArray(int size) {
			return new LocalFileNode[size];
		}

		@Override
		public LocalFileNode createFromParcel(Parcel source) {
			return readFile(source);
		}

		@Override
		public LocalFileNode[] newArray(int size) {
			return newFileArray(size);
		}
	};

	@Override
	public int compareTo(LocalFileNode another) {
		// Larger size or newer time sorts first; equal values give 0. Any sortType other than
		// SORT_BY_SIZE sorts by time.
		if (sortType == SORT_BY_SIZE) {
			return (file.fileSize - another.file.fileSize <= 0) ? ((file.fileSize - another.file.fileSize < 0) ? 1 : 0) : -1;
		} else {
			return (file.fileTime - another.file.fileTime <= 0) ? ((file.fileTime - another.file.fileTime < 0) ? 1 : 0) : -1;
		}
	}
}
