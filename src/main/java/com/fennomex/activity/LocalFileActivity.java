/*
 * Hosts two tabs, local videos and drafts, that share a single content container and swap a
 * LocalFileFragment or a DraftsFragment into it. Each tab switch animates the title, moves the
 * underline and records the tab under "LOCAL_FILE_LOAD_MODEL", so onResume reopens the last tab
 * used. The shown fragment becomes currentFragment and gets the first chance to handle back
 * presses. Both fragments are created lazily and kept for reuse, and a rotation passes the new
 * screen width to whichever of them exist.
 */
package com.fennomex.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvetec.xpro.R;
import com.fennomex.common.PrefsManager;
import com.fennomex.config.ReplayDebugLogger;
import com.fennomex.fragment.LocalFileFragment;
import com.fennomex.fragment.TNormalFragment;
import com.fennomex.tools.activitytools.XploreFragmentActivity;
import com.fennomex.ui2_0.fragment.DraftsFragment;

public class LocalFileActivity extends XploreFragmentActivity {
    private LocalFileFragment videoFragment=null;
    private DraftsFragment draftsFragment=null;
    private TNormalFragment currentFragment=null;
    private RelativeLayout videoLayout = null;
    private View videoLineView = null;

    private RelativeLayout draftsLayout = null;
    private View draftsLineView = null;
    private TextView titleTextView=null;

    /**
     * These are the tab ids stored in preferences, and MODEL_VIDEO is also the default when
     * nothing has been saved.
     */
    public static int MODEL_VIDEO=0;
    public static int MODEL_DRAFTS=1;
    private int loadModel=MODEL_VIDEO;
    /**
     * Holds the last orientation seen, starting as portrait, so widths are pushed to the fragments
     * only when the orientation actually changes.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * Spins the title once around the Y axis over 1000 ms with bounce easing. The text is set
     * right away, so the new title appears while it is still spinning.
     */
    private void setTitleAnimated(String title){
        ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(titleTextView, View.ROTATION_Y, 0f, 360f);
        rotationAnimator.setDuration(1000);
        rotationAnimator.setInterpolator(new BounceInterpolator());
        rotationAnimator.start();
        titleTextView.setText(title);
    }

    /**
     * The fragment is created once and reused. Saving MODEL_VIDEO makes the next onResume reopen
     * this tab.
     */
    private void showVideoTab(){
        if(videoFragment==null){
            videoFragment=new LocalFileFragment();
        }
        setTitleAnimated(getString(R.string.video));
        PrefsManager.getInstance(this).putInt("LOCAL_FILE_LOAD_MODEL",MODEL_VIDEO);
        currentFragment=videoFragment;
        videoLineView.setVisibility(View.VISIBLE);
        draftsLineView.setVisibility(View.INVISIBLE);
        replaceFragment(R.id.activity_local_file_content_layout,videoFragment,videoFragment.getTag());
    }

    private void showDraftsTab(){
        if(draftsFragment==null){
            draftsFragment=new DraftsFragment();
        }
        PrefsManager.getInstance(this).putInt("LOCAL_FILE_LOAD_MODEL",MODEL_DRAFTS);
        setTitleAnimated(getString(R.string.drafts));
        currentFragment=draftsFragment;
        videoLineView.setVisibility(View.INVISIBLE);
        draftsLineView.setVisibility(View.VISIBLE);
        replaceFragment(R.id.activity_local_file_content_layout,draftsFragment,draftsFragment.getTag());
    }

    @Override
    protected void onPreInit() {
        // Both underlines start hidden, and showVideoTab or showDraftsTab later makes one of them
        // visible. The two tab layouts are the views whose ids onClick handles.
        videoLayout = bindRelativeLayout(R.id.activity_local_file_video_layout);
        videoLineView = findViewById(R.id.activity_local_file_video_line_view);
        videoLineView.setVisibility(View.INVISIBLE);
        draftsLayout = bindRelativeLayout(R.id.activity_local_file_drafts_layout);
        draftsLineView = findViewById(R.id.activity_local_file_drafts_line_view);
        draftsLineView.setVisibility(View.INVISIBLE);
        bindView(R.id.back_button);
        titleTextView=findTextView(R.id.activity_local_file_title_textview);
        bindView(R.id.setting_button);

    }

    @Override
    protected void onLoadData() {

    }
    @Override
    public void onBackPressed() {
        // The current fragment can consume the back press. The activity's default back handling
        // runs only when no fragment is shown or handleBack returns false.
        if(currentFragment==null||!currentFragment.handleBack()){
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_button:
                // The on-screen back button goes through onBackPressed, so it gets the same
                // fragment handling as the system back key.
                onBackPressed();
                break;
            case R.id.setting_button:
                Intent intent=new Intent(this,SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.activity_local_file_drafts_layout:
                showDraftsTab();
                break;
            case R.id.activity_local_file_video_layout:
                showVideoTab();
                break;
            default:break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int currentOrientation=newConfig.orientation;
        // Other configuration changes leave the orientation the same and are skipped. After a
        // rotation, the new widthPixels is handed to the video fragment's setPosition and the
        // drafts fragment's setSelectedIndex.
        if(orientation!=currentOrientation){
            DisplayMetrics metrics=getResources().getDisplayMetrics();
            if(videoFragment!=null) {
                videoFragment.setPosition(metrics.widthPixels);
            }
            if(draftsFragment!=null){
                draftsFragment.setSelectedIndex(metrics.widthPixels);
            }
            orientation=currentOrientation;
        }
    }
     @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loacl_file_layout);
         onPreInit();
         onLoadData();
     }

   @Override
    protected void onResume() {
        // Copies the global replay-debug switch into debugReplay before super.onResume runs. This
        // code only ever sets it to true.
        if(ReplayDebugLogger.debugReplayEnabled){
            debugReplay=true;
        }
         super.onResume();
       // The saved tab is read on every resume, not only at creation. Any value other than
       // MODEL_DRAFTS, including a missing one, shows the video tab.
       loadModel = PrefsManager.getInstance(this).getInt("LOCAL_FILE_LOAD_MODEL", MODEL_VIDEO);
       if(loadModel==MODEL_DRAFTS){
           showDraftsTab();
       }else{
           showVideoTab();
       }
    }
}
