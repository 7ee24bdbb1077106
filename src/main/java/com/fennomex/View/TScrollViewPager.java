/*
 * ViewPager whose finger swiping can be turned off at run time; page changes through
 * setCurrentItem work either way.
 */
package com.fennomex.View;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以控制是否禁止左右滑动的page
 */
public class TScrollViewPager extends ViewPager {
	/**
	 * When true, both touch handlers return false: the pager neither intercepts nor handles
	 * touches, and they fall through to other views.
	 */
	private boolean noScroll = false;

	public TScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TScrollViewPager(Context context) {
		super(context);
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}

	public void setNoScroll(boolean noScroll) {
		this.noScroll = noScroll;
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item);
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(item, smoothScroll);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (noScroll)
			return false;
		else
			return super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Not intercepting leaves child pages free to take their own touches while swiping is off.
		if (noScroll)
			return false;
		else
			return super.onInterceptTouchEvent(event);

	}
}
