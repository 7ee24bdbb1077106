/*
 * Fragment activity base that keeps itself in ActivityStack from create to destroy and reapplies
 * the stored locale on every resume and configuration change. When debugReplay is set, each resume
 * shows the stored replay count once, in a dialog that is reused.
 */
package com.fennomex.tools.activitytools;

import android.content.res.Configuration;
import android.os.Bundle;

import com.fennomex.common.ActivityStack;
import com.fennomex.common.LocaleManager;
import com.fennomex.common.PrefsManager;
import com.fennomex.tools.view.NormalDialog;

public abstract class XploreFragmentActivity extends TNormalFragmentActivity {

    protected boolean debugReplay = false;
    private NormalDialog debugDialog = null;

    public void refreshStats() {
        ActivityStack.changeLocale(this, LocaleManager.getLocale(this));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshStats();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.addActivity(this);
        // Reset on every create, so a subclass must set it after super.onCreate for the check in
        // onResume to run.
        debugReplay = false;
    }

    @Override
    protected void onDestroy() {
        ActivityStack.removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshStats();
        if (debugReplay) {
            int count = PrefsManager.getInstance(this).getInt("DEBUG_REPLAY_COUNT", 0);
            if (count > 0) {
                if (debugDialog == null) {
                    debugDialog = new NormalDialog(this);
                }
                debugDialog.setTitle("Debug replay result\n\n上次测试成功播放次数：" + count + "\n\n更多信息请查看log文件");
                debugDialog.show();
                // Zeroing the count after showing it means the dialog appears once per stored
                // result; a count of 0 shows nothing.
                PrefsManager.getInstance(this).putInt("DEBUG_REPLAY_COUNT", 0);
            }
        }
    }

}
