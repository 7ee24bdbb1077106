/*
 * Robolectric tests of AsyncLoaderImageView. setAsyncImage takes a load task, a path or key, a
 * bitmap and an executor. It runs the task's background work on that executor and shows the result
 * once the main looper is idled. The tests cover photo, video-frame and drawable-resource tasks.
 * They also check that a result from an older request never replaces a newer one.
 */
package com.fennomex.tools.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.cyvetec.xpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class AsyncLoaderImageViewTest {

    private static Bitmap shown(AsyncLoaderImageView view) {
        // Idling the main looper first runs any posted delivery, so the drawable read is current.
        shadowOf(Looper.getMainLooper()).idle();
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void thumbnailsOfPhotosVideosAndDrawablesAreLoadedIntoTheView() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Runs each task on the calling thread, so the load is done before setAsyncImage returns.
        Executor direct = Runnable::run;
        AsyncLoaderImageView view = new AsyncLoaderImageView(context);

        File photo = new File(context.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The 400 by 300 photo must come out at exactly 120 by 90.
        view.setAsyncImage(new AsyncLoaderImageView.LocalImageLoadTask(view, 120, 90), photo.getPath(), null, direct);
        Bitmap thumb = shown(view);
        assertEquals(120, thumb.getWidth());
        assertEquals(90, thumb.getHeight());

        // A video shows the frame at the asked time, scaled to the view's width.
        String video = new File(context.getCacheDir(), "clip.mp4").getPath();
        // The frame is registered at 1500 ms given in microseconds, matching the 1500 ms passed to
        // VideoThumbnailTask.
        ShadowMediaMetadataRetriever.addFrame(video, 1500 * 1000L, Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888));
        view.setAsyncImage(new VideoThumbnailTask(view, 160, 160, 1500), video, null, direct);
        thumb = shown(view);
        assertEquals(160, thumb.getWidth());
        // 320 by 180 scaled to width 160 keeps its ratio: 160 * 180 / 320 = 90, although 160 was
        // also given as the height.
        assertEquals(90, thumb.getHeight());

        // The drawable's resource id goes in as a decimal string where a path would be.
        view.setAsyncImage(new ResourceBitmapTask(view, context), String.valueOf(R.drawable.plus_bg), null, direct);
        assertNotNull(shown(view));
    }

    @Test
    public void onlyTheLatestRequestReachesTheView() {
        Context context = RuntimeEnvironment.getApplication();
        // pending::add queues each task instead of running it, so the test decides the order in
        // which loads finish.
        List<Runnable> pending = new ArrayList<>();
        AsyncLoaderImageView view = new AsyncLoaderImageView(context);
        Bitmap first = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        Bitmap second = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        view.setAsyncImage(new FixedTask(view, first), "a", null, pending::add);
        view.setAsyncImage(new FixedTask(view, second), "b", null, pending::add);
        // The first load finishes last, after the view asked for another image.
        pending.get(1).run();
        // Running the older request last checks that its result is dropped, since the view has
        // since asked for "b".
        pending.get(0).run();
        assertSame(second, shown(view));

        Bitmap placeholder = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
        view.setAsyncImage(new AsyncLoaderImageView.LocalImageLoadTask(view, 10, 10), null, placeholder, Runnable::run);
        // With a null path nothing is shown: neither the bitmap passed in nor the earlier "second"
        // remains.
        assertNull(shown(view));
    }

    /**
     * Returns a fixed bitmap and ignores its params, so a result can be controlled without any
     * file.
     */
    private static class FixedTask extends AsyncLoaderImageView.ImageLoadTask {
        private final Bitmap bitmap;

        FixedTask(AsyncLoaderImageView view, Bitmap bitmap) {
            super(view);
            this.bitmap = bitmap;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return bitmap;
        }
    }
}
