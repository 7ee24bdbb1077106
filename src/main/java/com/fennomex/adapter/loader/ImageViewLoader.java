/*
 * Shows loaded bitmaps in image views, handling results delivered through the base loader's
 * handler.
 */
package com.fennomex.adapter.loader;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

public class ImageViewLoader extends BaseLoader<Object, ImageViewLoader.ViewHolder> {
	private int width = -1;
	private int height = -1;
	public ImageViewLoader(int width, int height) {
		this.width = width;
		this.height = height;
	}
	@Override
	protected void onLoadResult(int what, ViewHolder result) {
		if (result != null && result.bitmap != null) {
			ImageView imageView = result.imageView;
			// The bitmap is shown only when the view's current tag still equals the holder's tag;
			// otherwise the view is painted opaque black. A null result or bitmap leaves the view
			// unchanged.
			if (result.imageView.getTag() != null
					&& result.imageView.getTag().equals(result.tag)) {
				imageView.setImageBitmap(result.bitmap);
			} else {
				ColorDrawable cd = new ColorDrawable(0xff000000);
				imageView.setImageDrawable(cd);
			}
		}
	}

	public static class ViewHolder {
		Bitmap bitmap = null;
		ImageView imageView;
		String tag = "";
	}
	
}
