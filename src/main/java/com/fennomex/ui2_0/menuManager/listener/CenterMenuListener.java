package com.fennomex.ui2_0.menuManager.listener;

/**
 * Tabs of the edit bar (MenuPageView): trim, filter, subtitle, sub-audio, crop, colour
 * parameters, voice-over, and back to the main bar.
 */
public interface CenterMenuListener extends MenuListener {
    /**
     * There is one call per tab, in the order the tabs are listed above.
     */
    void onEditClick();

    void onEffectClick();

    void onCaptionClick();

    void onAudioClick();

    void onCropClick();

    void onAdjustClick();

    void onRecordClick();

    void onBackClick();
}
