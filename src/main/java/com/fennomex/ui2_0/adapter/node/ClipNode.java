/*
 * Pairs a ClipVideo with lock, selection and track-type flags. The constructor creates an empty
 * ClipVideo and sets trackType to 1.
 */
package com.fennomex.ui2_0.adapter.node;

import com.fennomex.ui2_0.bean.ClipVideo;

/**
 * 剪辑节点
 */

public class ClipNode {
    /** 是否锁定 */
    public boolean isLocked;
    /** 是否选中 */
    public boolean isSelected;
    /** 片段类型 */
    public int trackType;
    /** clip实体 */
    public ClipVideo clipVideo;

    public ClipNode() {
        this.clipVideo = new ClipVideo();
        this.trackType = 1;
    }
}
