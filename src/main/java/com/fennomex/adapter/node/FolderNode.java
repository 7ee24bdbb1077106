/*
 * Groups local file nodes under a folder name. Folders sort by the name FormatUtils.fileName
 * derives from folderName, compared as case-sensitive strings.
 */
package com.fennomex.adapter.node;

import com.fennomex.tools.tools.FormatUtils;

import java.util.ArrayList;
import java.util.List;

public class FolderNode implements Comparable{
	
	public String folderName;
	
	public List<LocalFileNode> files=new ArrayList<LocalFileNode>();
	
	public boolean selected;

	public int compareByName(FolderNode another) {
		String letter1 = FormatUtils.fileName(folderName);
		String letter2 = FormatUtils.fileName(another.folderName);
		return letter1.compareTo(letter2);
	}
	
	@Override
	public int compareTo(Object another) {
		return compareByName((FolderNode)another);
	}
}
