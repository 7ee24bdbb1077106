/*
 * Reads facts about local media with MediaMetadataRetriever and BitmapFactory, lists the phone's
 * videos and photos from MediaStore, and queries volume and free storage. Each retriever-based
 * method makes its own retriever and frees it through release in a finally block. A failed
 * setDataSource or extraction is caught and turned into 0, null or a zero size. getVideoThumbnail
 * builds on getFrameAtTime, and listVideos and listPhotos share listMedia, which turns cursor rows
 * into LocalFileNode entries.
 */
package com.fennomex.tools.tools;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;

import com.fennomex.adapter.node.AppPhoto;
import com.fennomex.adapter.node.AppVideo;
import com.fennomex.adapter.node.BaseFile;
import com.fennomex.adapter.node.LocalFileNode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Media facts of local files (durations, frames, sizes), the phone's media lists and device state.
 */
public class VideoUtils {

    /**
     * Length of an audio or video file in ms; 0 when it can not be read.
     */
    public static int getDuration(String path, Context context) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, Uri.fromFile(new File(path)));
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The metadata is a string of milliseconds; a missing key gives 0 instead of going
            // through Integer.parseInt.
            return duration == null ? 0 : Integer.parseInt(duration);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            release(retriever);
        }
    }

    public static Bitmap getVideoFrame(String path) {
        return getFrameAtTime(path, 0);
    }

    /**
     * The frame nearest to timeMs.
     */
    public static Bitmap getFrameAtTime(String path, int timeMs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // The retriever takes microseconds, so 1500 ms becomes 1500000; the long literal keeps
            // large times from overflowing int. OPTION_CLOSEST_SYNC picks the nearest sync frame,
            // so the frame can come from a slightly different time.
            return retriever.getFrameAtTime(timeMs * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            release(retriever);
        }
    }

    public static Bitmap getScaledVideoFrame(String path, int width) {
        return getVideoThumbnail(path, width, 0);
    }

    /**
     * The frame nearest to timeMs, scaled to the given width.
     */
    public static Bitmap getVideoThumbnail(String path, int width, int timeMs) {
        Bitmap frame = getFrameAtTime(path, timeMs);
        // A failed frame stays null, and a width of 0 or less means no scaling, so the raw frame
        // comes back unchanged.
        if (frame == null || width <= 0)
            return frame;
        return ImageUtils.scaleToWidth(frame, width);
    }

    /**
     * {width, height} as the video shows, i.e. swapped when it is rotated by 90 or 270 degrees.
     */
    public static int[] getVideoRotationSize(String path) {
        int[] size = new int[2];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // parseInt maps a missing key to 0, so an unreadable rotation counts as unrotated.
            int width = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int rotation = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            // Example: a 1920x1080 clip with rotation 90 yields {1080, 1920}.
            if (rotation == 90 || rotation == 270) {
                size[0] = height;
                size[1] = width;
            } else {
                size[0] = width;
                size[1] = height;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            release(retriever);
        }
        return size;
    }

    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, so no pixel memory is allocated; the size is read back from
        // the options, not from the returned bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    public static int getMusicVolume(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The level is on the music stream's own index scale, not a percentage.
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Free bytes on the external storage.
     */
    public static long getAvailableStorage() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes();
    }

    public static List<LocalFileNode> listVideos(Context context) {
        return listMedia(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, LocalFileNode.FILE_TYPE_VIDEO);
    }

    public static List<LocalFileNode> listPhotos(Context context) {
        return listMedia(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, LocalFileNode.FILE_TYPE_IMAGE);
    }

    private static List<LocalFileNode> listMedia(Context context, Uri uri, int fileType) {
        List<LocalFileNode> list = new ArrayList<LocalFileNode>();
        // Rows are read by column index, so this order matters: 0 path, 1 size, 2 modified time,
        // and 3 duration for videos only.
        String[] projection = fileType == LocalFileNode.FILE_TYPE_VIDEO
                ? new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.Video.Media.DURATION}
                : new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_MODIFIED};
        // Rows come newest first, so the node with index 0 is the most recently modified file.
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null,
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
        if (cursor == null)
            return list;
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Skips rows with no path and rows whose file is gone or is not a regular file.
                if (path == null || !new File(path).isFile())
                    continue;
                BaseFile file;
                if (fileType == LocalFileNode.FILE_TYPE_VIDEO) {
                    AppVideo video = new AppVideo();
                    video.fileDur = cursor.getLong(3);
                    file = video;
                } else {
                    file = new AppPhoto();
                }
                file.filePath = path;
                file.fileName = FormatUtils.fileName(path);
                file.fileShowName = BaseFile.getFileShowNameFromFileName(file.fileName);
                file.fileSize = cursor.getLong(1);
                // DATE_MODIFIED is in seconds; times 1000 gives milliseconds, e.g. 1700 becomes
                // 1700000.
                file.fileTime = cursor.getLong(2) * 1000;
                LocalFileNode node = new LocalFileNode();
                node.file = file;
                node.fileType = fileType;
                // Taking index from list.size() before the add numbers the kept nodes 0, 1, 2 with
                // no gaps for skipped rows.
                node.index = list.size();
                list.add(node);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static int parseInt(String value) {
        // A null value gives 0; a non-numeric string still throws NumberFormatException, and
        // getVideoRotationSize catches it and returns {0, 0}.
        return value == null ? 0 : Integer.parseInt(value);
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            // Exceptions from release are swallowed, so a cleanup failure inside a finally block
            // cannot replace the method's result.
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
