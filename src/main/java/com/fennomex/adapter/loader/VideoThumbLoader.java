/*
 * Builds thumbnail strips for a list of clips on a worker thread and posts them to the seek bar.
 * start interrupts any running worker and launches a new one, which runs buildThumbNodes: each
 * clip gets a frame count proportional to its share of the total length, video clips are sampled
 * through the bitmap cache, image clips repeat one decoded picture, and each node records its
 * fraction range on the strip. The finished list goes to the Handler, which sets it on the seek
 * bar and passes it to the listener on the Handler's thread. Interruption, from cancel or a new
 * start, is checked between steps and suppresses delivery.
 */
package com.fennomex.adapter.loader;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;

import com.fennomex.View.VideoListThumbSeekBar;
import com.fennomex.adapter.node.ClipThumbs;
import com.fennomex.adapter.node.VideoClipItemNode;
import com.fennomex.common.BitmapCache;
import com.fennomex.tools.tools.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VideoThumbLoader {
    private VideoListThumbSeekBar seekBar;

    private List<VideoClipItemNode> clips = null;
    private int totalFrames = 0;

    private Thread worker = null;

    //用于从后台通知界面更新
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    seekBar.setThumbList((List<ClipThumbs>)msg.obj);
                    if (listener != null) {
                        listener.onThumbsReady((List<ClipThumbs>)msg.obj);
                    }
                    break;
            }
        }
    };

    public interface ThumbListener {
        void onThumbsReady(List<ClipThumbs> seekThumbNodeList);
    }

    private ThumbListener listener = null;

    public VideoThumbLoader(VideoListThumbSeekBar seekBar, List<VideoClipItemNode> clips, int totalFrames) {
        this.seekBar = seekBar;
        this.clips = clips;
        this.totalFrames = totalFrames;
    }

    private Drawable toDrawable(Bitmap bitmap) {
        if (bitmap == null) return null;
        return new BitmapDrawable(bitmap);
    }

    private Drawable decodeDrawable(String path) {
        Bitmap bitmap = BitmapCache.loadBitmap(path, 200);
        if (bitmap == null) {
            bitmap = ImageUtils.decodeSampledByMaxSize(path, 200f, 112f);
        }
        return new BitmapDrawable(bitmap);
    }

    private List<Bitmap> extractFrames(VideoClipItemNode clip, int numFrames) throws IOException {
        if (numFrames == 0) return null;
        if (Thread.currentThread().isInterrupted()) return null;
        List<Bitmap> list = new ArrayList<>();
        if (new File(clip.filePath).exists()) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(clip.filePath);
            } catch (Exception e) {
                e.printStackTrace();
                retriever.release();
                return null;
            }
            String rotationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // clip.duration is in milliseconds, and beginTime and endTime scale it as fractions.
            // Example: 8000 ms with begin 0.25 and end 0.75 gives 4,000,000 µs of clip starting at
            // 2,000,000; with 4 frames the step is 1,000,000, sampling 2 s through 6 s in five
            // frames.
            long duration = clip.duration * 1000L;
            //clip长度
            long clipDuration = (long)(duration * (clip.endTime - clip.beginTime));
            //clip起点
            long clipStartTime = (long) (duration * clip.beginTime);
            float step = (float)clipDuration / numFrames;
            // A zero-length clip yields null, so buildThumbNodes gives it no node.
            if (clipDuration == 0) {
                retriever.release();
                return null;
            }
            for (int i = 0; i <= numFrames; ++i) {
                if (Thread.currentThread().isInterrupted()) {
                    retriever.release();
                    return null;
                }
                long targetTime = clipStartTime + (long)(i * step);
                // Same 500-microsecond rounding as the single-file task, clamped so no sample
                // passes the file's full duration.
                double roundDuration = targetTime % 500;
                if (roundDuration >= 250) {
                    targetTime = (long) (targetTime - roundDuration + 500);
                } else {
                    targetTime = (long) (targetTime - roundDuration);
                }
                if (targetTime > duration) {
                    targetTime = duration;
                }
                String key = clip.filePath + targetTime + "temp-preview.png";
                Bitmap bitmap = BitmapCache.getMemoryBitmap(key);
                if (bitmap == null) {
                    bitmap = BitmapCache.loadDiskBitmap(key, -1);
                    if (bitmap == null) {
                        // Frames come from the memory cache, the disk cache or the retriever, in
                        // that order; undecodable frames are skipped, and new ones are rotated,
                        // resized to 200 and cached.
                        bitmap = retriever.getFrameAtTime(targetTime, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        if (bitmap == null) {
                            continue;
                        }
                        //90或270表示方向不对
                        if (rotationStr != null && (rotationStr.equals("90") || rotationStr.equals("270"))) {
                            //swap width and height
                            bitmap = ImageUtils.centerCrop(bitmap, bitmap.getHeight(), bitmap.getWidth());
                        }
                        bitmap = ImageUtils.resizeViaTempFile(bitmap, 200);
                        BitmapCache.cacheBitmap(key, bitmap);
                    }
                }
                list.add(bitmap);
            }
            retriever.release();
        }
        return list;
    }

    private List<ClipThumbs> buildThumbNodes(List<VideoClipItemNode> clips) throws IOException {
        List<ClipThumbs> nodeList = new ArrayList<ClipThumbs>();
        if (clips == null || clips.size() == 0) return null;

        //计算所有片段的总长度
        long totalDuration = 0;
        // Image clips count their full duration, video clips only the trimmed span; the long
        // compound assignment truncates each video share to a whole number.
        for (int i = 0; i < clips.size(); i++) {
            if (clips.get(i).nodeType == VideoClipItemNode.NODE_TYPE_IMAGE) {
                totalDuration += clips.get(i).duration;
            } else {
                totalDuration += (clips.get(i).endTime - clips.get(i).beginTime)
                        * clips.get(i).duration;
            }
        }
        for (int i = 0; i < clips.size(); i++) {
            if (Thread.currentThread().isInterrupted()) return null;
            VideoClipItemNode clip = clips.get(i);
            //片段占总时长的比例
            double clipDuration = ((double)(clip.endTime - clip.beginTime) * clip.duration) / totalDuration;
            double count = clipDuration * totalFrames;
            //四舍五入
            int numFrames = (int)count;
            // Rounds half down, since only a fraction above 0.5 adds a frame. Example: a share of
            // 0.13 with 20 total frames gives 2.6, so 3; a share of 0.02 gives 0.4, which is
            // forced to 1; a share of 0.004 gives 0.08, which stays 0, so a video clip gets no
            // frames and no node.
            if (count - numFrames > 0.5) numFrames++;
            if (count > 0.1 && count < 1) numFrames = 1;//有的小于1帧，也显示1帧
            if (clip.nodeType == VideoClipItemNode.NODE_TYPE_VIDEO) {
                List<Bitmap> bitmapList = extractFrames(clip, numFrames);
                if (bitmapList != null) {
                    List<Drawable> drawableList = toDrawables(bitmapList);
                    ClipThumbs seekThumbNode = new ClipThumbs();
                    seekThumbNode.thumbs = drawableList;
                    double startRadio = 0;
                    // Sums the trimmed spans of clips 0 through i. Example: spans of 2000, 3000
                    // and 5000 out of 10000 give clip 1 a cumulative 0.5, a rangeStart of 0.2 and
                    // a rangeEnd of 0.5. Skipped clips still count, so their range is left
                    // uncovered on the strip.
                    for (int j = 0; j < i + 1; j++) {
                        if (clips != null && clips.size() > j) {
                            // 累加从第一个片段到当前片段的时长
                            startRadio += ((double) (clips.get(j).endTime - clips.get(j).beginTime) * clips
                                    .get(j).duration);
                        }
                    }
                    // startRadio is the cumulative end of this clip; rangeStart subtracts its own
                    // share.
                    startRadio = (float) startRadio / totalDuration;
                    if (startRadio > 1.0f) {
                        startRadio = 1.0f;
                    }
                    seekThumbNode.rangeStart = (float)startRadio
                            - (float) (clip.endTime - clip.beginTime) * clip.duration / totalDuration;
                    seekThumbNode.rangeEnd = (float)startRadio;
                    nodeList.add(seekThumbNode);
                }
            } else if (clip.nodeType == VideoClipItemNode.NODE_TYPE_IMAGE) {
                Drawable drawable = decodeDrawable(clip.filePath);
                ClipThumbs seekThumbNode = new ClipThumbs();
                seekThumbNode.thumbs = new ArrayList<>();
                // Adds numFrames + 1 copies of the same drawable to match the numFrames + 1
                // samples a video clip gets; clips of any other node type get no node.
                for (int j = 0; j < numFrames + 1; j++) {
                    if (Thread.currentThread().isInterrupted()) return null;
                    seekThumbNode.thumbs.add(drawable);
                }
                double startRadio = 0;
                for (int j = 0; j < i + 1; j++) {
                    startRadio += ((double) (clips.get(j).endTime - clips.get(j).beginTime) * clips
                            .get(j).duration);
                }
                startRadio = (float) startRadio / totalDuration;
                if (startRadio > 1) {
                    startRadio = 1;
                }
                seekThumbNode.rangeStart = (float) startRadio - (float) (clip.endTime - clip.beginTime)
                        * clip.duration / totalDuration;
                seekThumbNode.rangeEnd = (float) startRadio;
                nodeList.add(seekThumbNode);
            }
        }
        return nodeList;
    }

    private List<Drawable> toDrawables(List<Bitmap> bitmaps) {
        if (bitmaps == null || bitmaps.size() < 1) return null;
        List<Drawable> list = new ArrayList<>();
        for (Bitmap bitmap : bitmaps) {
            // Returns null if interrupted midway, and the caller then stores null as the node's
            // thumbs.
            if (Thread.currentThread().isInterrupted()) return null;
            Drawable drawable = toDrawable(bitmap);
            if (drawable != null) {
                list.add(drawable);
            }
        }
        return list;
    }

    public void cancel() {
        if (worker != null && worker.isAlive()) {
            worker.interrupt();
        }
    }

    public void setListener(ThumbListener l) {
        this.listener = l;
    }

    public void start() {
        // Interrupting the old worker keeps it from posting, since its run checks isInterrupted
        // before sending; the old thread may still be running when the new one starts.
        if (worker != null && worker.isAlive()) {
            worker.interrupt();
        }
        worker = new Thread() {
            @Override
            public void run() {
                try {
                    List<ClipThumbs> list = buildThumbNodes(clips);
                    //经过上面多耗时操作，看看当前是不是被中断了
                    if (!isInterrupted()) {
                        Message.obtain(handler, 1, list).sendToTarget();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        worker.start();
    }

    public boolean isRunning() {
        // True only while a worker thread started by start is alive.
        if (worker == null) return false;
        return worker.isAlive();
    }
}
