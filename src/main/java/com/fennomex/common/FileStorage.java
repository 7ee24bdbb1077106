/*
 * Finds, creates and manages the app's folders on shared external storage and in the app-specific
 * external files area, and lists, copies and deletes files in them. Most folder getters build on
 * getAppDir, which returns null while external storage is not mounted, and each getter creates its
 * missing folder level on first access. The listing methods filter directory entries by extension
 * through isAudioFile or isVideoFile and turn each match into an AppMusic or AppVideo node.
 * getVideoDir also moves an older video folder into the current one, and clearCacheIfExpired uses
 * PrefsManager to remember when the cache under getCacheDir was last wiped.
 */
package com.fennomex.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.fennomex.adapter.node.AppMusic;
import com.fennomex.adapter.node.AppVideo;
import com.fennomex.adapter.node.BaseFile;
import com.fennomex.tools.tools.FormatUtils;
import com.fennomex.tools.tools.ImageUtils;
import com.fennomex.tools.tools.LogUtils;
import com.fennomex.tools.tools.VideoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("NewApi")
public class FileStorage extends BaseStorage {

    private static final String TAG = FileStorage.class.getSimpleName();
    
    private final static String[] VIDEO_EXTENSIONS = { ".mp4", ".mov", ".avi", ".mjpg", ".m4a" };
    private final static String[] IMAGE_EXTENSIONS = { ".png", ".jpg", ".jpeg" };
    private final static String[] AUDIO_EXTENSIONS = { ".mp3", ".aac", ".pcm", ".wav", ".amr" };
    /**
     * Shared by every instance: the first constructor call builds it as a 1x1 black bitmap, and
     * later instances reuse it because nothing here resets it.
     */
    private static Bitmap placeholderBitmap = null;

    public FileStorage(Context context) {
        super(context);

        if (placeholderBitmap == null) {
            placeholderBitmap = ImageUtils.createSolidBitmap(
                    Color.BLACK,    // ARGB
                    1, 1);
        }
    }
    
    /**
     * Deletes a file, or deletes a directory's contents depth-first before the directory itself,
     * because File.delete only removes empty directories. A directory whose listFiles returns null
     * is left in place, and null input does nothing.
     */
    private void deleteRecursive(File parent) {
        if (parent != null) {
            if (parent.isFile()) {
                parent.delete();
            } else if(parent.listFiles() != null) {
                File[] children = parent.listFiles();
                for(File child : children) {
                    deleteRecursive(child);
                }
                parent.delete();
            }
        }
    }

    /**
     * Returns the named folder directly under getAppDir, creating it with a single-level mkdir if
     * it is missing. Returns null when external storage is not mounted; for example,
     * getSubDir("music") gives <external root>/x-pro/music.
     */
    private File getSubDir(String subDir) {
        File appDir = getAppDir();
        if (appDir == null) {
            return null;
        } else {
            File dir = new File(appDir, subDir);
            if (!dir.exists()) {
                dir.mkdir();
            }
            return dir;
        }
    }

    public File getExceptionDir() {
        File appDir = getAppDir();

        File exceptionDir = new File(appDir, "exception");
        if (!exceptionDir.exists()) {
            exceptionDir.mkdir();
        }

        return exceptionDir;
    }

    /**
     * Includes only direct children of the given app subfolder (created if missing) whose names
     * pass isAudioFile. Returns null when external storage is not mounted, and an empty list when
     * the folder cannot be listed. fileTime takes whatever VideoUtils.getDuration returns for the
     * file path and the passed context.
     */
    public List<AppMusic> listMusic(Context context, String folder) {
        File dir = getSubDir(folder);
        if (dir == null) {
            return null;
        }

        List<AppMusic> list = new ArrayList<AppMusic>();
        File[] children = dir.listFiles();
        if (children == null) {
            return list;
        }
        for (File file : children) {
            if (isAudioFile(file.getName())) {
                AppMusic music = new AppMusic();
                music.filePath = file.getAbsolutePath();
                music.fileName = file.getName();
                music.fileTime = VideoUtils.getDuration(file.getAbsolutePath(), context);
                list.add(music);
            }
        }
        return list;
    }

    /**
     * Copies a single file, or mirrors a directory tree into dst and creates missing subfolders as
     * it goes. When src is a directory, dst must already exist, or each file copy into it returns
     * false. Unlike copyAll, it does not collect the per-file results.
     */
    public void copyRecursive(File src, File dst) {
        if (src.isFile()) {
            this.copyFile(src, dst);
        } else {
            File[] children = src.listFiles();
            for (File child : children) {
                if (child.isDirectory()) {
                    File newdst = new File(dst, child.getName());
                    if (!newdst.exists()) {
                        newdst.mkdir();
                    }

                    this.copyRecursive(child, newdst);
                } else {
                    File dstfile = new File(dst, child.getName());
                    this.copyFile(child, dstfile);
                }
            }
        }
    }

    public boolean isVideoFile(String name) {
        // Names shorter than four characters are rejected before the extension is looked up. The
        // extension is compared case-insensitively with list entries that include the leading dot,
        // so an upper-case ".MP4" matches ".mp4".
        if (name == null || name.length() < 4) {
            return false;
        }

        String ext = FormatUtils.extension(name, true);
        for (int i = 0; i < VIDEO_EXTENSIONS.length; i++) {
            if (ext != null && ext.equalsIgnoreCase(VIDEO_EXTENSIONS[i])) {
                return true;
            }
        }
        return false;
    }

    public boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts as available, so storage mounted read-only is treated as
        // unavailable.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Copies srcFile's bytes into dstFile in 1 KB chunks, creating dstFile or truncating it first.
     * Returns true only when every read and write finished without an exception. Any failure, such
     * as a missing source or a missing destination folder, is swallowed and gives false. The
     * finally block closes whichever streams were opened.
     */
    public boolean copyFile(File srcFile, File dstFile) {
        boolean result = false;

        FileInputStream fi = null;
        FileOutputStream fo = null;
        try {
            fi = new FileInputStream(srcFile);
            fo = new FileOutputStream(dstFile);

            byte[] buf = new byte[1024];
            int read = -1;
            // read returns -1 at end of stream and never 0 for a non-empty buffer, so the > 0 test
            // ends the loop only at the end of the file.
            while((read = fi.read(buf)) > 0) {
                fo.write(buf, 0, read);
            }

            result = true;
        } catch(Exception e) {
        } finally {
            if (fi != null) {
                try {
                    fi.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fo != null) {
                try {
                    fo.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Applies the same length and extension rule as isVideoFile, using the image list.
     */
    public boolean isImageFile(String name) {
        if (name == null || name.length() < 4) {
            return false;
        }

        String ext = FormatUtils.extension(name, true);
        for (int i = 0; i < IMAGE_EXTENSIONS.length; i++) {
            if (ext.equalsIgnoreCase(IMAGE_EXTENSIONS[i])) {
                return true;
            }
        }
        return false;
    }

    public File getExternalDir() {
        // Callers such as getAppDir, getSubDir and the listing methods read a null result here as
        // storage being unavailable.
        if (!isExternalStorageMounted()) {
            return null;
        } else {
            return Environment.getExternalStorageDirectory();
        }
    }

    /**
     * Applies the same length and extension rule as isVideoFile, using the audio list; listMusic
     * relies on it.
     */
    public boolean isAudioFile(String name) {
        if (name == null || name.length() < 4) {
            return false;
        }

        String ext = FormatUtils.extension(name, true);
        for (int i = 0; i < AUDIO_EXTENSIONS.length; i++) {
            if (ext.equalsIgnoreCase(AUDIO_EXTENSIONS[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * The root "x-pro" folder sits at the top of shared external storage and is created with one
     * mkdir on first use. Returns null while storage is not mounted.
     */
    public File getAppDir() {
        File external = getExternalDir();
        if (external == null) {
            return null;
        } else {
            File dir = new File(external, "x-pro");
            if (!dir.exists()) {
                dir.mkdir();
            }
            return dir;
        }
    }

    /**
     * Returns false without trying when the path does not exist; otherwise returns File.delete's
     * result, which is false for a non-empty directory.
     */
    public boolean deleteFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }

        return file.delete();
    }

    /**
     * Unlike the x-pro folders, this "Cache" folder lives in the app-specific external files area
     * taken from the context. mkdirs recreates it after clearCache or clearCacheIfExpired has
     * deleted it.
     */
    public File getCacheDir() {
        File cacheDir = context.getExternalFilesDir("Cache");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    /**
     * True only for an existing path whose length is above zero, so an empty file counts as having
     * no content.
     */
    public boolean hasContent(String path) {
        File file = new File(path);
        return file.exists() && (file.length() > 0);
    }

    /**
     * Local, and Photo below it, are nested inside the cache folder, so a cache wipe removes both;
     * each getter recreates its own level on the next call.
     */
    public File getLocalDir() {
        File cache = getCacheDir();
        if (cache == null) {
            return null;
        } else {
            File dir = new File(cache, "Local");
            if (!dir.exists()) {
                dir.mkdir();
            }
            return dir;
        }
    }

    public File getPhotoDir() {
        File cache = getLocalDir();
        if (cache == null) {
            return null;
        } else {
            File dir = new File(cache, "Photo");
            if (!dir.exists()) {
                dir.mkdir();
            }
            return dir;
        }
    }

    public boolean isEnabled() {
        return true;
    }

    public boolean isAllowed() {
        return true;
    }

    /**
     * Uses mkdirs, so it also creates any missing parent folder.
     */
    public File getTemplateDir() {
        File appDir = getAppDir();
        File templateDir = new File(appDir, "XPro-template");
        if (!templateDir.exists()) {
            templateDir.mkdirs();
        }
        return templateDir;
    }

    public File getFontsDir() {
        File appDir = getAppDir();
        File fontsDir = new File(appDir, "XPro-fonts");
        if (!fontsDir.exists()) {
            fontsDir.mkdirs();
        }
        return fontsDir;
    }

    /**
     * If only the old folder exists it is renamed in one step; if both exist, old content is
     * merged in and overwrites files of the same name, and then the old folder is deleted if every
     * file was copied.
     */
    public File getVideoDir() {
        File appDir = getAppDir();

        // Migrate the old "video" folder into "XPro-Video"
        File old = new File(appDir, "video");
        File vidDir = new File(appDir, "XPro-Video");
        if (old.exists()) {
            if (!vidDir.exists()) {
                // If renameTo fails, the old folder stays, the mkdir below creates an empty
                // XPro-Video, and the next call takes the merge branch instead.
                old.renameTo(vidDir);
            } else {
                // The old folder is kept when any copy fails, so a later call retries the merge
                // and overwrites the files that were already copied.
                if (copyAll(old, vidDir)) {
                    deleteRecursive(old);
                }
            }
        }

        if (!vidDir.exists()) {
            vidDir.mkdir();
        }

        return vidDir;
    }

    /**
     * Returns null when the video folder cannot be listed, where listMusic would return an empty
     * list. Only direct children with a video extension are included, and fileTime holds the
     * last-modified time in milliseconds. The list is ordered by AppVideo's own natural ordering.
     */
    public ArrayList<AppVideo> listVideos() {
        File videoDir = getVideoDir();
        if (videoDir == null) {
            return null;
        }

        File[] videoFiles = videoDir.listFiles();
        if (videoFiles == null) {
            return null;
        }

        ArrayList<AppVideo> videoList = new ArrayList<AppVideo>();
        for (int i = 0; i < videoFiles.length; i++) {
            if (isVideoFile(videoFiles[i].getName())) {
                AppVideo videoNode = new AppVideo();
                videoNode.fileName = videoFiles[i].getName();
                videoNode.fileShowName = BaseFile.getFileShowNameFromFileName(videoNode.fileName);
                videoNode.fileTime = videoFiles[i].lastModified();
                videoNode.filePath = videoFiles[i].getAbsolutePath();
                videoNode.fileSize = (int) videoFiles[i].length();
                videoList.add(videoNode);
            }
        }

        Collections.sort(videoList);

        return videoList;
    }

    /**
     * Copies the tree under src into dst, creating missing subfolders. Reports true only if every
     * file copy and every nested copyAll succeeded, and false if src cannot be listed.
     */
    private boolean copyAll(File src, File dst) {
        File[] children = src.listFiles();
        if (children == null) {
            return false;
        }
        boolean ok = true;
        for (File child : children) {
            File target = new File(dst, child.getName());
            if (child.isDirectory()) {
                if (!target.exists()) {
                    target.mkdir();
                }
                // &= does not short-circuit, so copying goes on after an earlier failure. For
                // example, if ok is already false, a later successful copy still runs but ok stays
                // false.
                ok &= copyAll(child, target);
            } else {
                ok &= copyFile(child, target);
            }
        }
        return ok;
    }

    /**
     * Returns every entry in XPro-fonts without filtering by type; the array is null if the folder
     * cannot be listed.
     */
    public File[] listFonts() {
        File fontsDir = getFontsDir();
        if (fontsDir != null) {
            return fontsDir.listFiles();
        } else {
            return null;
        }
    }

    /**
     * These path getters resolve folders through getSubDir, so getVideoPath skips the old-folder
     * migration that getVideoDir performs.
     */
    public String getVideoPath() {
        return getSubDir("XPro-Video").getAbsolutePath();
    }

    public String getPhotoPath() {
        return getSubDir("XPro-Photo").getAbsolutePath();
    }

    public String getMusicPath() {
        return getSubDir("music").getAbsolutePath();
    }

    public String getRecordPath() {
        return getSubDir("record").getAbsolutePath();
    }

    public String getSamplePath() {
        return getSubDir("sample").getAbsolutePath();
    }

    public String getCachePath() {
        return getSubDir("XPro-cache").getAbsolutePath();
    }

    /**
     * network_cache sits inside the cache folder, so clearCache and clearCacheIfExpired remove it
     * along with the rest of the cache.
     */
    public String getNetworkCachePath() {
        File cache = getCacheDir();
        File networkCache = new File(cache, "network_cache");
        if (!networkCache.exists()) {
            networkCache.mkdir();
        }
        return networkCache.getAbsolutePath();
    }

    public void clearCacheIfExpired() {
        // The key holds the time of the last wipe in epoch milliseconds; with the default of 0,
        // the first call on a device always clears.
        final long lastClearTime = PrefsManager.getInstance(context).getLong("APP_CLEAR_CACHE", 0L);
        final long now = System.currentTimeMillis();
        LogUtils.logDebug(TAG, "lastClearTime, now = " + lastClearTime + ", " + now);
        // Clear at most once a week
        if ((now - lastClearTime) > 604800000L) {
            // The timestamp is saved before the wipe starts, so a wipe that fails or is cut short
            // still waits a full week before the next attempt.
            PrefsManager.getInstance(context).putLong("APP_CLEAR_CACHE", now);

            // Deletion runs on a new background thread so the caller returns at once; nothing
            // waits for it to finish.
            new Thread() {
                @Override
                public void run() {
                    File cacheDir = getCacheDir();
                    deleteRecursive(cacheDir);
                }
            }.start();
        }
    }

    /**
     * Deletes the whole cache folder, including the folder itself, on the calling thread, and
     * leaves the stored timestamp unchanged.
     */
    public void clearCache() {
        File cacheDir = getCacheDir();
        deleteRecursive(cacheDir);
    }
}
