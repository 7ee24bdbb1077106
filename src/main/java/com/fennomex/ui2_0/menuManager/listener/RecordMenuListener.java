/*
 * Host side of recording: supplies start and end progress, refreshes progress, and receives added
 * or changed sub-audio.
 */
package com.fennomex.ui2_0.menuManager.listener;

import com.fennomex.ui2_0.bean.SubAudio;

public interface RecordMenuListener extends MenuListener{
    float getRecordProgress();
    void onSubAudioAdded(SubAudio subAudio);
    void onSubAudioChanged(SubAudio subAudio, int actionType);
    float getRecordEndProgress();
    void updateRecordProgress();
}
