/*
 * Splash screen that shows a guide on the first launch and otherwise a banner with a skip button
 * and a countdown that opens MainActivity when it runs out. A CountdownThread lowers the shared
 * countdownMillis once a second and posts button text updates to the UI thread. onResume starts or
 * unpauses it, onPause pauses it along with the banner, and onDestroy interrupts it. Pressing skip
 * sets countdownMillis negative, so the thread stops after its current sleep.
 */
package com.fennomex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cyvetec.xpro.R;
import com.fennomex.common.ActivityStack;
import com.fennomex.common.LocaleManager;
import com.fennomex.common.PrefsManager;
import com.fennomex.fragment.AdvertisementFragment;
import com.fennomex.fragment.GuideFragment;
import com.fennomex.fragment.PlayVideoFragment;
import com.fennomex.tools.activitytools.XploreFragmentActivity;

public class WelcomeActivity extends XploreFragmentActivity {
	private Button skipButton = null;
	private GuideFragment guideFragment = null;
	private AdvertisementFragment advertisementFragment = null;
	private PlayVideoFragment playVideoFragment = null;
	/**
	 * Remaining time in milliseconds, shared by the countdown thread and onClick. The thread loops
	 * while it is zero or more.
	 */
	private long countdownMillis = 2000;
	private CountdownThread countdownThread = null;

	public class CountdownThread extends Thread {
		private boolean paused = false;

		/**
		 * @param paused the paused to set
		 */
		public void setPaused(boolean paused) {
			this.paused = paused;
		}

		@Override
		public void run() {
			// Worked example from 2000: it drops to 1000 and the button reads "1", then to 0 and
			// it reads "0", then to -1000, which posts the jump to MainActivity and ends the loop,
			// about three seconds in all. While paused, the value stays put, but the thread still
			// sleeps and reposts the same text.
			while (countdownMillis >= 0) {
				if (!paused)
					countdownMillis -= 1000;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// interrupted when the activity is destroyed
					return;
				}

				// Copied into a final local so the posted Runnable sees this tick's value even if
				// the field changes before it runs.
				final long millis = countdownMillis;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (millis >= 0)
							skipButton.setText(getString(R.string.skip) + " " + millis /  1000);
						else if (!isFinishing()) {
							// times up
							openActivity(MainActivity.class);
							finish();
						}
					}
				});
			}
		}
	}
	

	/**
	 * A live thread is reused by unpausing it. Otherwise a fresh thread starts from the current
	 * countdownMillis, including when no thread exists or the time has reached 0.
	 */
	private void startCountdown() {
		if (!pauseCountdown()) {
			countdownThread = new CountdownThread();
			countdownThread.start();
		}
	}

	/**
	 * resume the countdown if its thread is still running
	 * @return true if a running countdown was resumed, otherwise false.
	 */
	private boolean pauseCountdown() {
		boolean result = false;
		synchronized (this) {
			// True only for a live thread with time left; the caller then skips creating a second
			// thread.
			if (null != countdownThread  
				&& countdownThread.isAlive() 
				&& countdownMillis > 0) {
				//resume the countdown
				countdownThread.setPaused(false);
				result = true;
			}
		}
		
		return result;
	}

	private void pauseAll() {
		synchronized (this) {
			// Only the banner path has a countdown. On the guide path advertisementFragment is
			// null and nothing is paused.
			if (null != advertisementFragment) {
				advertisementFragment.requestPause();
				if (null != countdownThread  
						&& countdownThread.isAlive() 
						&& countdownMillis >= 0) {
					//pause the countdown
					countdownThread.setPaused(true);;
				}
			}
		}
	}

	@Override
	protected void openActivity(Class<?> activity) {
		this.startActivity(new Intent(this, activity));
		this.finish();
		overridePendingTransition(R.anim.main_in_anim, R.anim.fade_out_center);
	}

	@Override
	protected void onPreInit(){
		skipButton = bindButton(R.id.activity_welcome_skip_button);
		boolean firstInsert = PrefsManager.getInstance(this).getBoolean("first_insert", true);
		skipButton.setVisibility(View.INVISIBLE);

		// The preference defaults to true, so the guide shows until first_insert is stored as
		// false.
		if(firstInsert) {
			guideFragment = new GuideFragment();
			replaceFragment(R.id.activity_welcome_advertisement_layout, guideFragment, guideFragment.getTag());
		}else{
			advertisementFragment = new AdvertisementFragment(new int[]{ R.drawable.xpro_welcome }, 2);
			advertisementFragment.setAutoPlay(false);
			// the banner's skip button shows the countdown
			skipButton.setVisibility(View.VISIBLE);
			replaceFragment(R.id.activity_welcome_advertisement_layout, advertisementFragment, advertisementFragment.getTag());
		}
	}

	@Override
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.activity_welcome_skip_button:
			// user click to skip
			countdownMillis = -1;
			openActivity(MainActivity.class);
			finish();
			break;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		ActivityStack.changeLocale(this, LocaleManager.getLocale(this));
		setContentView(R.layout.activity_welcome_layout);

		onPreInit();
	}

	@Override
	protected void onPause() {
		super.onPause();
		pauseAll();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Only the banner path runs the countdown, which matches the skip button being visible
		// only there.
		if (null != advertisementFragment) startCountdown();
	}

	@Override
	protected void onDestroy() {
		synchronized (this) {
			if (null != countdownThread) countdownThread.interrupt();
		}
		super.onDestroy();
	}
}
