/*
 * Image asset that decodes its file path through BitmapUtils with 1280 and 720 as bounds and
 * caches the bitmap. It forwards view parameters and frames to the codec engine taken from
 * ContextHolder at construction, if one was registered.
 */
package com.cyvetec.mediasdk.template;

import android.graphics.Bitmap;
import android.net.Uri;

import com.cyvetec.mediasdk.camera.MediaCodecEngine;
import com.cyvetec.mediasdk.psd.ViewParam;
import com.cyvetec.mediasdk.util.ContextHolder;

/***
 * 图片素材，包含相关属性 和操作
 */
public class ImageAsset extends Asset {
	private MediaCodecEngine mediaCodecEngine = null;
	private Bitmap bitmap = null;

	public ImageAsset() {
		setAssetType(AssetType.IMAGE);
		mediaCodecEngine = ContextHolder.getInstance().getCodecEngine();
	}

	/**
	 * 设置viewParam，动画
	 */
	public void applyViewParam(ViewParam param) {
		if (mediaCodecEngine != null)
			mediaCodecEngine.applyViewParam(param, 1);
	}

	/**
	 * 播放一帧
	 */
	public int drawABitmap(Bitmap mBitmap) {

		if (mBitmap != null && !mBitmap.isRecycled()) {
			if (mediaCodecEngine != null)
				mediaCodecEngine.drawABitmap(mBitmap);

		}
		int frames = 40; // 此处设定为40
		return frames;

	}

	/**
	 * 获取image，首次时解码壓縮
	 */

	public Bitmap getImage() {
		// Decodes again when the cached bitmap was recycled, so callers may recycle it and still
		// call here.
		if (bitmap == null || bitmap.isRecycled()) {

			bitmap = BitmapUtils.decodeSampledBitmapFromFd(
					getUri().getPath(), 1280, 720);
		}
		return bitmap;
	}

	public Uri getImageUri() {
		return getUri();
	}

	/**
	 * 设置uri的同时，重新解码Bitmap
	 */

	public void setImageUri(Uri uri) {
		setUri(uri);

		// Decoding happens at once here, while getImage decodes lazily, so the cache matches the
		// new uri.
		bitmap = BitmapUtils.decodeSampledBitmapFromFd(
				getUri().getPath(), 1280, 720);
	}

}
