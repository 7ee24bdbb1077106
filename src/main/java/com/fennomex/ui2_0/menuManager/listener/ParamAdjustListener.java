package com.fennomex.ui2_0.menuManager.listener;

/**
 * Each image parameter has its own callback, and onFinishChanged tells that a drag has ended.
 */
public interface ParamAdjustListener extends MenuListener {
    void onBrightnessChanged(float brightness);

    void onContrastChanged(float contrast);

    void onSaturationChanged(float saturation);

    void onHueChanged(float hue);

    void onSharpnessChanged(float sharpness);
    void onExposureChanged(float exposure);
    void onFinishChanged();
}
