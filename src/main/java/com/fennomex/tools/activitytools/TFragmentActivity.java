/*
 * FragmentActivity counterpart of TActivity with the same hooks and typed lookups, plus helpers
 * that fade a view out or in over half a second.
 */
package com.fennomex.tools.activitytools;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TFragmentActivity extends FragmentActivity {

	protected void onPreInit() {
		return;
	}

	protected void onLoadData() {
		return;
	}

	protected void openActivity(Class<?> to) {
		startActivity(new Intent(TFragmentActivity.this, to));
	}

	protected RelativeLayout findRelativeLayout(int viewId) {
		return (RelativeLayout) findViewById(viewId);
	}

	protected LinearLayout findLinearLayout(int viewId) {
		return (LinearLayout) findViewById(viewId);
	}

	protected Button findButton(int viewId) {
		return (Button) findViewById(viewId);
	}

	protected TextView findTextView(int viewId) {
		return (TextView) findViewById(viewId);
	}

	protected ImageView findImageView(int viewId) {
		return (ImageView) findViewById(viewId);
	}

	/**
	 * Fades alpha from 1 to 0 over 500 ms but sets INVISIBLE at once rather than when the
	 * animation ends; INVISIBLE keeps the view's layout space, unlike GONE.
	 */
	public void dismissViewWithAnim(View view) {
		Animation anim = new AlphaAnimation(1, 0);
		anim.setDuration(500);
		// Fill-after is off, so the animation leaves no alpha transform on the view once it
		// finishes.
		anim.setFillAfter(false);
		view.startAnimation(anim);
		view.setVisibility(View.INVISIBLE);
	}

	public void showViewWhithAnim(View view) {
		Animation anim = new AlphaAnimation(0, 1);
		anim.setDuration(500);
		anim.setFillAfter(false);
		view.startAnimation(anim);
		// VISIBLE is set as the 0-to-1 fade begins, so the view is shown while it fades in.
		view.setVisibility(View.VISIBLE);
	}
}
