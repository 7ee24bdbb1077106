/*
 * Adds and removes GPU filters in a MagicImageAdjustFilter group taken from the surface view held
 * by ContextHolder. The layer flag picks the view's display filter (true) or its encode filter
 * (false). The view and group are looked up lazily and cached, so the flag only matters on the
 * first call that finds a view; later add and remove calls reuse that group.
 */
package com.cyvetec.mediasdk.template;

import com.cyvetec.mediasdk.filter.advanced.MagicImageAdjustFilter;
import com.cyvetec.mediasdk.filter.base.gpuimage.GPUImageFilter;
import com.cyvetec.mediasdk.util.ContextHolder;
import com.cyvetec.mediasdk.widget.MagicMediaCodecView;

/**
 * 
 * 滤镜效果
 */
public class FilterEffect extends Effect {

	private MagicMediaCodecView mediaCodecView = null;
	private MagicImageAdjustFilter filterGroup = null;

	public FilterEffect() {

	}

	protected void addEffect(GPUImageFilter filter, boolean last,
			boolean showlayer) {

		if (mediaCodecView == null) {
			mediaCodecView = ContextHolder.getInstance().getSurfaceView();
		}

		if (filterGroup == null) {
			if (mediaCodecView != null) {
				if (showlayer)
					filterGroup = mediaCodecView.getFilter();
				else
					filterGroup = mediaCodecView.getEncodeFilter();
			}
		}

		// With no registered view the group stays null, so the call does nothing and a later call
		// tries the lookup again.
		if (filterGroup == null)
			return;

		if (filterGroup.getFilters().contains(filter))
			return;

		int size = filterGroup.getFilters().size();
		int idx = 0;
		// For example, with three filters present, last=true inserts at index 3 (the end) and
		// false inserts at index 0 (the front).
		if (last)
			idx = size;

		filterGroup.addFilter(idx, filter);
	}

	@Override
	public void applyEffect(boolean reset) {
		if (mediaCodecView == null) {
			mediaCodecView = ContextHolder.getInstance().getSurfaceView();
		}
	}

	public void clear() {
		if (filterGroup != null)
			filterGroup.clearFilters();

		System.gc();
	}

	protected void removeEffect(GPUImageFilter filter, boolean showLayer) {
		if (mediaCodecView == null) {
			mediaCodecView = ContextHolder.getInstance().getSurfaceView();
		}

		if (filterGroup == null) {
			if (mediaCodecView != null) {
				if (showLayer)
					filterGroup = mediaCodecView.getFilter();
				else
					filterGroup = mediaCodecView.getEncodeFilter();
			}
		}

		if (filterGroup == null)
			return;

		if (filterGroup.getFilters().contains(filter)) {
			filterGroup.removeFilter(filter);
		}
	}

}
