/*
 * Extracts evenly spaced frames from one video file as drawables on the AsyncTask background
 * thread, then delivers them to a clip's seek bar and any listener. loadDrawables reads the path
 * and frame count from its arguments, extractFrames samples the begin-to-end span through the
 * bitmap cache, and toDrawables wraps the bitmaps. A shared cancelled flag, set by cancel, is
 * checked before and during extraction, during wrapping and before delivery, so a cancelled task
 * returns null or drops its result.
 */
package com.fennomex.View.preview;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;

import com.fennomex.View.ImageListSeekBar;
import com.fennomex.adapter.VideoClipAdapter.ClipViewHolder;
import com.fennomex.adapter.loader.DrawableTask;
import com.fennomex.common.BitmapCache;
import com.fennomex.tools.tools.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VideoFrameTask extends DrawableTask {
    private ClipViewHolder target = null;
    private ImageListSeekBar seekBar = null;
    private boolean cancelled;
    /**
     * Edge in pixels passed to resizeViaTempFile for each newly decoded frame.
     */
    private int thumbSize = 200;
    // Part of the file to sample, as fractions of its duration.
    private double begin = 0;
    private double end = 1;

    public VideoFrameTask() {
    }

    public VideoFrameTask(double begin, double end) {
        this.begin = begin;
        this.end = end;
    }

    public VideoFrameTask(ClipViewHolder clipViewHolder, int thumbSize) {
        this.target = clipViewHolder;
        this.thumbSize = thumbSize;
    }

    private Drawable toDrawable(Bitmap bitmap) {
        if (bitmap == null) return null;
        return new BitmapDrawable(bitmap);
    }

    /**
     * Returns at most num + 1 bitmaps, one per sample point including both ends; frames the
     * retriever cannot decode are skipped, so the list can be shorter. Returns null for zero
     * frames, cancellation, an unreadable source or a missing duration, and an empty list when the
     * file does not exist.
     */
    private List<Bitmap> extractFrames(String filePath, int num) throws IOException {
        if (num == 0) return null;
        if (cancelled) return null;
        List<Bitmap> list = new ArrayList<>();
        if (new File(filePath).exists()) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(filePath);
            } catch (Exception e) {
                e.printStackTrace();
                retriever.release();
                return null;
            }
            String str_duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (str_duration == null) {
                retriever.release();
                return null;
            }
            String rotationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // Metadata duration is in milliseconds, and multiplying by 1000 gives the microseconds
            // getFrameAtTime takes. Example: 10000 ms with begin 0, end 1 and num 4 gives start 0,
            // duration 10,000,000 and step 2,500,000, so samples fall at 0, 2.5 s, 5 s, 7.5 s and
            // 10 s.
            long duration = (long) (Long.valueOf(str_duration) * 1000 * end);
            long start = (long) (Long.valueOf(str_duration) * 1000 * begin);
            long step = (duration - start) / num;
            for (int i = 0; i <= num; ++i) {
                if (cancelled) {
                    retriever.release();
                    return null;
                }
                long targetTime = start + i * step;
                // Rounds to the nearest multiple of 500 microseconds, which also makes nearby
                // sample times produce the same cache key. For example, 1,234,760 has remainder
                // 260 and becomes 1,235,000, while 1,234,600 becomes 1,234,500.
                double roundDuration = targetTime % 500;
                if (roundDuration >= 250) {
                    targetTime = (long) (targetTime - roundDuration + 500);
                } else {
                    targetTime = (long) (targetTime - roundDuration);
                }
                if (targetTime > duration) {
                    targetTime = duration;
                }
                // Looks in the memory cache, then the disk cache, then does a real decode; only a
                // freshly decoded frame is rotated, resized and written back to the cache.
                String key = filePath + targetTime + "temp-preview.png";
                Bitmap bitmap = BitmapCache.getMemoryBitmap(key);
                if (bitmap == null) {
                    bitmap = BitmapCache.loadDiskBitmap(key, -1);
                    if (bitmap == null) {
                        bitmap = retriever.getFrameAtTime(targetTime, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        if (bitmap == null) {
                            continue;
                        }
                        //90或270表示方向不对
                        if (rotationStr != null && (rotationStr.equals("90") || rotationStr.equals("270"))) {
                            //swap width and height
                            bitmap = ImageUtils.centerCrop(bitmap, bitmap.getHeight(), bitmap.getWidth());
                        }
                        bitmap = ImageUtils.resizeViaTempFile(bitmap, thumbSize);
                        BitmapCache.cacheBitmap(key, bitmap);
                    }
                }
                list.add(bitmap);
            }
            retriever.release();
        }
        return list;
    }


    private List<Drawable> toDrawables(List<Bitmap> bitmaps) {
        // Null and empty input both yield null, so callers see null rather than an empty list.
        if (bitmaps == null || bitmaps.size() < 1) return null;
        List<Drawable> list = new ArrayList<>();
        for (Bitmap bitmap : bitmaps) {
            if (cancelled) return null;
            Drawable drawable = toDrawable(bitmap);
            if (drawable != null) {
                list.add(drawable);
            }
        }
        return list;
    }

    @Override
    protected List<Drawable> loadDrawables(String... args) {
        //第一个参数是文件路径，第二个是总帧数
        List<Drawable> list = null;
        if (cancelled) return null;
        long t = System.currentTimeMillis();
        String filePath = args[0];
        // The second argument must be a decimal frame count; Integer.valueOf throws on anything
        // else.
        int numFrame = Integer.valueOf(args[1]);
        if (filePath != null) {
            List<Bitmap> bitmaps = null;
            try {
                bitmaps = extractFrames(filePath, numFrame);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bitmaps != null) {
                System.out.println("usertime=" + (System.currentTimeMillis() - t));
                list = toDrawables(bitmaps);
            }
        }
        return list;
    }

    @Override
    public void cancel() {
        // Only sets the flag; a frame already being decoded by the retriever completes before the
        // next check sees it.
        cancelled = true;
    }

    protected void applyDrawables(List<Drawable> drawables) {
        if (cancelled) return;
        if (target != null) {
            target.seekBar.setImageList(drawables);
            // Marks the holder as filled once its seek bar has the images.
            target.bound = true;
        }
        if (seekBar != null) {
            seekBar.setImageList(drawables);
        }
        if (listener != null) {
            listener.onDrawablesLoaded(drawables);
        }
        super.onPostExecute(drawables);
    }

    public boolean isActive() {
        return !cancelled;
    }

    @Override
    protected void onPostExecute(List<Drawable> drawables) {
        applyDrawables(drawables);
    }
}
