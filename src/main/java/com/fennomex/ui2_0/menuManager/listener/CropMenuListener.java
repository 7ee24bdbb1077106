package com.fennomex.ui2_0.menuManager.listener;

/**
 * Buttons of the crop menu (MenuVideoCropFragment).
 */
public interface CropMenuListener extends MenuListener {
    /**
     * There is one call per button of the crop menu.
     */
    void onCropStart();

    void onRotate();

    void onRatioSelect();

    void onReset();

    void onConfirm();

    void onCancel();
}
