/*
 * Base activity that registers each instance with ActivityStack from onCreate until onDestroy. It
 * reapplies the stored locale on every resume and configuration change. On resume it also shows a
 * debug dialog with a stored replay count when replayed is set and debug replay logging is on.
 */
package com.fennomex.activity;

import android.content.res.Configuration;
import android.os.Bundle;

import com.fennomex.common.ActivityStack;
import com.fennomex.common.LocaleManager;
import com.fennomex.common.PrefsManager;
import com.fennomex.config.ReplayDebugLogger;
import com.fennomex.tools.activitytools.TNormalActivity;
import com.fennomex.tools.view.NormalDialog;

public abstract class XploreActivity extends TNormalActivity{
	private NormalDialog debugReplayDialog = null;
	protected boolean replayed = false;

	public void applyLanguage(){
		ActivityStack.changeLocale(this, LocaleManager.getLocale(this));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		applyLanguage();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		ActivityStack.addActivity(this);
		// Cleared on each creation, so the dialog appears only after a subclass sets it.
		replayed = false;
	}

	@Override
	protected void onDestroy(){
		ActivityStack.removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		applyLanguage();

		if (replayed && ReplayDebugLogger.debugReplayEnabled) {
			final int count = PrefsManager.getInstance(this).getInt("DEBUG_REPLAY_COUNT", 0);
			// The count defaults to 0 when it was never stored, so the dialog still shows then.
			// The dialog is built once and reused on later resumes.
			if (count >= 0) {
				if (null == debugReplayDialog) debugReplayDialog = new NormalDialog(this);
				debugReplayDialog.setTitle("Debug replay result"+"\n\n上次测试成功播放次数：" + count);
				debugReplayDialog.show();
			}
		}
	}
}
