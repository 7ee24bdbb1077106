/*
 * Base pager adapter whose pages are fragments of one type, served through the activity's support
 * FragmentManager. Pages appear in the order addFragment is called, the count is the list size,
 * and getItem returns by index.
 */
package com.fennomex.tools.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class TFragmentPagerAdapter<T extends Fragment> extends FragmentPagerAdapter
{
	protected Context context = null;
	protected List<T> fragments = new ArrayList<T>();
	
	public TFragmentPagerAdapter(FragmentActivity activity)
	{
		super(activity.getSupportFragmentManager());
		
		context = activity;
	}
	
	/**
	 * Only appends to the list; a pager already showing this adapter learns of the change only
	 * after notifyDataSetChanged.
	 */
	public void addFragment(T fragment)
	{
		fragments.add(fragment);
	}
	
	@Override
	public int getCount()
	{
		return fragments.size();
	}

	@Override
	public T getItem(int pos)
	{
		return fragments.get(pos);
	}
}
