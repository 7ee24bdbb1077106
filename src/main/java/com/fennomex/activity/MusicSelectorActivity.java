/*
 * Shows one of three music-source tabs in a single content container and remembers which tab was
 * chosen. Each show method creates its fragment on first use, records the tab number, sets the
 * selected state and text colour of all three buttons, and then swaps the fragment in with a
 * replace transaction. At startup the tab number is read from preferences, default 3, and it is
 * written back only when the back button is clicked. onCreate sets the layout before onPreInit,
 * because the show methods need the buttons that onPreInit binds.
 */
package com.fennomex.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.cyvetec.xpro.R;
import com.fennomex.common.PrefsManager;
import com.fennomex.fragment.AppMusicFragment;
import com.fennomex.fragment.PhoneMusicFragment;
import com.fennomex.fragment.SpecialMusicFragment;
import com.fennomex.fragment.TNormalFragment;
import com.fennomex.tools.activitytools.XploreFragmentActivity;

/**
 * 音乐选择页面
 */
public class MusicSelectorActivity extends XploreFragmentActivity {
    /**
     * Each fragment is built on first display and then kept, so switching back to a tab reuses the
     * same instance for the life of the activity.
     */
    private AppMusicFragment appMusicFragment = null;
    private PhoneMusicFragment phoneMusicFragment = null;
    private SpecialMusicFragment specialMusicFragment = null;

    //当前的Fragment
    private TNormalFragment currentFragment = null;

    //3个切换音乐的按钮
    private TextView appButton = null;
    /**
     * These buttons are read by every show method, so they must be bound before any of those
     * methods runs.
     */
    private TextView phoneButton = null;
    private TextView specialButton = null;
    //当前选中的页签：1 手机音乐，2 精选音效，3 App音乐
    private int currentTabIndex;

    /**
     * 显示精选音效
     */
    private void showSpecialMusic() {
        if (specialMusicFragment == null) {
            specialMusicFragment = new SpecialMusicFragment();
        }
        // The value 2 matches the branch in onPreInit and is the value saved under
        // "current_selected_add_music_model" on back.
        currentTabIndex = 2;
        // All three buttons are set on each switch, blue_1 for unselected and white for selected,
        // so exactly one button appears selected whatever the tab was before.
        phoneButton.setSelected(false);
        phoneButton.setTextColor(getResources().getColor(R.color.blue_1));
        appButton.setSelected(false);
        appButton.setTextColor(getResources().getColor(R.color.blue_1));
        specialButton.setSelected(true);
        specialButton.setTextColor(getResources().getColor(R.color.white));
        currentFragment = specialMusicFragment;
        // replace removes whatever fragment the container holds and attaches this one, so only one
        // tab's content is ever attached at a time.
        replaceFragment(R.id.activity_music_selector_content_layout, currentFragment, null);

    }

    /**
     * 显示手机音乐Fragment
     */
    private void showPhoneMusic() {
        if (phoneMusicFragment == null) {
            phoneMusicFragment = new PhoneMusicFragment();
        }
        // The value 1 means the phone-music tab, both here and in onPreInit.
        currentTabIndex = 1;
        specialButton.setSelected(false);
        specialButton.setTextColor(getResources().getColor(R.color.blue_1));
        phoneButton.setSelected(true);
        phoneButton.setTextColor(getResources().getColor(R.color.white));
        appButton.setSelected(false);
        appButton.setTextColor(getResources().getColor(R.color.blue_1));
        currentFragment = phoneMusicFragment;
        replaceFragment(R.id.activity_music_selector_content_layout, currentFragment, null);

    }

    /**
     * 显示App音乐
     */
    private void showAppMusic() {
        if (appMusicFragment == null) {
            appMusicFragment = new AppMusicFragment();
        }
        // The value 3 is also the default read from preferences, so this tab opens on first use.
        currentTabIndex = 3;
        specialButton.setSelected(false);
        specialButton.setTextColor(getResources().getColor(R.color.blue_1));
        phoneButton.setSelected(false);
        phoneButton.setTextColor(getResources().getColor(R.color.blue_1));
        appButton.setSelected(true);
        appButton.setTextColor(getResources().getColor(R.color.white));
        currentFragment = appMusicFragment;
        replaceFragment(R.id.activity_music_selector_content_layout, currentFragment, null);

    }

    @Override
    protected int replaceFragment(int id, Fragment fragment, String tag) {
        // The transaction is not added to the back stack, so the back key does not step through
        // earlier tabs; commit() schedules it and its int result is passed back as is.
        return getSupportFragmentManager().beginTransaction().replace(id, fragment, tag).commit();
    }

    @Override
    protected void onPreInit() {
        // Clicks on the back button and on the three tab buttons are handled in onClick through
        // their ids.
        bindButton(R.id.back_button);
        appButton = bindTextView(R.id.activity_music_button_app);
        phoneButton = bindTextView(R.id.activity_music_button_phone);
        specialButton = bindTextView(R.id.activity_music_button_special);
        // If the stored value is anything other than 1, 2 or 3, no branch matches, and the
        // container stays empty until a tab button is clicked.
        currentTabIndex = PrefsManager.getInstance(this).getInt("current_selected_add_music_model", 3);
        if (currentTabIndex == 3) {
            showAppMusic();
        } else if (currentTabIndex == 2) {
            showSpecialMusic();
        } else if (currentTabIndex == 1) {
            showPhoneMusic();
        }
    }

    @Override
    protected void onLoadData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button: {
                // In the shown code, only this click path saves the current tab. It is saved
                // before finish(), so the next launch reopens the same tab.
                PrefsManager.getInstance(this).putInt("current_selected_add_music_model", currentTabIndex);
                finish();
                break;
            }

            case R.id.activity_music_button_app: {
                //app音乐
                showAppMusic();
                break;
            }

            case R.id.activity_music_button_special: {
                //精选音效
                showSpecialMusic();
                break;
            }

            case R.id.activity_music_button_phone:
                //手机本地音乐
                showPhoneMusic();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because onPreInit looks up views in it and then shows a
        // fragment in its container.
        setContentView(R.layout.activity_music_selector_layout);
        onPreInit();
        // onLoadData is empty here, so all setup happens in onPreInit.
        onLoadData();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}
