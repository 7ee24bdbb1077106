/*
 * Abstract Parcelable base that holds a file's path, name, display name, size and time. It also
 * has a helper that shortens names of one exact length for display.
 */
package com.fennomex.adapter.node;

import android.os.Parcelable;

import com.fennomex.tools.tools.FormatUtils;

public abstract class BaseFile implements Parcelable{
	
	public BaseFile() {
		super();
	}
	
	public BaseFile(BaseFile baseFile) {
		super();
		filePath = baseFile.filePath;
		fileName = baseFile.fileName;
		fileSize = baseFile.fileSize;
		fileTime = baseFile.fileTime;
		fileShowName = baseFile.fileShowName;
	}
	
	public String filePath;
	
	public String fileName;
	
	public long fileSize;
	
	public long fileTime;
	
	public String fileShowName;
	
	public static String getFileShowNameFromFileName(String fName){
		return shortenFileName(fName);
	}
	
	// Names of exactly 56 characters are shortened to their first 15 characters plus the extension
	public static String shortenFileName(String fName) {
		String showName = null;
		// A null name or a name of any other length comes back unchanged. If the extension lookup
		// or substring throws, the stack trace is printed and null is returned.
		try {
			if (fName != null && fName.length() == 56) {
				String ext =FormatUtils.extension(fName, true);
				fName = fName.substring(0, 15) + ext;
			}
			showName = fName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return showName;
	}
}
