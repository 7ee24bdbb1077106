/*
 * Process-wide facade over a FileStorage built in initialize; almost every method forwards to it.
 * Most methods wrap the call in try/catch and return null or false on any exception. That includes
 * a NullPointerException when the FileStorage constructor failed and storage stayed null.
 * listFontFiles, getDownloadFolder, getAppDirPath, getRecordPath, getSampleFolderPath and
 * getCachePath have no catch, so their exceptions reach the caller. getInstance returns null until
 * initialize has run.
 */
package com.fennomex.common;

import android.content.Context;

import com.fennomex.adapter.node.AppMusic;
import com.fennomex.adapter.node.AppVideo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageManager {
    private static StorageManager instance = null;
    /**
     * Stays null when FileStorage's constructor throws, since that exception is caught and only
     * printed.
     */
    private FileStorage storage = null;

    private StorageManager(Context context) {
        try {
            storage = new FileStorage(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * False when no instance or storage exists, or when the storage check throws; otherwise the
     * storage's isAllowed result.
     */
    public static boolean isInitialized() {
        try {
            if (instance == null || instance.storage == null) {
                return false;
            }
            return instance.storage.isAllowed();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds a new instance on every call, replacing the previous one, and reports the storage's
     * isEnabled result.
     */
    public static boolean initialize(Context ctx) {
        try {
            instance = new StorageManager(ctx);
            if (instance.storage != null)
                return instance.storage.isEnabled();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static StorageManager getInstance() {
        StorageManager mInstance = null;
        try {
            mInstance = instance;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mInstance;
    }

    /**
     * Returns the storage's music list for the name, or null if the call throws.
     */
    public List<AppMusic> queryMusic(Context ctx, String name) {
        List<AppMusic> cbs = null;
        try {
            cbs = this.storage.listMusic(ctx, name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cbs;
    }

    /**
     * 递归删除指定文件夹下的文件
     *
     * @param fileOrDirectory 删除指定的文件夹
     */
    public void deleteRecursively(File fileOrDirectory) {
        if (null == fileOrDirectory)
            return;
        // Example: a directory holding file f and empty folder e has f and e deleted, but the
        // directory itself remains because it was not empty when listed; only directories found
        // empty are removed.
        if (fileOrDirectory.isDirectory()) {
            // 是文件夹
            File[] files = fileOrDirectory.listFiles();
            if (null != files && files.length > 0) {
                for (File child : files) {
                    deleteRecursively(child);
                }
            } else {
                //如果files 为空或者是长度为0，就删除该文件夹
                fileOrDirectory.delete();
            }
        } else {
            // 是文件
            fileOrDirectory.delete();
        }
    }

    public boolean copyFile(File oldFile, File newFile) {
        boolean isSuccess = false;
        try {
            isSuccess = this.storage.copyFile(oldFile, newFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    public boolean deleteFile(String path) {
        boolean isSuccess = false;
        try {
            isSuccess = this.storage.deleteFile(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Returns the storage's hasContent result for the path, false on error; TMApplication treats
     * false as an asset that still needs copying.
     */
    public boolean removeCacheFile(String path) {
        boolean isRestore = false;
        try {
            isRestore = this.storage.hasContent(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isRestore;
    }

    /**
     * Delegates to the storage's exception directory; CrashHandler writes its log files here.
     */
    public File getCacheFolder() {
        File folder = null;
        try {
            folder = this.storage.getExceptionDir();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return folder;
    }

    /**
     * Reports the storage's isVideoFile result for the given name, false on error.
     */
    public boolean hasAsset(String image) {
        boolean hasPS = false;
        try {
            hasPS = this.storage.isVideoFile(image);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasPS;
    }

    public File getDataFolder() {
        File folder = null;
        try {
            folder = this.storage.getAppDir();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return folder;
    }

    /**
     * Reports the storage's isImageFile result for the path, false on error.
     */
    public boolean checkExists(String path) {
        boolean checkPK = false;
        try {
            checkPK = this.storage.isImageFile(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return checkPK;
    }

    public ArrayList<AppVideo> getVideoList() {
        ArrayList<AppVideo> list = null;
        try {
            list = this.storage.listVideos();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public File[] listFontFiles() {
        return this.storage.listFonts();
    }

    public File getDownloadFolder() {
        return this.storage.getTemplateDir();
    }

    /**
     * No catch here: a null storage throws NullPointerException to the caller, as does a null app
     * directory.
     */
    public String getAppDirPath() {
        String dstDir = this.storage.getAppDir().getPath();
        return dstDir;
    }

    /**
     * Returns the storage's getVideoPath value; getVideoPath below returns getPhotoPath and
     * getConfigPath returns getMusicPath.
     */
    public String getAudioPath() {
        String assetFolder = null;
        try {
            assetFolder = this.storage.getVideoPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return assetFolder;
    }

    public String getVideoPath() {
        String assetFolder = null;
        try {
            assetFolder = this.storage.getPhotoPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return assetFolder;
    }

    public String getConfigPath() {
        String assetFolder = null;
        try {
            assetFolder = this.storage.getMusicPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return assetFolder;
    }

    public String getRecordPath() {
        return this.storage.getRecordPath();
    }

    public String getSampleFolderPath() {
        return this.storage.getSamplePath();
    }

    public String getCachePath() {
        return this.storage.getCachePath();
    }

    /**
     * The thumb folder comes from the storage's local directory and the temp folder below from its
     * photo directory.
     */
    public File getThumbFolder() {
        File folder = null;
        try {
            folder = this.storage.getLocalDir();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return folder;
    }

    public File getTempFolder() {
        File folder = null;
        try {
            folder = this.storage.getPhotoDir();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return folder;
    }

    /**
     * 去除超过规定缓存的文件的方法
     */
    public void setupFiles() {
        try {
            this.storage.clearCacheIfExpired();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除全部缓存
     */
    public void clearFiles() {
        try {
            this.storage.clearCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * BitmapCache reads this once at class load as its disk folder; null on error.
     */
    public String getNetworkCachePath() {
        String assetFolder = null;
        try {
            assetFolder = this.storage.getNetworkCachePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return assetFolder;
    }
}
