package com.cyvetec.mediasdk.template;

import android.graphics.Bitmap;
import android.net.Uri;

import com.cyvetec.mediasdk.camera.MediaCodecEngine;
import com.cyvetec.mediasdk.util.ContextHolder;

import java.util.ArrayList;
import java.util.List;

/***
 * 序列图片素材，包含相关属性 和操作
 */
public class ImageSeqAsset extends Asset {
	private MediaCodecEngine mediaCodecEngine = null;
	private List<Uri> imageUriList;
	private List<Bitmap> imageList = null;
	private int attachSize = 0;

	public ImageSeqAsset() {
		setAssetType(AssetType.IMAGESEQ);
		mediaCodecEngine = ContextHolder.getInstance().getCodecEngine();
	}

	/**
	 * 在后台线程中解码全部图片，同时更新imagelist
	 */
	private void loadImage() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// This runs on its own thread, so getImage can see a partial list or null until
				// decoding ends.
				if (imageUriList != null && imageUriList.size() > 0) {
					// Each new call builds a new list, so a list from an earlier load is dropped.
					imageList = new ArrayList<Bitmap>(imageUriList.size());
					for (Uri uri : imageUriList) {
						Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromFd(
								uri.getPath(), 1280, 720);
						imageList.add(bitmap);
					}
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
		// An index past the decoded part gives null rather than an exception; callers have to
		// handle null frames while loading runs.
		return (imageList != null && index < imageList.size()) ? imageList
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
		// attachSize comes from the uri count at once, not from decoded bitmaps, so it can be
		// larger than what getImage can return yet.
		attachSize = imageUriList == null ? 0 : imageUriList.size();
		loadImage();
	}


}
