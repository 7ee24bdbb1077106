package com.fennomex.ui2_0.menuManager.listener;

import com.fennomex.ui2_0.bean.ClipVideo;

/**
 * Callbacks for selecting, adding, removing and setting the volume of clips.
 */
public interface ClipVideoListener extends MenuListener {
     void onReset();
     void onClipSelected(ClipVideo selectedClip);
     void onVolumeChanged(float value);
     void onClipAdded(ClipVideo clip);
     void onClipRemoved(ClipVideo clip);
}
