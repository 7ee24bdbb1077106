/*
 * Loads a bitmap for an ImageView through doInBackground. It tries the disk cache first, then
 * takes a video frame or decodes a sampled image, and caches anything it decodes. Apart from a
 * null url, each result passes through centerCrop to width by height and then toRoundedCorners.
 */
package com.fennomex.ui2_0.adapter.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.fennomex.common.BitmapCache;
import com.fennomex.common.StorageManager;
import com.fennomex.tools.tools.AsyncLoaderImageView;
import com.fennomex.tools.tools.ImageUtils;
import com.fennomex.tools.tools.VideoUtils;

public class ImageLoadTask extends AsyncLoaderImageView.ImageLoadTask {
	private int width = -1;
	private int height = -1;
	private int cacheTag = 0;
	private float cornerRadius;

	public ImageLoadTask(ImageView imageView, int width, int height, int tag, float cornerRadius) {
		super(imageView);
		this.width = width;
		this.height = height;
		this.cacheTag = tag;
		// The stored radius is twice the value passed in, e.g. 8 becomes 16.
		this.cornerRadius = cornerRadius * 2;
	}

	protected Bitmap loadBitmap(String... params) {
		String url = params[0];
		if (url == null) {
			return null;
		}
		// The cache key is the url with cacheTag appended, so one url keeps a separate entry per
		// tag.
		Bitmap backBitmap = BitmapCache.loadDiskBitmap(url + cacheTag, width);
		if (backBitmap != null) {
			return ImageUtils.toRoundedCorners(ImageUtils.centerCrop(backBitmap, width, height), cornerRadius);
		}
		if (StorageManager.getInstance().hasAsset(url)) {

			// Urls that StorageManager reports as assets are read through VideoUtils. A width or
			// height of zero or less takes the frame without a target size.
			if (width <= 0 || height <= 0) {
				backBitmap = VideoUtils.getFrameAtTime(url, cacheTag);
			} else {
				backBitmap = VideoUtils.getVideoThumbnail(url, width, cacheTag);
			}
		} else {
			// Without a target size, decoding is capped at 300 by 300.
			if (width <= 0 || height <= 0) {
				backBitmap = ImageUtils.decodeSampledByMaxSize(url, 300.0F, 300.0F);
			} else {
				backBitmap = ImageUtils.decodeSampledByMaxSize(url, (float) width, (float) height);
			}
		}
		if (backBitmap != null) {
			BitmapCache.cacheBitmap(url + cacheTag, backBitmap);
		}
		return ImageUtils.toRoundedCorners(ImageUtils.centerCrop(backBitmap, width, height), cornerRadius);
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		return loadBitmap(params);
	}
}
