/*
 * A bottom menu page with seven tabbed clip tools and a back control, all built from one inflated
 * layout. inflateView creates rootView, and bindViews needs it: bindViews finds each tab's button
 * and label, keeps them in two parallel lists, and tags each button with its list index. A tap on
 * a tab's button or on its surrounding layout reaches onClick, which highlights that tab through
 * selectTab and passes the tap to the listener, cast to CenterMenuListener. show and hide animate
 * the back-button layout and the menu box in and out, and flipAnimator lets a later fade-in end a
 * hide flip that is still running.
 */
package com.fennomex.ui2_0.menuManager.menu;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.cyvetec.xpro.R;
import com.fennomex.ui2_0.menuManager.listener.CenterMenuListener;
import com.fennomex.ui2_0.menuManager.listener.MenuListener;

import java.util.ArrayList;
import java.util.List;

public class MenuPageView
        extends BaseMenu {

    /**
     * Tab buttons in display order. Each button's tag is its index here, and labels holds the
     * matching label at the same index, so the two lists must grow together.
     */
    private List<Button> buttons;
    private List<TextView> labels;
    /**
     * The last flip started by hide, kept so that fadeIn can end it before showing the view again;
     * it is null until the first hide.
     */
    private ObjectAnimator flipAnimator;

    private Button clipCutButton, clipFilterButton, clipSubtitleButton, clipMusicButton, cutButton, paramsButton, recordButton;
    private TextView clipCutLabel, clipFilterLabel, clipSubtitleLabel, clipMusicLabel, cutLabel, paramsLabel, recordLabel;

    /**
     * Only passes context and listener to BaseMenu; the views are created later by inflateView and
     * bindViews.
     */
    public MenuPageView(Context context, MenuListener listener) {
        super(context, listener);
    }

    /**
     * Marks exactly one tab: every button is deselected and its label turned white, then the
     * button at index is selected and its label set to the highlight colour. With index 4, buttons
     * 0 to 3 and 5 to 6 end white and unselected. An index outside 0..6, such as -1, leaves all
     * tabs unselected.
     */
    private void selectTab(int index) {
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).setSelected(false);
            labels.get(i).setTextColor(Color.WHITE);
            if (index == i) {
                buttons.get(i).setSelected(true);
                labels.get(i).setTextColor(Color.parseColor("#65DBE7"));
            }
        }
    }

    /**
     * Shows the view and fades its alpha from 0 to 1 over 500 ms.
     */
    private void fadeIn(final View view) {
        view.setVisibility(View.VISIBLE);
        // clearAnimation stops only a view Animation, such as the slide ones. The ObjectAnimator
        // flip is not affected by it, so it is handled separately below.
        view.clearAnimation();
        // A flip still hiding the view is ended first, at its end angle, as its end sets the view
        // GONE.
        if (flipAnimator != null) {
            flipAnimator.end();
        }
        // Set again because ending the flip has just run its end listener, which made the view
        // GONE.
        view.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f);
        animator.setDuration(500);
        animator.setIntValues();
        animator.start();
    }

    /**
     * Makes both the box and the whole page visible, since slideOut leaves both GONE, then plays
     * the slide-in resource on the box.
     */
    private void slideIn(final View box, final View rootView) {
        box.clearAnimation();
        box.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom);
        box.startAnimation(animation);
    }

    /**
     * Spins the view about its Y axis from -180 to 0 degrees over 500 ms and makes it GONE when
     * the spin ends, whether it runs its course or fadeIn ends it early.
     */
    private void flipOut(final View view) {
        view.clearAnimation();
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ROTATION_Y, -180f, 0f);
        animator.setDuration(500);
        animator.setIntValues();
        animator.start();
        // Stored so that a show during the spin can finish it at once, instead of letting it hide
        // the freshly shown view afterwards.
        flipAnimator = animator;
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Plays the slide-out resource on the box. When it ends, both the box and the whole page
     * become GONE, which is why slideIn must make rootView visible again.
     */
    private void slideOut(final View box, final View rootView) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom);
        box.clearAnimation();
        box.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                box.setVisibility(View.GONE);
                rootView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }


    /**
     * Requires rootView from inflateView. Each of the seven tabs goes through the same steps: the
     * outer layout and the button both get this as click listener, the button is appended to
     * buttons and tagged with its new index, and the label goes into labels at that same index.
     * The tags come out as clip cut 0, filter 1, subtitle 2, music 3, cut 4, params 5 and record
     * 6. Adding, removing or reordering a tab shifts them, and selectTab highlights whatever sits
     * at the tag's index.
     */
    private void bindButtons() {
        buttons = new ArrayList<>();
        labels = new ArrayList<>();

        // Clip Cut
        rootView.findViewById(R.id.scene_bottom_menu_item_clip_cut_layout).setOnClickListener(this);
        clipCutButton = (Button) rootView.findViewById(R.id.scene_bottom_menu_cut_item_clip_button);
        clipCutLabel = (TextView) rootView.findViewById(R.id.scene_bottom_menu_cut_item_clip_textview);
        clipCutButton.setOnClickListener(this);
        buttons.add(clipCutButton);
        // buttons.size() - 1 is the index just taken, 0 here; the label must be added next so that
        // both lists keep the same index.
        clipCutButton.setTag(buttons.size() - 1);
        labels.add(clipCutLabel);

        // Clip Filter
        rootView.findViewById(R.id.scene_bottom_menu_filter_item_clip_layout).setOnClickListener(this);
        clipFilterButton = (Button) rootView.findViewById(R.id.scene_bottom_menu_item_clip_filter_button);
        clipFilterLabel = (TextView) rootView.findViewById(R.id.scene_bottom_menu_item_clip_filter_textview);
        clipFilterButton.setOnClickListener(this);
        buttons.add(clipFilterButton);
        clipFilterButton.setTag(buttons.size() - 1);
        labels.add(clipFilterLabel);

        // Clip Subtitle
        rootView.findViewById(R.id.scene_bottom_menu_item_clip_subtitle_layout).setOnClickListener(this);
        clipSubtitleButton = (Button) rootView.findViewById(R.id.scene_bottom_menu_item_clip_subtitle_button);
        clipSubtitleLabel = (TextView) rootView.findViewById(R.id.scene_bottom_menu_item_clip_subtitle_textview);
        clipSubtitleButton.setOnClickListener(this);
        buttons.add(clipSubtitleButton);
        clipSubtitleButton.setTag(buttons.size() - 1);
        labels.add(clipSubtitleLabel);

        // Clip Music
        rootView.findViewById(R.id.scene_bottom_menu_item_clip_music_layout).setOnClickListener(this);
        clipMusicButton = (Button) rootView.findViewById(R.id.scene_bottom_menu_item_clip_music_button);
        clipMusicLabel = (TextView) rootView.findViewById(R.id.scene_bottom_menu_item_clip_music_textview);
        clipMusicButton.setOnClickListener(this);
        buttons.add(clipMusicButton);
        clipMusicButton.setTag(buttons.size() - 1);
        labels.add(clipMusicLabel);

        // Cut
        rootView.findViewById(R.id.scene_bottom_menu_item_cut_layout).setOnClickListener(this);
        cutButton = (Button) rootView.findViewById(R.id.scene_bottom_menu_item_cut_button);
        cutLabel = (TextView) rootView.findViewById(R.id.scene_bottom_menu_item_cut_textview);
        cutButton.setOnClickListener(this);
        buttons.add(cutButton);
        cutButton.setTag(buttons.size() - 1);
        labels.add(cutLabel);

        // Params
        rootView.findViewById(R.id.scene_bottom_menu_item_params_layout).setOnClickListener(this);
        paramsButton = (Button) rootView.findViewById(R.id.scene_bottom_menu_item_params_button);
        paramsLabel = (TextView) rootView.findViewById(R.id.scene_bottom_menu_item_params_textview);
        paramsButton.setOnClickListener(this);
        buttons.add(paramsButton);
        paramsButton.setTag(buttons.size() - 1);
        labels.add(paramsLabel);

        // Record
        rootView.findViewById(R.id.scene_bottom_menu_item_record_layout).setOnClickListener(this);
        recordButton = (Button) rootView.findViewById(R.id.scene_bottom_menu_item_record_button);
        recordLabel = (TextView) rootView.findViewById(R.id.scene_bottom_menu_item_record_textview);
        recordButton.setOnClickListener(this);
        buttons.add(recordButton);
        recordButton.setTag(buttons.size() - 1);
        labels.add(recordLabel);

        // Back
        rootView.findViewById(R.id.scene_bottom_menu_item_clip_back_layout).setOnClickListener(this);
        rootView.findViewById(R.id.scene_bottom_menu_item_clip_back_button).setOnClickListener(this);
    }

    /**
     * Each tab handler follows one pattern: the button's tag, unboxed from Integer by the int
     * cast, picks the tab to highlight, then the tap is passed on. The cast to CenterMenuListener
     * throws ClassCastException if the constructor was given another MenuListener type; a null
     * listener only skips the call.
     */
    private void onRecordClick() {
        selectTab((int)recordButton.getTag());
        if (listener != null)
            ((CenterMenuListener)listener).onRecordClick();
    }

    /**
     * Highlights tab 5 and then reports onAdjustClick, so the tab name and the callback name
     * differ here, as in most of these handlers.
     */
    private void onParamsClick() {
        selectTab((int)paramsButton.getTag());
        if (listener != null)
            ((CenterMenuListener)listener).onAdjustClick();
    }

    private void onCutClick() {
        selectTab((int)cutButton.getTag());
        if (listener != null)
            ((CenterMenuListener)listener).onCropClick();
    }

    private void onMusicClick() {
        selectTab((int)clipMusicButton.getTag());
        if (listener != null)
            ((CenterMenuListener)listener).onAudioClick();
    }

    /**
     * Highlights tab 0 and then reports onEditClick.
     */
    private void onClipCutClick() {
        selectTab((int)clipCutButton.getTag());
        if (listener != null)
            ((CenterMenuListener)listener).onEditClick();
    }

    private void onClipFilterClick() {
        selectTab((int)clipFilterButton.getTag());
        if (listener != null)
            ((CenterMenuListener)listener).onEffectClick();
    }

    private void onClipSubtitleClick() {
        selectTab((int)clipSubtitleButton.getTag());
        if (listener != null)
            ((CenterMenuListener)listener).onCaptionClick();
    }

    /**
     * Unlike the tab handlers, it does not call selectTab, so the highlighted tab stays as it was.
     */
    private void onBackClick() {
        if (listener != null)
            ((CenterMenuListener)listener).onBackClick();
    }

    /**
     * Inflates with no parent, so the view must be attached by whoever takes getRootView. rootView
     * stays null until this runs, and bindButtons, show and hide all read it.
     */
    @Override
    public void inflateView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.scene_bottom_menu_item_clips, null);
    }

    @Override
    public void bindViews() {
        bindButtons();
    }

    @Override
    public void onViewsReady() {
    }

    @Override
    public View getRootView() {
        return super.getRootView();
    }

    /**
     * Fades in the back-button layout and slides up the menu box at the same time, then returns
     * the page root for the caller to display.
     */
    public View show() {
        fadeIn(rootView.findViewById(R.id.scene_bottom_menu_item_clip_back_button_layout));
        slideIn(rootView.findViewById(R.id.scene_bottom_menu_item_clip_menu_layout), rootView);
        return getRootView();
    }

    /**
     * Flips the back-button layout away while the menu box slides down. Both end GONE, and
     * rootView does too once the slide ends. Returns null, not the root view as show does.
     */
    public View hide() {
        flipOut(rootView.findViewById(R.id.scene_bottom_menu_item_clip_back_button_layout));
        slideOut(rootView.findViewById(R.id.scene_bottom_menu_item_clip_menu_layout), rootView);
        return null;
    }

    /**
     * Each tab has two ids, its layout and its button, and both map to the same handler so a tap
     * anywhere on the tab counts. Any other id does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scene_bottom_menu_item_clip_back_layout:
            case R.id.scene_bottom_menu_item_clip_back_button:
                onBackClick();
                break;

            case R.id.scene_bottom_menu_item_clip_cut_layout:
            case R.id.scene_bottom_menu_cut_item_clip_button:
                onClipCutClick();
                break;

            case R.id.scene_bottom_menu_filter_item_clip_layout:
            case R.id.scene_bottom_menu_item_clip_filter_button:
                onClipFilterClick();
                break;

            case R.id.scene_bottom_menu_item_clip_subtitle_layout:
            case R.id.scene_bottom_menu_item_clip_subtitle_button:
                onClipSubtitleClick();
                break;

            case R.id.scene_bottom_menu_item_clip_music_layout:
            case R.id.scene_bottom_menu_item_clip_music_button:
                onMusicClick();
                break;

            case R.id.scene_bottom_menu_item_cut_layout:
            case R.id.scene_bottom_menu_item_cut_button:
                onCutClick();
                break;

            case R.id.scene_bottom_menu_item_params_layout:
            case R.id.scene_bottom_menu_item_params_button:
                onParamsClick();
                break;

            case R.id.scene_bottom_menu_item_record_layout:
            case R.id.scene_bottom_menu_item_record_button:
                onRecordClick();
                break;

            default:
                break;
        }
    }

}
