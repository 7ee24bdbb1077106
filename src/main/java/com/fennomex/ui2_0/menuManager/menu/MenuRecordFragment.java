/*
 * Hosts two child menus in one container: a RecordFragment for recording and a
 * MenuSubAudioConfigFragment for editing a recorded sub-audio. Both are created on first use and
 * swapped by hide/show transactions on the activity's fragment manager, tracked through
 * currentFragment. Child callbacks are forwarded to a RecordMenuListener as onSubAudioChanged
 * codes: 1 and 2 pass through from onAudioAction, 3 is an update, 4 is going back with null audio,
 * 5 is removal. A finished recording opens the settings menu and reports the new sub-audio.
 */
package com.fennomex.ui2_0.menuManager.menu;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvetec.xpro.R;
import com.fennomex.fragment.TNormalFragment;
import com.fennomex.ui2_0.bean.SubAudio;
import com.fennomex.ui2_0.fragment.RecordFragment;
import com.fennomex.ui2_0.menuManager.listener.MenuListener;
import com.fennomex.ui2_0.menuManager.listener.RecordMenuListener;
import com.fennomex.ui2_0.menuManager.listener.SubAudioConfigListener;

/**
 * desc   : 提供子音频录制
 */
@SuppressLint("ValidFragment")
public class MenuRecordFragment extends SourceConfigFragment {
    /**
     * Its fragment manager runs every child switch, so it has to be set through the one-arg
     * constructor before initData.
     */
    private FragmentActivity activity;
    /**
     * Every use is null-checked; with no listener the time getters return -1 and the change
     * callbacks are dropped.
     */
    private RecordMenuListener listener = null;
    private RecordFragment recordFragment = null;
    private MenuSubAudioConfigFragment subAudioFragment = null;
    /**
     * Child now on screen; switchFragment compares against it to skip a redundant transaction.
     */
    private TNormalFragment currentFragment;

    public MenuRecordFragment() {
    }

    public MenuRecordFragment(FragmentActivity act) {
        activity = act;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateLayout(inflater, container, savedInstanceState, R.layout.scene_center_menu_record_layout);
    }

    @Override
    protected void initData() {
        // The record view is the first child shown.
        showRecordFragment();
    }

    /**
     * Adds the target to the container on first use, hides the given current child and shows the
     * target with scale animations; asking for the child already shown does nothing.
     * currentFragment is set before commit, which applies the transaction asynchronously.
     */
    private void switchFragment(TNormalFragment currentFrag, TNormalFragment targetFragment) {
        if (currentFragment == null || currentFragment != targetFragment) {
            FragmentManager manager = activity.getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.setCustomAnimations(R.anim.scale_in_center, R.anim.scale_out_center);
            if (!targetFragment.isAdded()) {
                transaction.add(R.id.fragment_center_menu_record_content_layout, targetFragment);
            }
            if (currentFrag != null) {
                transaction.hide(currentFrag);
            }
            transaction.show(targetFragment);
            currentFragment = targetFragment;
            transaction.commit();
        }
    }

    /**
     * The settings fragment and its listener are built once on the first call; later calls reuse
     * them and only switch and pass the new audio.
     */
    private void showSubAudioConfig(SubAudio subAudio) {
        if (subAudioFragment == null) {
            subAudioFragment = new MenuSubAudioConfigFragment();
            subAudioFragment.setMenuListener(new SubAudioConfigListener() {
                @Override
                public void onBack() {
                    if (listener != null) {
                        listener.onSubAudioChanged(null, 4);
                    }
                    // Code 4 carries null audio and is sent before returning to the record view.
                    showRecordFragment();
                }

                @Override
                public void onAudioUpdated(SubAudio audio) {
                    if (listener != null){
                        listener.onSubAudioChanged(audio, 3);
                    }
                }

                @Override
                public void onAudioAction(SubAudio subAudio, int type) {
                    if (listener != null) {
                        // Only action types 1 and 2 are forwarded, unchanged; other values are
                        // dropped.
                        if (type == 1) {
                            listener.onSubAudioChanged(subAudio, 1);
                        } else if (type == 2) {
                            listener.onSubAudioChanged(subAudio, 2);
                        }
                    }
                }

                // Applying has no effect in this menu.
                @Override
                public void onApply() {
                }

                @Override
                public void onAudioRemoved(SubAudio audio) {
                    if (listener != null) {
                        listener.onSubAudioChanged(audio, 5);
                    }
                }
            });
        }
        switchFragment(currentFragment, subAudioFragment);
        subAudioFragment.setSubAudio(subAudio);
        subAudioFragment.setSubAudio(subAudio);
    }

    /**
     * The record fragment and its listener are built once; resetRecordView runs on every show,
     * including the first from initData.
     */
    private void showRecordFragment() {
        if (recordFragment == null) {
            recordFragment = new RecordFragment();
            recordFragment.setListener(new RecordFragment.RecordListener() {
                @Override
                public float getStartVideoTime() {
                    if (listener != null) {
                        return listener.getRecordProgress();
                    } else {
                        // -1 is returned as the start time when no host listener is set.
                        return -1;
                    }
                }

                @Override
                public void onRecordFinished(SubAudio subAudio) {
                    // The settings menu is shown before the host is told about the new sub-audio.
                    showSubAudioConfig(subAudio);
                    if (listener != null) {
                        listener.onSubAudioAdded(subAudio);
                    }
                }

                @Override
                public void onRecordProgress() {
                    if (listener != null) {
                        listener.updateRecordProgress();
                    }
                }

                @Override
                public float getEndVideoTime() {
                    if (listener != null) {
                        return listener.getRecordEndProgress();
                    } else {
                        return -1;
                    }
                }
            });
        }
        switchFragment(currentFragment, recordFragment);
        recordFragment.resetRecordView();
    }

    /**
     * 2 opens the settings menu and 1 the record view; any other id does nothing.
     */
    public void switchMenu(int menuId) {
        if (menuId == 2) {
            showSubAudioConfig(subAudio);
        } else if (menuId == 1) {
            showRecordFragment();
        }
    }

    /**
     * Cast at once, so the listener given must implement RecordMenuListener; null is allowed and
     * disables forwarding.
     */
    public void setListener(MenuListener listener) {
        this.listener = (RecordMenuListener) listener;
    }
}
