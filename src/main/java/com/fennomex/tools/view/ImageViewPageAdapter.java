/*
 * Fragment pager adapter for ImageShowFragment pages that also keeps the ImageViewPager it was
 * built for.
 */
package com.fennomex.tools.view;

import android.support.v4.app.FragmentActivity;

import com.fennomex.fragment.ImageShowFragment;

public class ImageViewPageAdapter extends TFragmentPagerAdapter<ImageShowFragment>
{
	protected ImageViewPager pager = null;
	
	public ImageViewPageAdapter(FragmentActivity activity, ImageViewPager pager)
	{
		super(activity);
		this.pager = pager;
	}
}
