/*
 * ViewPager that can leave horizontal drags to its children. While child drag is enabled it
 * declines every intercept, and any exception from the base touch handling is printed and reported
 * as unhandled instead of propagating.
 */
package com.fennomex.tools.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ImageViewPager extends ViewPager
{
	private boolean childDragEnabled = false;
	
	public ImageViewPager(Context context)
	{
		this(context, null);
	}
	
	public ImageViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		initView();
	}

	private void initView()
	{
		
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		try
		{
			if(childDragEnabled)
			{
				return false;
			}
			
			return super.onInterceptTouchEvent(ev);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		try
		{
			return super.onTouchEvent(ev);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Applies from the next intercept check; events already routed to this pager's own
	 * onTouchEvent are still handled normally.
	 */
	public void setChildDrag(boolean enabled)
	{
		this.childDragEnabled = enabled;
	}
}
