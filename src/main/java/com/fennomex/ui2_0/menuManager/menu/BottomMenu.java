/*
 * Bottom menu bar with three tab entries (theme, music, title) and one menu entry, each clickable
 * through both its layout and its button. Clicks go to the listener as MenuActionListener
 * callbacks, and a tab click then highlights that tab. showMenu fades the button layout in and
 * slides the content in, while hideMenu flips the button layout away and slides the content out;
 * each view is set GONE only when its hiding animation ends. flipAnimator is shared between hide
 * and show, so showing again can end a pending flip before it hides the layout.
 */
package com.fennomex.ui2_0.menuManager.menu;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.cyvetec.xpro.R;
import com.fennomex.ui2_0.menuManager.listener.MenuActionListener;
import com.fennomex.ui2_0.menuManager.listener.MenuListener;

import java.util.ArrayList;
import java.util.List;

public class BottomMenu extends BaseMenu {
    /**
     * Tab buttons in the order theme, music, title, so list index i matches the index onClick
     * passes to selectTab; labels holds each button's caption at the same index.
     */
    private List<Button> buttons;
    private List<TextView> labels;
    /**
     * Latest flip started by flipHide, kept so fadeIn can end it before its end listener hides a
     * view just shown.
     */
    private ObjectAnimator flipAnimator;


    public BottomMenu(Context context, MenuListener listener) {
        super(context, listener);
    }

    /**
     * 翻转消失动画（小按钮的）
     *
     * @param view 隐藏的按钮，view
     */
    private void flipHide(final View view) {
        view.clearAnimation();
        // Rotates about the vertical axis from -180 to 0 degrees in 500 ms, so the layout is
        // edge-on halfway through.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, View.ROTATION_Y, -180F, 0f);
        objectAnimator.setDuration(500);
        objectAnimator.setIntValues();
        objectAnimator.start();
        flipAnimator = objectAnimator;
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hiding waits for the rotation to finish; ending the animator early, as fadeIn
                // does, also runs this line.
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void slideOutViews(final View contentView, final View parentView) {
        Animation set = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom);
        contentView.clearAnimation();
        contentView.startAnimation(set);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Both views stay visible while the slide plays and are hidden only at its end;
                // the parent passed by hideMenu is rootView, so the whole menu goes.
                contentView.setVisibility(View.GONE);
                parentView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void fadeIn(View view) {
        view.clearAnimation();
        // A flip still hiding the view is ended first, at its end angle, as its end sets the view
        // GONE.
        if (flipAnimator != null) {
            flipAnimator.end();
        }
        view.setVisibility(View.VISIBLE);
        // Fades from fully transparent to opaque in 500 ms after the view is made visible, so the
        // fade is seen from its start.
        ObjectAnimator objectAnimator=ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f);
        objectAnimator.setDuration(500);
        objectAnimator.setIntValues();
        objectAnimator.start();
    }

    private void slideInViews(final View contentView, final View parentView) {
        // A slide-out still running is cleared first, as its end hides both views. Visibility is
        // then restored, since slideOutViews leaves both views GONE.
        contentView.clearAnimation();
        contentView.setVisibility(View.VISIBLE);
        parentView.setVisibility(View.VISIBLE);
        Animation set = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom);
        contentView.startAnimation(set);
    }

    /**
     * The title entry maps to onDismiss; the cast throws ClassCastException when listener is set
     * but is not a MenuActionListener, and a null listener skips the call.
     */
    private void invokeTitleCallback() {
        if (null != listener) {
            ((MenuActionListener) listener).onDismiss();
        }
    }

    /**
     * The music entry maps to onReset.
     */
    private void invokeMusicCallback() {
        if (null != listener) {
            ((MenuActionListener) listener).onReset();
        }
    }

    /**
     * The menu entry maps to onConfirm.
     */
    private void invokeMenuCallback() {
        if (null != listener) {
            ((MenuActionListener) listener).onConfirm();
        }
    }

    /**
     * The theme entry maps to onCancel.
     */
    private void invokeThemeCallback() {
        if (null != listener) {
            ((MenuActionListener) listener).onCancel();
        }
    }

    @Override
    public void inflateView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.scene_bottom_menu_main, null);
    }

    /**
     * Clears every tab to unselected with white text, then selects the tab at index and colors its
     * label 0xFF65DBE7. An index of 3 or more, e.g. selectTab(3), leaves all three cleared, while
     * a negative index throws IndexOutOfBoundsException. Must run after bindViews has filled the
     * lists.
     */
    public void selectTab(int index) {
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).setSelected(false);
            labels.get(i).setTextColor(0xFFFFFFFF);
        }
        if (index < buttons.size()) {
            buttons.get(index).setSelected(true);
            labels.get(index).setTextColor(0xFF65DBE7);

        }
    }

    @Override
    public void bindViews() {
        buttons = new ArrayList<>();
        labels = new ArrayList<>();

        rootView.findViewById(R.id.scene_bottom_menu_main_theme_layout).setOnClickListener(this);
        Button themeBt = (Button) rootView.findViewById(R.id.scene_bottom_menu_main_theme_button);
        themeBt.setOnClickListener(this);
        buttons.add(themeBt);
        TextView themeLabel = (TextView) rootView.findViewById(R.id.scene_bottom_menu_main_theme_textview);
        labels.add(themeLabel);

        rootView.findViewById(R.id.scene_bottom_menu_main_music_layout).setOnClickListener(this);
        Button musicBt = (Button) rootView.findViewById(R.id.scene_bottom_menu_main_music_button);
        musicBt.setOnClickListener(this);
        buttons.add(musicBt);
        TextView musicLabel = (TextView) rootView.findViewById(R.id.scene_bottom_menu_main_music_textview);
        labels.add(musicLabel);

        rootView.findViewById(R.id.scene_bottom_menu_main_title_layout).setOnClickListener(this);
        Button titleBt = (Button) rootView.findViewById(R.id.scene_bottom_menu_main_title_button);
        titleBt.setOnClickListener(this);
        buttons.add(titleBt);
        TextView titleLabel = (TextView) rootView.findViewById(R.id.scene_bottom_menu_main_title_textview);
        labels.add(titleLabel);

        // The menu entry is not added to buttons, so it has no tab highlight and selectTab never
        // touches it.
        rootView.findViewById(R.id.scene_bottom_menu_main_menu_layout).setOnClickListener(this);
        rootView.findViewById(R.id.scene_bottom_menu_main_menu_button).setOnClickListener(this);

    }

    @Override
    public void onViewsReady() {

    }

    /**
     * Returns rootView so the caller can place it; both animations start at once and undo the
     * visibility left by an earlier hideMenu.
     */
    public View showMenu() {
        fadeIn(rootView.findViewById(R.id.scene_bottom_menu_main_menu_button_layout));
        slideInViews(rootView.findViewById(R.id.scene_bottom_menu_main_menu_content_layout), rootView);
        return getRootView();
    }

    /**
     * Always returns null; the flip and the slide leave their views GONE only when each animation
     * ends.
     */
    public View hideMenu() {
        flipHide(rootView.findViewById(R.id.scene_bottom_menu_main_menu_button_layout));
        slideOutViews(rootView.findViewById(R.id.scene_bottom_menu_main_menu_content_layout), rootView);
        return null;
    }

    @Override
    public void onClick(View v) {
        // The layout and button of one entry share a case, so tapping either gives the same
        // result; the listener is called before selectTab updates the highlight.
        switch (v.getId()) {
            case R.id.scene_bottom_menu_main_menu_layout:
            case R.id.scene_bottom_menu_main_menu_button:
                invokeMenuCallback();
                break;
            case R.id.scene_bottom_menu_main_theme_layout:
            case R.id.scene_bottom_menu_main_theme_button:
                invokeThemeCallback();
                selectTab(0);
                break;
            case R.id.scene_bottom_menu_main_music_layout:
            case R.id.scene_bottom_menu_main_music_button:
                invokeMusicCallback();
                selectTab(1);
                break;
            case R.id.scene_bottom_menu_main_title_layout:
            case R.id.scene_bottom_menu_main_title_button:
                invokeTitleCallback();
                selectTab(2);
                break;
            // Clicks from any other view are ignored.
            default:
                break;
        }

    }
}
