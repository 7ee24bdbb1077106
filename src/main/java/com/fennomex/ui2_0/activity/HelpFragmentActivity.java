/*
 * Hosts a help screen that swaps three lazily created fragments into one content layout: the help
 * menu, a guide and an instructions page. Each fragment's listener calls back into the activity's
 * show methods, so help opens the guide or the instructions, and both lead back to help.
 * currentFragment records which page is showing, so the back key and the back button can choose
 * between returning to help and finishing. The title bar slides away for the guide and slides back
 * when help returns, and the title text flips each time help or instructions are shown.
 */
package com.fennomex.ui2_0.activity;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvetec.xpro.R;
import com.fennomex.fragment.GuideFragment;
import com.fennomex.fragment.TNormalFragment;
import com.fennomex.tools.activitytools.XploreFragmentActivity;
import com.fennomex.ui2_0.fragment.HelpFragment;
import com.fennomex.ui2_0.fragment.InstructionsFragment;

public class HelpFragmentActivity extends XploreFragmentActivity {

    private RelativeLayout  titleLayout = null;
    private TextView titleText = null;
    private TNormalFragment currentFragment = null;
    private HelpFragment helpFragment = null;
    private GuideFragment guideFragment = null;
    private InstructionsFragment instructionsFragment = null;

    /**
     * Creates the instructions fragment once and then reuses it. Its listener is attached only at
     * creation, and its know callback returns to the help page. The content is set after
     * replaceFragment, on the reused instance.
     */
    private void showInstructions(String content) {
        if (instructionsFragment == null) {
            instructionsFragment = new InstructionsFragment();
            instructionsFragment.setListener(new InstructionsFragment.KnowListener() {
                @Override
                public void onKnow() {
                    showHelp();
                }
            });
        }
        replaceFragment(R.id.activity_help_content_layout, instructionsFragment, null);
        titleText.setText(getString(R.string.instruction));
        instructionsFragment.setContent(content);
        animateTitleRotation();
        currentFragment = instructionsFragment;
    }

    private void showHelp() {
        if (helpFragment == null) {
            helpFragment = new HelpFragment();
            helpFragment.setListener(new HelpFragment.GuideListener() {
                @Override
                public void onGuideClick() {
                    showGuide();
                }

                @Override
                public void onInstructionClick() {
                    showInstructions("Instruction");
                }

                @Override
                public void onTypefaceClick() {
                    titleText.setText(getString(R.string.typeface));
                    showInstructions(getString(R.string.typeface_instruction));
                }
            });
        }
        // Only the guide hides the title bar, so the bar is slid back in just in that case;
        // otherwise the slide would replay on a bar that is already visible.
        if (titleLayout.getVisibility() != View.VISIBLE) {
            showViewWhithAnim(titleLayout);
        }

        titleText.setText(getString(R.string.help));
        animateTitleRotation();
        replaceFragment(R.id.activity_help_content_layout, helpFragment, null);
        currentFragment = helpFragment;
    }

    /**
     * Flips the title about its horizontal axis from -180 to 0 degrees over 500 ms, so new title
     * text appears to turn into view.
     */
    private void animateTitleRotation() {
        titleText.clearAnimation();
        ObjectAnimator animator = ObjectAnimator.ofFloat(titleText, View.ROTATION_X, -180f, 0f);
        animator.setDuration(500);
        animator.start();
    }

    private void showGuide() {
        if (guideFragment == null) {
            guideFragment = new GuideFragment();
            guideFragment.setFinishListener(new GuideFragment.FinishListener() {
                @Override
                public void onFinish() {
                    showHelp();
                }
            });
        }
        // The guide fills the page without the title bar; showHelp brings the bar back when the
        // guide finishes or back is pressed.
        dismissViewWithAnim(titleLayout);
        replaceFragment(R.id.activity_help_content_layout, guideFragment, null);
        currentFragment = guideFragment;
    }

    // Leaves the activity only from the help page; any other page returns to help.
    private void handleBack() {
        if (currentFragment != helpFragment) {
            showHelp();
        } else {
            finish();
        }
    }

    @Override
    public void dismissViewWithAnim(View view) {
        // The view is set GONE only when the slide-out ends, so it stays drawn while it moves off
        // the top.
        Animation slideOut = AnimationUtils.loadAnimation(HelpFragmentActivity.this, R.anim.slide_out_to_top);
        view.clearAnimation();
        view.startAnimation(slideOut);
        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                view.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onPreInit() {
        // Looks up the back button and the title views. onCreate calls this after setContentView,
        // because the lookups need the inflated layout, and before showHelp, which uses both title
        // views.
        bindButton(R.id.back_button);
        titleLayout = findRelativeLayout(R.id.title_layout);
        titleText = findTextView(R.id.title_text_view);
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public void onClick(View view) {
        // The back button goes through handleBack, the same path as the back key.
        switch (view.getId()) {
            case R.id.back_button:
                handleBack();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_layout);
        onPreInit();
        onLoadData();
        showHelp();
    }

    @Override
    public void showViewWhithAnim(View view) {
        // The view is made visible before the slide-in starts so the animation is drawn; unlike
        // dismissViewWithAnim, no end listener is needed.
        view.setVisibility(View.VISIBLE);
        Animation slideOut = AnimationUtils.loadAnimation(HelpFragmentActivity.this, R.anim.slide_in_from_top);
        view.clearAnimation();
        view.startAnimation(slideOut);
    }
}
