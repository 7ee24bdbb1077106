/*
 * Exercises BitmapCache's memory and disk levels and FontCache's lookups through their static and
 * singleton entry points, on the storage the test application mounts.
 */
package com.fennomex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CachesTest {

    @Test
    public void aCachedBitmapOutlivesTheMemoryCacheOnDisk() {
        // The duration is appended to the path, giving a key that ends in ".mp44000".
        String key = "/sdcard/x-pro/XPro-Video/clip.mp4" + 4000;
        Bitmap frame = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        BitmapCache.cacheBitmap(key, frame);
        // A freshly cached bitmap comes back from memory as the same object.
        assertSame(frame, BitmapCache.loadBitmap(key, 0));

        // Low memory drops the memory copy; the JPEG under Cache/network_cache stays.
        RuntimeEnvironment.getApplication().onLowMemory();
        assertNull(BitmapCache.getMemoryBitmap(key));
        File onDisk = BitmapCache.getCacheFile(key);
        assertTrue(onDisk.getParent().endsWith("Cache/network_cache"));
        // The disk file name keeps the key's tail, ".mp44000".
        assertTrue(onDisk.getName().endsWith(".mp44000"));
        Bitmap reloaded = BitmapCache.loadBitmap(key, 0);
        assertNotNull(reloaded);
        // The reloaded bitmap is decoded from disk, so it is a new object.
        assertNotSame(frame, reloaded);
        // Bitmaps larger than 1080 x 480 bytes go to disk only.
        Bitmap big = Bitmap.createBitmap(1080, 480, Bitmap.Config.ARGB_8888);
        // At 4 bytes a pixel this bitmap takes 2,073,600 bytes, four times 1080 x 480 = 518,400.
        BitmapCache.cacheBitmap("big", big);
        assertNull(BitmapCache.getMemoryBitmap("big"));
        assertTrue(BitmapCache.getCacheFile("big").exists());
    }

    @Test
    public void typefacesComeFromTheBundledFontsOrTheDefault() {
        Context context = RuntimeEnvironment.getApplication();
        FontCache fonts = FontCache.getInstance(context.getAssets());
        Typeface bundled = fonts.getTypeface("fonts/DejaVuSerif.ttf");
        assertNotNull(bundled);
        // A second lookup returns the same instance.
        assertSame(bundled, fonts.getTypeface("fonts/DejaVuSerif.ttf"));
        assertEquals(Typeface.DEFAULT, fonts.getTypeface("Default"));
        // Both "Default" and a path ending in "null" give Typeface.DEFAULT.
        assertEquals(Typeface.DEFAULT, fonts.getTypeface("fonts/null"));
    }
}
