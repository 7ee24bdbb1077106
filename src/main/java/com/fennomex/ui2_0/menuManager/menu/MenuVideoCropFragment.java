/*
 * A crop menu fragment that swaps its content area between two layout scenes and reports button
 * taps to a CropMenuListener. initViews builds both scenes and the inflated transition manager,
 * then shows scene2. switchScene changes scene only when the target differs from currentScene, and
 * then rebinds the six buttons on the fresh views. Starting and cancelling a crop also switch
 * scene, while the other buttons only call the listener.
 */
package com.fennomex.ui2_0.menuManager.menu;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.transition.Scene;
import android.transition.TransitionInflater;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvetec.xpro.R;
import com.fennomex.ui2_0.menuManager.listener.CropMenuListener;
import com.fennomex.ui2_0.menuManager.listener.MenuListener;

public class MenuVideoCropFragment
        extends SourceConfigFragment {

    private ViewGroup           contentLayout;
    private Scene               scene1;
    private Scene               scene2;
    /**
     * The scene now shown. It is null until initViews, so the first switchScene always
     * transitions.
     */
    private Scene               currentScene;
    private TransitionManager   transitionManager;
    private CropMenuListener    listener;

    private void switchScene(Scene scene) {
        if (currentScene != scene) {
            transitionManager.transitionTo(scene);
            currentScene = scene;
            // the scene's views are new after the transition, so the listeners are bound again
            bindClickListeners();
        }
    }

    /**
     * Looks up all six button ids in whatever content is current, so each id must exist in the
     * scene being shown.
     */
    private void bindClickListeners() {
        contentLayout.findViewById(R.id.fragment_video_crop_more_button).setOnClickListener(this);
        contentLayout.findViewById(R.id.fragment_video_crop_rotate_button).setOnClickListener(this);
        contentLayout.findViewById(R.id.fragment_video_crop_reset_button).setOnClickListener(this);
        contentLayout.findViewById(R.id.fragment_video_crop_crop_button).setOnClickListener(this);
        contentLayout.findViewById(R.id.fragment_video_crop_ok_button).setOnClickListener(this);
        contentLayout.findViewById(R.id.fragment_video_crop_cancel_button).setOnClickListener(this);
    }

    /**
     * Returns to scene1 before telling the listener, so the layout has already changed when
     * onCancel runs.
     */
    private void cancelCrop() {
        switchScene(scene1);
        if (listener != null)
            listener.onCancel();
    }

    private void confirmCrop() {
        if (listener != null)
            listener.onConfirm();
    }

    private void rotateImage() {
        if (listener != null)
            listener.onRotate();
    }

    private void resetCrop() {
        if (listener != null)
            listener.onReset();
    }

    private void moreOptions() {
        if (listener != null)
            listener.onRatioSelect();
    }

    /**
     * Moves to scene2, then calls onCropStart; if scene2 is already shown, only the callback runs.
     */
    private void startCrop() {
        switchScene(scene2);
        if (listener != null)
            listener.onCropStart();
    }

    /**
     * The argument must be a CropMenuListener, or the cast throws ClassCastException. A null
     * listener is kept and makes every button handler skip its callback.
     */
    public void setListener(MenuListener listener) {
        this.listener = (CropMenuListener) listener;
    }

    /**
     * TargetApi only quiets the lint API-level check for the transition calls and adds no runtime
     * check. The transition manager is built from the fragment_crop_layout_scene_anim resource and
     * animates scene changes inside contentLayout.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void initViews() {
        contentLayout = findRelativeLayout(R.id.fragment_video_crop_layout_content_layout);

        scene1 = Scene.getSceneForLayout(contentLayout, R.layout.fragment_video_crop_layout_scene1, getContext());
        scene2 = Scene.getSceneForLayout(contentLayout, R.layout.fragment_video_crop_layout_scene2, getContext());

        transitionManager = TransitionInflater.from(getContext()).inflateTransitionManager(R.transition.fragment_crop_layout_scene_anim, contentLayout);

        // Because currentScene is still null here, this always transitions to scene2 and binds the
        // buttons.
        switchScene(scene2);
    }

    /**
     * Uses the same scene initViews starts with; switchScene makes this a no-op when that scene is
     * already shown.
     */
    public void showDefaultScene() {
        switchScene(scene2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.fragment_video_crop_rotate_button:
                rotateImage();
                break;
            case R.id.fragment_video_crop_crop_button:
                startCrop();
                break;
            case R.id.fragment_video_crop_more_button:
                moreOptions();
                break;
            case R.id.fragment_video_crop_reset_button:
                resetCrop();
                break;
            case R.id.fragment_video_crop_ok_button:
                confirmCrop();
                break;
            case R.id.fragment_video_crop_cancel_button:
                cancelCrop();
                break;

            default:
                break;
        }
    }

    /**
     * Only inflates the crop layout through the base class helper.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateLayout(inflater, container, savedInstanceState, R.layout.fragment_video_crop_layout);
    }

}
