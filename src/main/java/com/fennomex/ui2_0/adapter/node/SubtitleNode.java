/*
 * Wraps a Subtitle for a list, with a selection flag and a nodeType that separates subtitle
 * entries from an add button. The node can be passed in a Parcel.
 */
package com.fennomex.ui2_0.adapter.node;

import android.os.Parcel;
import android.os.Parcelable;

import com.fennomex.ui2_0.bean.Subtitle;

public class SubtitleNode implements Parcelable {
  public static final int NODE_TYPE_ADD_BUTTON = 1;
  public static final int NODE_TYPE_SUBTITLE = 2;
  public Subtitle subtitle;
  public boolean isSelected;
  public int nodeType = NODE_TYPE_SUBTITLE;
  @Override public int describeContents() {
    return 0;
  }

  /**
   * Only subtitle and isSelected are written, so a node read back always carries the default
   * NODE_TYPE_SUBTITLE.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(subtitle, flags);
    dest.writeInt(isSelected ? 1 : 0);
  }

  public static final Creator<SubtitleNode> CREATOR = new Creator<SubtitleNode>() {
    @Override public SubtitleNode createFromParcel(Parcel source) {
      return readFromParcel(source);
    }

    @Override public SubtitleNode[] newArray(int size) {
      return createArray(size);
    }

    private SubtitleNode[] createArray(int size) {
      return new SubtitleNode[size];
    }

    // Reads the two values in the order writeToParcel wrote them.
    private SubtitleNode readFromParcel(Parcel source) {
      SubtitleNode node = new SubtitleNode();
      node.subtitle = source.readParcelable(Subtitle.class.getClassLoader());
      node.isSelected = source.readInt() == 1;
      return node;
    }
  };
}
