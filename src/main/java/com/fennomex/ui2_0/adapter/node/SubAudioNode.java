/*
 * Wraps a SubAudio for a list, where nodeType tells real audio entries apart from an add-item
 * entry. The node can be passed in a Parcel.
 */
package com.fennomex.ui2_0.adapter.node;

import android.os.Parcel;
import android.os.Parcelable;

import com.fennomex.ui2_0.bean.SubAudio;
import com.fennomex.ui2_0.bean.Subtitle;

public class SubAudioNode implements Parcelable {
  public static final int NODE_TYPE_SUBAUDIO = 1;
  public static final int NODE_TYPE_ADD_NODE = 2;
  /**
   * A new node starts with an empty SubAudio rather than null.
   */
  public SubAudio subAudio = new SubAudio();
  public boolean selected;
  public int nodeType = NODE_TYPE_SUBAUDIO;

  @Override public int describeContents() {
    return 0;
  }

  /**
   * The order is subAudio, then selected as 1 or 0, then nodeType. readFromParcel reads them back
   * in exactly this order, so both sides must change together.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(subAudio, flags);
    dest.writeInt(selected ? 1 : 0);
    dest.writeInt(nodeType);
  }

  public static final Creator<SubAudioNode> CREATOR = new Creator<SubAudioNode>() {
    @Override public SubAudioNode createFromParcel(Parcel source) {
      return readFromParcel(source);
    }

    @Override public SubAudioNode[] newArray(int size) {
      return createArray(size);
    }

    private SubAudioNode readFromParcel(Parcel source) {
      SubAudioNode node = new SubAudioNode();
      node.subAudio = source.readParcelable(Subtitle.class.getClassLoader());
      node.selected = source.readInt() == 1;
      node.nodeType = source.readInt();
      return node;
    }

    private SubAudioNode[] createArray(int size) {
      return new SubAudioNode[size];
    }
  };
}
