/*
 * Holds one job's inputs for VideoProcessor, which reads the clip list to lay out the timeline and
 * reads the other lists on every frame. Each list starts empty rather than null. The getters hand
 * out the live lists, so additions made through them are seen, while the setters replace a list
 * outright.
 */
package com.cyvetec.mediasdk.model;

import com.cyvetec.mediasdk.psd.PsdAudio;
import com.cyvetec.mediasdk.psd.PsdMedia;
import com.cyvetec.mediasdk.psd.PsdText;
import com.cyvetec.mediasdk.psd.PsdView;

import java.util.ArrayList;
import java.util.List;

/**
 * What VideoProcessor plays or exports: the clips in order, the audio tracks, the text and view
 * overlays, and the theme id.
 */
public class ProcessTask {
    private List<PsdMedia> media = new ArrayList<>();
    private List<PsdAudio> audios = new ArrayList<>();
    private List<PsdText> texts = new ArrayList<>();
    private List<PsdView> views = new ArrayList<>();
    /**
     * null means no theme, and VideoProcessor then looks none up.
     */
    private String themeId = null;

    public List<PsdMedia> getMedia() {
        return media;
    }

    public void setMedia(List<PsdMedia> media) {
        this.media = media;
    }

    public List<PsdAudio> getPSDAudio() {
        return audios;
    }

    public void setPSDAudio(List<PsdAudio> audios) {
        this.audios = audios;
    }

    public List<PsdText> getPSDText() {
        return texts;
    }

    public void setPSDText(List<PsdText> texts) {
        this.texts = texts;
    }

    public List<PsdView> getPSDView() {
        return views;
    }

    public void setPSDView(List<PsdView> views) {
        this.views = views;
    }

    public String getThemeId() {
        return themeId;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }
}
