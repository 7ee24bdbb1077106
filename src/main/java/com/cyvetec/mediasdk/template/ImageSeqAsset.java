/*
 * Image-sequence asset: setting the uri list records its size and starts a background thread that
 * decodes each image in order into a fresh synchronized list. Frames are read by index and come
 * back null while not yet decoded, so playback can start before loading ends.
 */
package com.cyvetec.mediasdk.template;

import android.graphics.Bitmap;
import android.net.Uri;

import com.cyvetec.mediasdk.camera.MediaCodecEngine;
import com.cyvetec.mediasdk.util.ContextHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/***
 * 序列图片素材，包含相关属性 和操作
 */
public class ImageSeqAsset extends Asset {
	private MediaCodecEngine mediaCodecEngine = null;
	private List<Uri> imageUriList;
	private volatile List<Bitmap> imageList = null;
	private int attachSize = 0;

	public ImageSeqAsset() {
		setAssetType(AssetType.IMAGESEQ);
		mediaCodecEngine = ContextHolder.getInstance().getCodecEngine();
	}

	/**
	 * 在后台线程中解码全部图片，同时更新imagelist
	 */
	private void loadImage() {
		final List<Uri> uris = imageUriList;
		if (uris == null || uris.size() == 0) {
			return;
		}
		final List<Bitmap> list = Collections.synchronizedList(new ArrayList<Bitmap>(uris.size()));
		// The new list is published before any decode. A later reload swaps in another list while
		// the earlier thread keeps filling its own.
		imageList = list;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// This runs on its own thread, so getImage can see a partial list until decoding
				// ends.
				for (Uri uri : uris) {
					Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromFd(
							uri.getPath(), 1280, 720);
					list.add(bitmap);
				}
			}
		}).start();
	}

	/**
	 * 播放一帧
	 */
	public void drawABitmap(Bitmap mBitmap) {
		if (mBitmap != null)
			mediaCodecEngine.drawABitmap(mBitmap);
	}

	public int getAttachSize() {
		return attachSize;
	}

	public Bitmap getImage(int index) {
		// The volatile field is read once, so the size check and get use the same list; e.g. with
		// 3 of 10 images decoded, index 5 returns null.
		List<Bitmap> list = imageList;
		return (list != null && index < list.size()) ? list
				.get(index) : null;
	}

	public List<Uri> getImageUriList() {
		return imageUriList;
	}

	/**
	 * 设置uri的同时，重新加载Bitmaplist
	 */

	public void setImageUriList(List<Uri> imageUri) {
		this.imageUriList = imageUri;
		attachSize = imageUriList == null ? 0 : imageUriList.size();
		loadImage();
	}


}
