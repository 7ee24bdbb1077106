/*
 * Callbacks from a sub-audio settings menu: going back, applying, and updating, acting on or
 * removing an audio.
 */
package com.fennomex.ui2_0.menuManager.listener;

import com.fennomex.ui2_0.bean.SubAudio;

public interface SubAudioConfigListener extends MenuListener{
    void onBack();
    void onAudioUpdated(SubAudio audio);
    void onAudioAction(SubAudio audio, int type);
    void onApply();
    void onAudioRemoved(SubAudio subAudio);

}
