/*
 * Two-level bitmap cache keyed by path: an in-memory LRU and JPEG files in the network cache
 * directory. loadBitmap checks memory first and falls back to disk, while cacheBitmap writes to
 * both. cacheDir is read from StorageManager when the class loads, so storage must be initialized
 * before first use.
 */
package com.fennomex.common;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.fennomex.tools.tools.FormatUtils;
import com.fennomex.tools.tools.ImageUtils;
import com.fennomex.tools.tools.UrlUtils;

import java.io.File;

@SuppressLint("NewApi")
public class BitmapCache {
    /**
     * Capacity is counted in bytes because sizeOf returns getByteCount; with a 256 MB heap limit
     * the cache holds up to 32 MB.
     */
    private static LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        protected int sizeOf(String key, Bitmap value) {
            return bitmapSize(key, value);
        }

        private int bitmapSize(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private static String cacheDir = StorageManager.getInstance().getNetworkCachePath();

    public static Bitmap loadBitmap(String path, int maxWidth) {
        if (path == null) {
            return null;
        }
        // fisrt, try to find in memory for fast process.
        Bitmap bm = getMemoryBitmap(path);
        if (bm != null) {
            // A memory hit with a different width is scaled keeping aspect ratio, e.g. 400x300
            // with maxWidth 200 gives 200x150; the scaled copy is not stored back.
            if (maxWidth > 0 && bm.getWidth() != maxWidth) {
                bm = Bitmap.createScaledBitmap(bm, maxWidth, maxWidth * bm.getHeight() / bm.getWidth(), true);
            }
            return bm;
        }
        // then, try to find bitmap by path in cache file dir
        bm = loadDiskBitmap(path, maxWidth);
        return bm;
    }

    public static File getCacheFile(String path) {
        if (path == null) {
            return null;
        }
        String suffix = FormatUtils.extension(path, true);
        // The file name is the encoded path followed by the extension FormatUtils returns for it;
        // the folder is created on demand.
        String key = UrlUtils.encode(path) + suffix;
        File folder = new File(cacheDir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(cacheDir, key);
    }

    public static void clearMemory() {
        memoryCache.evictAll();
    }

    public static void cacheBitmap(String path, Bitmap bm) {
        if (path == null || bm == null) {
            return;
        }
        putMemoryBitmap(path, bm);
        writeDiskBitmap(path, bm);
    }

    public static Bitmap getMemoryBitmap(String path) {
        if (path == null) {
            return null;
        }
        return memoryCache.get(path);
    }

    public static Bitmap loadDiskBitmap(String path, int maxWidth) {
        Bitmap bm = null;
        if (path != null) {
            File file = getCacheFile(path);
            if (file.exists()) {
                // With maxWidth above zero the file is decoded through the sampled-by-width
                // helper, otherwise at full size; a missing file yields null.
                bm = maxWidth > 0 ? ImageUtils.decodeSampledByWidth(file.getAbsolutePath(), maxWidth) : ImageUtils.decodeFile(file.getAbsolutePath());
            }
        }
        return bm;
    }

    public static void putMemoryBitmap(String path, Bitmap bm) {
        // 只把不超过1080*480字节的图片放进内存缓存
        if (path == null || bm == null || getMemoryBitmap(path) != null || bm.getByteCount() > 1080 * 480) {
            return;
        }
        memoryCache.put(path, bm);
    }

    public static void writeDiskBitmap(String path, Bitmap bm) {
        if (path == null || bm == null) {
            return;
        }
        File file = getCacheFile(path);
        // An existing file is never overwritten, so a newer bitmap for the same path does not
        // reach disk.
        if (!file.exists()) {
            ImageUtils.saveAsJpeg(bm, file.getAbsolutePath());
        }
    }
}
