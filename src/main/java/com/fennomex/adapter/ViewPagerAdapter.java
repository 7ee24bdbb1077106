/*
 * Pages through a list of views. Each view is added to the container when the pager asks for it,
 * and the view itself serves as the page key.
 */
package com.fennomex.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
	private List<View> views = new ArrayList<View>();

	public ViewPagerAdapter() {
	}

	public ViewPagerAdapter(List<View> views) {
		// The given list is kept, not copied, so later changes to it alter the pages. The pager
		// must be notified of such changes.
		this.views = views;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the view from the container; the backing list keeps every page.
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A view can have only one parent, so destroyItem must have removed it before it is added
		// again.
		container.addView(views.get(position));

		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Works because instantiateItem returns the view itself as the key.
		return (view == object);
	}

}
