/*
 * A Scroller that runs every scroll for one configurable duration; both startScroll overloads call
 * the five-argument super method with the stored value, so any duration a caller passes is
 * replaced.
 */
package com.fennomex.View;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 使用固定时长滚动的Scroller
 * */
public class DurationScroller extends Scroller {

	// 毫秒数
	private int duration = 1000;
	
	/**
	 * 构造函数
	 * @param context 上下文对象
	 * @param interpolator 动画轨迹接口对象
	 * */
	public DurationScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}
	
	/**
	 * 设置时长
	 * @param duration 时长
	 * */
	public void setDuration(int duration) {
		// Only scrolls started after this call use the new value; a scroll already running keeps
		// the duration it started with.
		this.duration = duration;
	}
	
	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, duration);
	}
	
	// 忽略传入的时长，始终使用设置的时长
	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, this.duration);
	}
}
