/*
 * Wraps a ClipFileEntry with selection and check flags; ordering delegates to the file entry's
 * comparison, so sorting follows its rules.
 */
package com.fennomex.ui2_0.bean;

public class ClipEntry implements Comparable {
    public ClipFileEntry entry = new ClipFileEntry();
    public boolean selected;
    public boolean checked = false;

    public int compareEntries(ClipEntry another) {
        return entry.compareFiles(another.entry);
    }

    @Override
    public int compareTo(Object another) {
        return compareEntries((ClipEntry) another);
    }
}
