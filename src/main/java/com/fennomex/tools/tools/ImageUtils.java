package com.fennomex.tools.tools;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.view.View;

import com.fennomex.common.StorageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	/**
	 * Returns 0 on success and -1 for null bitmap, empty path, or any write failure.
	 */
	public static int saveBitmap(Bitmap bitmap, Bitmap.CompressFormat fmt,
			int quality, String filePath) {
		if (null == bitmap || null == filePath || filePath.length() == 0) {
			return -1;
		}
		FileOutputStream output = null;
		try {
			output = new FileOutputStream(filePath);
			bitmap.compress(fmt, quality, output);
			output.flush();
			// close the stream
			output.close();
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	public static int saveAsJpeg(Bitmap bitmap, String filePath) {
		return saveBitmap(bitmap, Bitmap.CompressFormat.JPEG, 100, filePath);
	}

	public static int savePng(Bitmap bitmap, String filePath) {
		return saveBitmap(bitmap, Bitmap.CompressFormat.PNG, 100, filePath);
	}

	/**
	 * Get the bitmap of the specified color and size
	 * 
	 * @param color
	 *            bitmap color
	 * @param wid
	 *            bitmap wid
	 * @param hei
	 *            bitmap hei
	 * @return bitmap of the specified color and size
	 */
	public static Bitmap createSolidBitmap(final int color, final int wid,
			final int hei) {
		final Bitmap bmp = Bitmap.createBitmap(wid, hei,
				Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bmp);
		final Paint paint = new Paint();
		paint.setColor(color);
		canvas.drawRect(0, 0, wid, hei, paint);
		return bmp;
	}

	/*
	 * Allocates a blank bitmap of the specified width and height,
	 * at least 1x1.
	 * 
	 * @param width the width of the bitmap
	 * @param height the height of the bitmap
	 * @param conf the bitmap config
	 * @return Bitmap a blank bitmap
	 */
	public static Bitmap createBlankBitmap(final int width, final int height,
			final Bitmap.Config conf) {
		return Bitmap.createBitmap(width > 0 ? width : 1,
				height > 0 ? height : 1, conf);
	}

	/*
	 * Safely decodes a resource to a bitmap.
	 */
	public static Bitmap decodeResource(final Resources res, final int resId) {
		Bitmap b = null;
		try {
			b = BitmapFactory.decodeResource(res, resId);
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
		return b;
	}

	/*
	 * Creates a rounded corner image if png with transparent background.
	 * 
	 * @param bmp The PNG bitmap
	 * @param px radius of the rounded corner
	 * @return the rounded bitmap, or null if it fails to create it
	 */
	public static Bitmap toRoundedCorners(final Bitmap bmp, final float px) {
		Bitmap output = null;
		try {
			output = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(),
					Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(output);
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
			final RectF rectF = new RectF(rect);
			final float roundPx = px;
			paint.setAntiAlias(true);
			// Clears to fully transparent so pixels outside the rounded rect stay transparent
			// after SRC_IN.
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(0xff424242);
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
			// SRC_IN keeps the source bitmap only where the rounded rect was drawn, so its color
			// does not matter, only its alpha.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bmp, rect, rect, paint);
		} catch (final Exception ex) {
			output = null;
		}

		return output;
	}

	/*
	 * Scales a bitmap to the given width, keeping its aspect ratio.
	 * 
	 * @param bmp the bitmap to be scaled
	 * @param width requested width of the bitmap
	 * @return the scaled bitmap, or null if it fails
	 */
	public static Bitmap scaleToWidth(final Bitmap bmp, final int width) {
		Bitmap rtv = null;
		try {
			if (bmp != null) {
				// Integer math multiplies first to keep precision: 100 wide from 400x300 gives
				// 100*300/400 = 75. A zero width bitmap throws and yields null.
				final int scaledH = width * bmp.getHeight() / bmp.getWidth();
				rtv = Bitmap.createScaledBitmap(bmp, width, scaledH, true);
			}
		} catch (final Exception ex) {
		}

		return rtv;
	}

	/*
	 * Crop bitmap to aspect ratio with center of the bitmap in the center
	 * 
	 * @param bmp the bitmap to be cropped
	 * @param destWidth requested width of the bitmap
	 * @param destHeight requested height of the bitmap
	 */
	public static Bitmap centerCrop(Bitmap bmp, final int destWidth,
			final int destHeight) {
		// Non-positive targets return the input unchanged, even if it is null.
		if ((destWidth < 0) || (destWidth == 0) || (destHeight < 0)
				|| (destHeight == 0)) {
			return bmp;
		}

		if (bmp == null) {
			return null;
		}

		final Matrix matrix = new Matrix();
		final int w = bmp.getWidth();
		final int h = bmp.getHeight();

		// Cross-multiplied ratio test: the target is wider than the source, so full width is kept
		// and a centered band of height y is cut. For 400x400 to 200x100, y = 100*400/200 = 200,
		// offset (400-200)/2 = 100.
		if (destWidth * h > destHeight * w) {
			final int y = destHeight * w / destWidth;
			float ws = ((float) destWidth) / w;
			float hs = ((float) destHeight) / y;
			matrix.postScale(ws, hs);
			bmp = Bitmap.createBitmap(bmp, 0, (h - y) / 2, w, y, matrix, true);
		} else if (destWidth * h <= destHeight * w) {
			// Target narrower or equal: full height kept and a centered column of width x cut,
			// then scaled to the target.
			final int x = h * destWidth / destHeight;
			float ws = ((float) destWidth) / x;
			float hs = ((float) destHeight) / h;
			matrix.postScale(ws, hs);
			bmp = Bitmap.createBitmap(bmp, (w - x) / 2, 0, x, h, matrix, true);
		}
		return bmp;
	}

	/*
	 * Get the bitmap of a view
	 * 
	 * @param view the specified view
	 * 
	 * @return bitmap of the specified view
	 */
	public static Bitmap captureView(View view) {
		view.clearFocus();
		view.setPressed(false);
		// Drawing-cache settings are saved, forced for capture, then restored; a zero background
		// color ensures a cache rebuilt without a stale background.
		boolean willNotCache = view.willNotCacheDrawing();
		view.setWillNotCacheDrawing(false);
		int color = view.getDrawingCacheBackgroundColor();
		view.setDrawingCacheBackgroundColor(0);
		if (color != 0) {
			view.destroyDrawingCache();
		}
		view.buildDrawingCache();
		Bitmap cacheBitmap = view.getDrawingCache();
		if (cacheBitmap == null) {
			Log.e("Folder", "failed getViewBitmap(" + view + ")",
					new RuntimeException());
			return null;
		}
		// Copy is made before destroyDrawingCache, which would recycle the cache bitmap.
		Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
		view.destroyDrawingCache();
		view.setWillNotCacheDrawing(willNotCache);
		view.setDrawingCacheBackgroundColor(color);
		return bitmap;
	}

	public static Bitmap decodeFile(String fileName) {
		Bitmap b = null;
		try {
			b = BitmapFactory.decodeFile(fileName);
		} catch (final Exception ex) {
			ex.printStackTrace();
		}

		return b;
	}

	/*
	 * 图片宽高减小方式创建 位图对象
	 */
	public static Bitmap decodeSampledByMaxSize(String fn, float spec_w,
			float spec_h) {
		final BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		float img_w = 0, img_h = 0;
		int scale = 0;
		BitmapFactory.decodeFile(fn, opts);
		opts.inJustDecodeBounds = false;

		img_w = opts.outWidth;
		img_h = opts.outHeight;

		// Only the longer side is compared; a square image is compared by width. inSampleSize is a
		// power-of-two hint, so 3 may decode as 2.
		if ((img_w >= img_h) && (img_w > spec_w)) {
			scale = (int) (opts.outWidth / spec_w);
		} else if ((img_w < img_h) && (img_h > spec_h)) {
			scale = (int) (opts.outHeight / spec_h);
		} else {
			scale = 1;
		}

		// scale 不能为0
		opts.inSampleSize = scale > 0 ? scale : 1;

		return BitmapFactory.decodeFile(fn, opts);

	}

	/*
	 * 图片宽减小方式创建 位图对象
	 */
	public static Bitmap decodeSampledByWidth(String fn, int specWidth) {
		Bitmap b = null;
		try {
			final BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(fn, opts);
			// Rounding up keeps the decoded width at or below specWidth: 1000/300 = 3.33 gives 4.
			final double ratio = (1d * opts.outWidth) / specWidth;
			opts.inSampleSize = (int) Math.ceil(ratio);
			if (opts.inSampleSize == 0) {
				opts.inSampleSize = 1;
			}
			opts.inJustDecodeBounds = false;
			b = BitmapFactory.decodeFile(fn, opts);
		} catch (final Exception exp) {
			exp.printStackTrace();
		}
		return b;
	}

	/*
	 * 按照位图变换矩阵创建位图对象
	 */
	public static Bitmap decodeFitAspect(final String fn, final int maxWidth,
			final int maxHeight) {
		final BitmapFactory.Options opts = new BitmapFactory.Options();
		Bitmap b = BitmapFactory.decodeFile(fn, opts);
		if (b == null) {
			return null;
		}
		final float aspect = (1f * opts.outWidth) / opts.outHeight;
		int tagW, tagH;
		// Fits inside the box keeping aspect: a 2:1 image in 300x300 becomes 300x150. The image is
		// fully decoded first, so large files are read at full size.
		if ((1f * maxWidth / maxHeight) > aspect) {
			tagW = (int) (aspect * maxHeight);
			tagH = maxHeight;
		} else {
			tagW = maxWidth;
			tagH = (int) (maxWidth / aspect);
		}
		b = Bitmap.createScaledBitmap(b, tagW, tagH, true);
		return b;
	}

	/**
	 * 防止解析解码bitmap产生的oom
	 * 
	 * @param file
	 *            文件路径
	 * @param maxW
	 *            边界 宽
	 * @param maxH
	 *            边界 高
	 * @return
	 */
	public static Bitmap decodeSampledExact(String file, int maxW, int maxH) {
		Bitmap b = null;
		try {
			final BitmapFactory.Options opts = new BitmapFactory.Options();

			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file, opts);
			// Exact match on either side decodes at full size without rescaling.
			if (opts.outWidth == maxW || opts.outHeight == maxH) {
				b = BitmapFactory.decodeFile(file);
			} else {
				final double ratioW = (1d * opts.outWidth) / maxW;
				final double ratioH = (1d * opts.outHeight) / maxH;
				// The smaller ratio is used so the sampled image stays at least as large as the
				// box on both sides before the final stretch to exactly maxW x maxH, which ignores
				// aspect.
				final double ratio = ratioW < ratioH ? ratioW : ratioH;

				opts.inSampleSize = (int) Math.ceil(ratio);
				opts.inJustDecodeBounds = false;

				FileInputStream fis = new FileInputStream(new File(file));
				Bitmap temp;
				try {
					temp = BitmapFactory.decodeFileDescriptor(
							fis.getFD(), null, opts);
				} finally {
					fis.close();
				}
				if (temp != null) {
					b = Bitmap.createScaledBitmap(temp, maxW, maxH, true);
					if (b != temp) {
						temp.recycle();
						temp = null;
					}
				}
			}
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
		return b;
	}

	/*
	 * 以全尺寸方式解码
	 */
	public static Bitmap decodeFileFull(final String fileName) {
		Bitmap b = null;
		try {
			final BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			// The bounds pass returns null and only fills sizes; the second pass decodes at full
			// size.
			b = BitmapFactory.decodeFile(fileName, opts);

			opts.inJustDecodeBounds = false;
			b = BitmapFactory.decodeFile(fileName, opts);
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
		return b;
	}

	/*
	 * Compute the aspect ratio of a file path.
	 * 
	 * @param fn the file path
	 * 
	 * @return the aspect ratio of the image
	 */
	public static double getAspectRatio(final String fn) {
		try {
			final BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(fn, opts);
			// Returns NaN or infinity for an unreadable file, since outHeight stays 0 or -1 and no
			// exception is thrown.
			return 1d * opts.outWidth / opts.outHeight;
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 将bitmap保存到临时文件中，并以此来进行生成缩略图
	 *
	 * @param bitmap
	 * @param maxSize
	 * @return
	 * @throws IOException
	 */
	public static Bitmap resizeViaTempFile(Bitmap bitmap, float maxSize) throws IOException {
		// Random suffix avoids name clashes between calls; the temp file is not deleted
		// afterwards.
		String rootPath = StorageManager.getInstance().getThumbFolder() + File.separator + FormatUtils.currentDate("yyMMddhhssSS") + Math.random() + "temp-bitmap.jpg";
		File file = new File(rootPath);

		if (file.exists()) {
			file.delete();
		}
		file.createNewFile();
		// The output stream is closed before the decode below reads the file.
		FileOutputStream fos = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} finally {
			fos.close();
		}

        BitmapFactory.Options opts = new  BitmapFactory.Options();
        //只加载边界数据
        opts.inJustDecodeBounds = true;

        //指定Bitmap.Config.RGB_565 位图配置使位图占用空间减小 (1个像素32位变成16位) 4B->2B,  参考BitmapFactory.Options.inPreferredConfig进行更多了解
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeFile(rootPath, opts);
        //使用之前记得设置回 false 否则返回的 bitmap 为 null
        opts.inJustDecodeBounds = false;

        int scale = 0, w = 0, h = 0;
        w = opts.outWidth;
        h = opts.outHeight;

        // Height scaled by maxSize/width, e.g. maxSize 200 on a 800x400 image gives 100, so scale
        // = 800/100 = 8.
        float minside = maxSize * h / w;
        if( (w>=h) && (w>minside) ) {
            scale = (int) (opts.outWidth / minside);
        } else if( (w<h) && (h>maxSize) ) {
            scale = (int) (opts.outHeight / maxSize);
        } else {
            scale = 1;
        }

        //scale 小于0时需设置为1,否则返回的可能是空的bitmap
        opts.inSampleSize = scale > 0 ? scale : 1;

        return BitmapFactory.decodeFile(rootPath, opts);
	}

    /**
     * @param videoFile
     *            视频文件路径
     * @param second
     *            截取的时间点（秒）
     */
    public static Bitmap extractVideoFrame(String videoFile, int second) {
        Bitmap bitmap = null;
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(videoFile);
        String timeString = media
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        if (timeString == null) {
            return null;
        }

        // Duration metadata is in milliseconds; converted to whole seconds, so a 1999 ms video
        // allows second 0 or 1.
        int videoDuration = Integer.valueOf(timeString) / 1000;// 视频长度
        // Early returns here skip release() of the retriever.
        if (second < 0 || second > videoDuration) {
            return null;
        }


        // Time is in microseconds; the nearest sync frame may differ from the exact second.
        bitmap = media.getFrameAtTime(second * 1000L * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        try {
            media.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return  bitmap;
    }
}
