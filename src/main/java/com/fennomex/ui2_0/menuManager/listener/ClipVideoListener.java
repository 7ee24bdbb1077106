package com.fennomex.ui2_0.menuManager.listener;

import com.fennomex.ui2_0.bean.ClipVideo;

/**
 * Trim menu callbacks: a touch starts an adjustment, a handle drag reports the frame to preview,
 * a trim release applies the clip, an image-time release updates it, a volume change is in
 * progress.
 */
public interface ClipVideoListener extends MenuListener {
     void onAdjustStart();
     void onValueChanged(float value);
     void onClipApplied(ClipVideo clip);
     void onClipUpdated(ClipVideo clip);
     void onClipChanging(ClipVideo clip);
}
