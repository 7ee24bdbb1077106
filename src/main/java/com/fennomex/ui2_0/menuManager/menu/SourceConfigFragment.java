/*
 * A base for the menu fragments that holds the clip, subtitle and sub-audio they edit. The setters
 * only store the reference, and nothing on screen changes until a subclass reads it, as the params
 * fragment's refreshValues does with clipVideo.
 */
package com.fennomex.ui2_0.menuManager.menu;

import com.fennomex.fragment.TNormalFragment;
import com.fennomex.ui2_0.bean.ClipVideo;
import com.fennomex.ui2_0.bean.SubAudio;
import com.fennomex.ui2_0.bean.Subtitle;

public class SourceConfigFragment
        extends TNormalFragment {

    protected ClipVideo clipVideo;
    protected Subtitle  subtitle;
    protected SubAudio  subAudio;

    public void setSubtitle(Subtitle subtitle) {
        this.subtitle = null;
        this.subtitle = subtitle;
    }

    public void setClipVideo(ClipVideo clipVideo) {
        this.clipVideo = clipVideo;
    }

    public void setSubAudio(SubAudio subAudio) {
        this.subAudio = null;
        this.subAudio = subAudio;
    }

}
