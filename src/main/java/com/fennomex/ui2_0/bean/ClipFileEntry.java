package com.fennomex.ui2_0.bean;

import com.fennomex.common.StorageManager;

import java.io.File;

/**
 * 剪辑实体
 */
public class ClipFileEntry implements Comparable {
    public String filePath;
    public String projectJson;
    public ClipVideo clipVideo;

    public ClipFileEntry() {
    }

    /**
     * When both files are missing, falls back to reversed path order; a missing file sorts before
     * an existing one; otherwise older files sort first.
     */
    public int compareFiles(ClipFileEntry another) {
        File thisFile = new File(StorageManager.getInstance().getDownloadFolder() + "/" + this.filePath);
        File otherFile = new File(StorageManager.getInstance().getDownloadFolder() + "/" + another.filePath);
        // Both paths are resolved under the download folder; a null filePath throws here.
        boolean thisExists = thisFile.exists();
        boolean otherExists = otherFile.exists();
        if (!thisExists && !otherExists) {
            return -this.filePath.compareTo(another.filePath);
        } else if (thisExists != otherExists) {
            return thisExists ? 1 : -1;
        } else {
            return thisFile.lastModified() > otherFile.lastModified() ? 1 : (thisFile.lastModified() == otherFile.lastModified() ? 0 : -1);
        }
    }

    @Override
    public int compareTo(Object another) {
        return compareFiles((ClipFileEntry) another);
    }
}
