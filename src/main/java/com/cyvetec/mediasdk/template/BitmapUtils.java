/*
 * Loads bitmaps scaled toward a requested size while keeping memory low. Each loader first reads
 * only the image bounds, then picks a power-of-two inSampleSize for a cheap subsampled decode. It
 * then resizes the result to exact dimensions through createScaleBitmap, which recycles the
 * intermediate bitmap.
 */
package com.cyvetec.mediasdk.template;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片加载（缩放）类
 */
public class BitmapUtils {

    /**
     * 图片合适的大小
     *
     * @param options
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Doubles while both halved dimensions still exceed the request, so the decoded image
            // stays larger than requested. Example: 4000x3000 for 1000x750 gives 2, since 2000/2
            // is not above 1000.
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }


    /**
     * 将图片缩放到指定大小，缩放产生新图时回收原图
     *
     * @param bitmap
     * @param width
     * @param height
     * @return
     */
    private static Bitmap createScaleBitmap(Bitmap bitmap, int width, int height) {
        Bitmap oBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        // createScaledBitmap can return the input itself when no resize is needed; recycling it
        // then would invalidate the returned bitmap.
        if (bitmap != oBitmap) {
            bitmap.recycle();
        }
        return oBitmap;
    }

    /**
     * 解析图片文件
     *
     * @param pathName
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static Bitmap decodeSampledBitmapFromFd(String pathName, int reqWidth, int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        int w = options.outWidth * options.outHeight;
        int r = reqWidth * reqHeight;
        // Images with no more pixels than reqWidth*reqHeight are decoded at full size with no
        // scaling.
        if (w <= r) {
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(pathName, options);
        } else {
            // Both sides shrink by the square root of the area ratio, which keeps the aspect
            // ratio. Example: 4000x3000 against 1000x1000 gives v ≈ 3.46 and a 1154x866 target,
            // decoded with inSampleSize 2 at 2000x1500 and then resized.
            double v = Math.sqrt((double) w / r);
            int param1 = (int) (options.outWidth / v);
            int param2 = (int) (options.outHeight / v);
            // Width is rounded up to an even value.
            if (param1 % 2 > 0) {
                param1++;
            }

            options.inSampleSize = calculateInSampleSize(options, param1, param2);
            options.inJustDecodeBounds = false;
            Bitmap oBitmap = BitmapFactory.decodeFile(pathName, options);
            Bitmap bitmap = createScaleBitmap(oBitmap, param1, param2);
            return bitmap;
        }

    }


    /**
     * 解析资源文件
     *
     * @param res
     * @param resId
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;

        Bitmap oBitmap = BitmapFactory.decodeResource(res, resId, options);
        // Unlike the file loader, the result is stretched to exactly reqWidth by reqHeight,
        // whatever the source aspect ratio.
        Bitmap bitmap = createScaleBitmap(oBitmap, reqWidth, reqHeight);
        return bitmap;
    }

}
