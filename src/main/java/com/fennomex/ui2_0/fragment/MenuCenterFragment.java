/*
 * Hosts a center panel that shows one of several configuration child fragments at a time, chosen
 * by a scene code. showMenuForScene maps the code from the bundle to a show method. That method
 * creates its child on first use, passes the inherited clipVideo and other values into it, and
 * calls switchFragment; the scene field is updated only after that. switchFragment hides the
 * previous child and shows the new one inside the content layout, and tracks the visible child in
 * currentFragment. refreshMenu later passes the inherited clipVideo, subAudio and the stored time
 * into the child for the last scene again.
 */
package com.fennomex.ui2_0.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvetec.xpro.R;
import com.fennomex.View.ColorView;
import com.fennomex.adapter.node.AudioClipNode;
import com.fennomex.ui2_0.bean.ClipVideo;
import com.fennomex.ui2_0.bean.SubAudio;
import com.fennomex.ui2_0.bean.Subtitle;
import com.fennomex.ui2_0.menuManager.listener.MenuListener;
import com.fennomex.ui2_0.menuManager.menu.MenuImageListFragment;
import com.fennomex.ui2_0.menuManager.menu.MenuRecordFragment;
import com.fennomex.ui2_0.menuManager.menu.MenuSubAudioConfigFragment;
import com.fennomex.ui2_0.menuManager.menu.MenuSubtitleConfigFragment;
import com.fennomex.ui2_0.menuManager.menu.MenuVideoClipFragment;
import com.fennomex.ui2_0.menuManager.menu.MenuVideoCropFragment;
import com.fennomex.ui2_0.menuManager.menu.MenuVideoParamsFragment;
import com.fennomex.ui2_0.menuManager.menu.SourceConfigFragment;

@SuppressLint("ValidFragment")
public class MenuCenterFragment extends SourceConfigFragment{

    /**
     * Holds the last scene code handled by showMenuForScene's switch, and is 0 until then.
     * refreshMenu branches on it, and the two list methods compare against it.
     */
    private int scene;
    /**
     * Stored by setCurrentTime and passed to the subtitle child only by refreshMenu, for scenes
     * 261 and 263.
     */
    private long currentTime;
    /**
     * One list fragment serves scenes 257, 258 and 259. The type given to its constructor only
     * matters when it is created, and loadList sets the type on every show.
     */
    private MenuImageListFragment   imageListFragment       = null;
    private MenuSubtitleConfigFragment  subtitleFragment    = null;
    private MenuVideoClipFragment       videoClipFragment   = null;
    private MenuSubAudioConfigFragment  subAudioFragment    = null;
    private MenuVideoCropFragment       videoCropFragment   = null;
    private MenuVideoParamsFragment     videoParamsFragment = null;
    private MenuRecordFragment          recordFragment      = null;


    /**
     * The child currently shown. switchFragment compares against it to skip a switch to the same
     * child, and onPause forwards the pause to it.
     */
    private SourceConfigFragment        currentFragment     = null;

    /**
     * Container view that rotateAndSwitch animates.
     */
    private View    contentView = null;

    /**
     * Only set by the one-argument constructor; when it is null, switchFragment uses
     * getActivity() instead.
     */
    private FragmentActivity activity = null;

    public MenuCenterFragment(){

    }

    @SuppressLint("ValidFragment")
    public MenuCenterFragment(FragmentActivity activity){
        super();
        this.activity = activity;
    }

    @Override
    protected void initViews() {
        super.initViews();
        this.contentView = findView(R.id.fragment_center_menu_content_layout);
    }

    private void showVideoParams(MenuListener listener){
        if(videoParamsFragment == null){
            videoParamsFragment = new MenuVideoParamsFragment();
            videoParamsFragment.setListener(listener);
        }
        // The clip is sent again on every show, even when the child already exists, so the child
        // gets the latest inherited clipVideo.
        videoParamsFragment.setClipVideo(clipVideo);
        switchFragment(this.currentFragment,videoParamsFragment);
    }

    private void showVideoCrop(MenuListener listener){
        if(videoCropFragment == null){
            videoCropFragment = new MenuVideoCropFragment();
            videoCropFragment.setListener(listener);
        }
        videoCropFragment.setClipVideo(clipVideo);
        switchFragment(this.currentFragment,videoCropFragment);
    }

    private void showSubtitleMenu(MenuListener listener){
        if(subtitleFragment == null){
            subtitleFragment = new MenuSubtitleConfigFragment();
            subtitleFragment.setListener(listener);
        }
        switchFragment(currentFragment,subtitleFragment);
        // Scene 261 uses source type 1 with the clip and no subtitle. Scene 263 uses the same
        // child with source type 2 and a time instead.
        subtitleFragment.setSourceType(1);
        subtitleFragment.setClipVideo(clipVideo);
        subtitleFragment.setSubtitle((Subtitle) null);
    }

    private void showSubAudioConfig(AudioClipNode node, MenuListener listener){
        if(subAudioFragment == null){
            subAudioFragment = new MenuSubAudioConfigFragment();
            subAudioFragment.setMenuListener(listener);
        }
        switchFragment(currentFragment,subAudioFragment);
    }

    /**
     * Shares subAudioFragment with scene 262, so both scenes show the same child instance.
     */
    private void showAudioMenu(MenuListener listener){
        if(subAudioFragment == null){
            subAudioFragment = new MenuSubAudioConfigFragment();
            subAudioFragment.setMenuListener(listener);
        }
        switchFragment(currentFragment,subAudioFragment);
    }

    private void showVideoClip(ClipVideo video,MenuListener listener){
        if (videoClipFragment == null) {
            videoClipFragment = new MenuVideoClipFragment();
            videoClipFragment.setListener(listener);
        }
        switchFragment(currentFragment, videoClipFragment);
        // For scene 260 the clip comes from the caller, which passes the inherited clipVideo.
        videoClipFragment.setClipVideo(video);
    }

    private void showFilterList(int id,MenuListener listener){
        if(imageListFragment == null){
            // The filter type is used only if no list exists yet. Otherwise the existing list is
            // reused, and loadList below switches its content.
            imageListFragment = new MenuImageListFragment(MenuImageListFragment.TYPE_FILTER);
            imageListFragment.setMenuListener(listener);
        }
        switchFragment(currentFragment,imageListFragment);
        imageListFragment.loadList(MenuImageListFragment.TYPE_FILTER);
        imageListFragment.selectThemeById(id);
    }

    private void showVideoThemeList(int id,MenuListener listener){
        if(imageListFragment == null){
            imageListFragment = new MenuImageListFragment(MenuImageListFragment.TYPE_TRANSITION);
            imageListFragment.setMenuListener(listener);
        }
        // coming from the theme list, the same list fragment is flipped over
        if(scene == 259){
            // When the previous scene is 259, the list is already the current child. The flip is
            // then the only visible change, and the switch at the end of the animation finds
            // nothing to do. loadList and selectThemeById run at once, before the flip ends.
            rotateAndSwitch(contentView,imageListFragment);
        }else {
            switchFragment(this.currentFragment, imageListFragment);
        }
        imageListFragment.loadList(MenuImageListFragment.TYPE_TRANSITION);
        imageListFragment.selectThemeById(id);
    }

    /**
     * The time passed in is the bundle's clip_video_duration value from showMenuForScene. refresh
     * runs after the source type, subtitle and time are set.
     */
    private void showSubtitleConfig(long currentTime,MenuListener listener){
        if(this.subtitleFragment == null){
            this.subtitleFragment = new MenuSubtitleConfigFragment();
            this.subtitleFragment.setListener(listener);
        }
        switchFragment(this.currentFragment,this.subtitleFragment);
        this.subtitleFragment.setSourceType(2);
        this.subtitleFragment.setSubtitle((Subtitle) null);
        this.subtitleFragment.setCurrentTime(currentTime);
        this.subtitleFragment.refresh();
    }

    private void rotateAndSwitch(View v, final SourceConfigFragment fragment){
        // Create an animator for the container
        v.clearAnimation();
        // Rotates the container a full 360 degrees about the X axis over 300 ms, so it ends at the
        // angle it started from.
        ObjectAnimator fragmentAnim = ObjectAnimator.ofFloat(v,
                View.ROTATION_X, 0, 360f);

        fragmentAnim.setDuration(300);
        fragmentAnim.start();

// When the animation is complete, swap fragments
        fragmentAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Uses currentFragment as it is when the animation ends, not as it was when the
                // animation began.
                switchFragment(currentFragment,fragment);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationStart(Animator animation) {

            }
        });
    }

    private void showImageList(int id,MenuListener listener){
        if(imageListFragment == null){
            imageListFragment = new MenuImageListFragment(MenuImageListFragment.TYPE_THEME);
            imageListFragment.setMenuListener(listener);
        }
        // coming from the transition list, the same list fragment is flipped over
        if(scene == 257){
            rotateAndSwitch(contentView,imageListFragment);
        }else {
            switchFragment(currentFragment, imageListFragment);
        }
        imageListFragment.loadList(MenuImageListFragment.TYPE_THEME);
        imageListFragment.selectThemeById(id);
    }

    /**
     * Uses the host activity's support fragment manager and places each child in the content
     * layout id inside this fragment's view. A child is added only the first time; after that it
     * is only hidden or shown. currentFragment is set before commit, so a second call made before
     * the transaction runs already sees the new child.
     */
    private void switchFragment(SourceConfigFragment from,SourceConfigFragment to){
        if(currentFragment != to){
            FragmentActivity host = activity != null ? activity : getActivity();
            FragmentManager fragmentManager = host.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.scale_in_center,R.anim.scale_out_center);
            if(!to.isAdded()){
                fragmentTransaction.add(R.id.fragment_center_menu_content_layout,to);
            }
            if(from != null){
                fragmentTransaction.hide(from);
            }
            fragmentTransaction.show(to);
            currentFragment = to;
            fragmentTransaction.commit();
        }
    }


    private void showRecord(MenuListener listener){
        if(recordFragment == null){
            // Passes the activity given to the constructor, which is null when the no-argument
            // constructor was used.
            recordFragment = new MenuRecordFragment(activity);
            recordFragment.setListener(listener);
        }
        switchFragment(this.currentFragment,recordFragment);
        // Every show opens record sub-menu 1.
        recordFragment.switchMenu(1);
    }


    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setSubtitleTime(long time){
        // Dereferences subtitleFragment, which exists only once scene 261 or 263 has been shown.
        this.subtitleFragment.setCurrentTime(time);
    }

    /**
     * this.scene is assigned after the show call, so showVideoThemeList and showImageList compare
     * against the previous scene. Example: code 259 followed by 257 flips the shared list over
     * instead of swapping fragments. Unknown codes leave both the scene and the shown child
     * unchanged.
     */
    public void showMenuForScene(Bundle bundle,MenuListener listener){
        // getInt returns 0 when the key is missing, and 0 falls through to default.
        int scene = bundle.getInt("clip_menu_scene");
        switch (scene){
            case 257:
                showVideoThemeList(clipVideo.transferID,listener);
                this.scene = scene;
                break;
            case 258:
                showFilterList(clipVideo.filterId,listener);
                this.scene = scene;
                break;
            case 259:
                showImageList(bundle.getInt("clip_video_theme_id"),listener);
                this.scene = scene;
                break;
            case 260:
                showVideoClip(clipVideo,listener);
                this.scene = scene;
                break;
            case 261:
                showSubtitleMenu(listener);
                this.scene = scene;
                break;
            case 262:
                AudioClipNode node = bundle.getParcelable("clip_audio_node");
                showSubAudioConfig(node,listener);
                this.scene = scene;
                break;
            case 263:
                showSubtitleConfig(bundle.getLong("clip_video_duration"),listener);
                this.scene = scene;
                break;
            case 264:
                showVideoCrop(listener);
                this.scene = scene;
                break;
            case 265:
                showVideoParams(listener);
                this.scene = scene;
                break;
            case 512:
                showAudioMenu(listener);
                this.scene = scene;
                break;
            case 513:
                showRecord(listener);
                this.scene = scene;
                break;
            default:
                break;
        }
    }

    public interface MenuCallback{

    }

    private MenuCallback callback = null;

    public void setCallback(MenuCallback callback) {
        this.callback = callback;
    }


    public int getScene(){
        return this.scene;
    }

    public int getColor(){
        // Falls back to ColorView.getHSVColor(0) until a subtitle child exists.
        return subtitleFragment!=null?subtitleFragment.getColor():ColorView.getHSVColor(0);
    }

    public void refreshMenu(){
        // Each case uses only the child that its scene's show method creates, and scene is set
        // only after that method has run, so the child exists. Scene 259 and any code not listed
        // do nothing.
        switch (scene){
            case 257:
                imageListFragment.selectThemeById(clipVideo.transferID);
                break;
            case 258:
                imageListFragment.selectThemeById(clipVideo.filterId);
                break;
            case 260:
                videoClipFragment.setClipVideo(clipVideo);
                break;
            case 261:
                subtitleFragment.setClipVideo(clipVideo);
                subtitleFragment.setCurrentTime(currentTime);
                subtitleFragment.refresh();
                break;
            case 262:
                subAudioFragment.setClipVideo(clipVideo);
                subAudioFragment.setSubAudio(subAudio);
                break;
            case 263:
                subtitleFragment.setCurrentTime(currentTime);
                subtitleFragment.refresh();
                break;
            case 264:
                videoCropFragment.showDefaultScene();
                videoCropFragment.setClipVideo(clipVideo);
                break;
            case 265:
                videoParamsFragment.setClipVideo(clipVideo);
                videoParamsFragment.refreshValues();
                break;
            case 512:
                subAudioFragment.setSubAudio(subAudio);
                break;
            case 513:
                // With no sub audio the record child opens sub-menu 1; with sub audio it opens
                // sub-menu 2 for that clip.
                if(subAudio == null){
                    recordFragment.setSubAudio((SubAudio) null);
                    recordFragment.switchMenu(1);
                }else{
                    recordFragment.setSubAudio(subAudio);
                    recordFragment.switchMenu(2);
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateLayout(inflater,container,savedInstanceState, R.layout.fragment_center_menu_layout);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // alive is inherited and is cleared here after the superclass teardown.
        this.alive = false;
    }


    public interface SceneListener{

    }

    private SceneListener sceneListener = null;

    public void setSceneListener(SceneListener sceneListener) {
        this.sceneListener = sceneListener;
    }

    @Override
    public void onPause() {
        // Forwards the pause to the visible child before this fragment's own pause runs.
        if(currentFragment != null){
            currentFragment.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
