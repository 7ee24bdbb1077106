/*
 * Application entry point that, on process start, records itself as the static context, sets up
 * storage and crash capture, and copies bundled assets to disk. onCreate fixes the order: instance
 * must be set before listAssets calls getAppContext, and initOnce must create the StorageManager
 * before any later step or AssetCopyTask calls StorageManager.getInstance. The music and sample
 * copies, the ProjectUtils init and the old-directory purge each run on their own thread and are
 * never joined. They therefore overlap with each other and with onCreate returning. The static
 * music name arrays are filled by prepareMusicPaths before the two copy steps read them.
 */
package com.fennomex.application;

import android.app.Application;
import android.content.Context;

import com.cyvetec.mediasdk.util.ProjectUtils;
import com.fennomex.common.BitmapCache;
import com.fennomex.common.StorageManager;
import com.fennomex.config.ReplayDebugLogger;
import com.fennomex.crash.CrashHandler;
import com.fennomex.tools.tools.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class TMApplication extends Application {
    private static final String TAG = TMApplication.class.getSimpleName();
    /**
     * Set in onCreate; until then getAppContext returns null.
     */
    private static TMApplication instance = null;
    public static boolean loggingEnabled = true;
    /**
     * Hold asset paths such as music/a.mp3 and specialMusic/b.mp3, rewritten in place by
     * prepareMusicPaths and then read by the two copy methods.
     */
    private static String[] musicFiles = null;
    private static String[] specialMusicFiles = null;
    /**
     * Static switch read by initOnce; only while it is true is CrashHandler installed as the
     * default handler.
     */
    private static boolean initConfigEnabled = true;
    /**
     * Per-instance guard so initOnce does its work once until release clears it; this matters
     * because StorageManager.initialize builds a new instance on every call.
     */
    private boolean initialized = false;

    /**
     * application Context
     *
     * @return application Context
     */
    public static Context getAppContext() {
        return instance == null ? null : instance;
    }

    /**
     * Lists the names under an asset folder, or returns null if the asset manager throws
     * IOException; relies on instance already being set.
     */
    private static String[] listAssets(String path) {
        String[] list = null;
        try {
            list = getAppContext().getAssets().list(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Only the presence of a file named debug.open in the config path matters; its content is not
     * read, and the flag is never reset here.
     */
    private void checkDebugFlag() {
        File f = new File(StorageManager.getInstance().getConfigPath(), "debug.open");
        if (f.exists()) {
            ReplayDebugLogger.debugReplayEnabled = true;
        }
    }

    /**
     * Queues every file under the sample asset folder for copying into the sample folder path,
     * keeping the sample/ prefix so each lands at <sample folder>/sample/<name>.
     */
    private void copySamples() {
        String[] files = listAssets("sample");
        List<String> assets = new ArrayList<String>();
        for (int i = 0; i < files.length; i++) {
            assets.add("sample" + "/" + files[i]);
        }
        File oldConfigFile = new File(StorageManager.getInstance().getSampleFolderPath() + File.separator + "sample" + File.separator + "XPro-clip.config");
        // The old config is deleted first because copyAssetFile skips any existing non-empty file;
        // without this, an existing copy would never be replaced by a same-named asset if the
        // assets contain one.
        if (oldConfigFile.exists()) {
            oldConfigFile.delete();// 清除XPro-clip.config配置文件
        }
        new AssetCopyTask(this, assets, StorageManager.getInstance().getSampleFolderPath()).start();
    }

    private void clearOldDirs() {
        // Purges the record and cache directories on a background thread; deleteRecursively
        // removes their files but leaves non-empty directories themselves in place.
        new Thread() {
            public void run() {
                File oldRecordDir = new File(StorageManager.getInstance().getRecordPath());
                StorageManager.getInstance().deleteRecursively(oldRecordDir);
                File oldCacheDir = new File(StorageManager.getInstance().getCachePath());
                StorageManager.getInstance().deleteRecursively(oldCacheDir);
            }
        }.start();
    }

    /**
     * 初始化渲染生成需要的资源文件夹以及copy 的init操作
     */
    private void initProjectUtils() {
        // Started without a join, so the rest of onCreate does not wait for it.
        new Thread() {
            public void run() {
                ProjectUtils.init(getApplicationContext());
            }
        }.start();
    }

    /**
     * Rewrites each listed name into a full asset path, e.g. " a.mp3" under music becomes
     * music/a.mp3 after trim; the arrays from listAssets are modified in place.
     */
    private void prepareMusicPaths() {
        musicFiles = listAssets("music");
        for (int i = 0; i < musicFiles.length; i++) {
            musicFiles[i] = "music" + File.separator + musicFiles[i].trim();
        }
        specialMusicFiles = listAssets("specialMusic");
        for (int i = 0; i < specialMusicFiles.length; i++) {
            specialMusicFiles[i] = "specialMusic" + File.separator + specialMusicFiles[i].trim();
        }
    }

    /**
     * Collects each music asset for which removeCacheFile reports false at its path under
     * getPackageResourcePath, then copies only those into the app directory in one background
     * task; if none qualify, no thread is started.
     */
    private void copyMusicAssets() {
        List<String> newAssets = new ArrayList<String>();
        String dataPath = getPackageResourcePath();
        File musicPath = new File(dataPath + "/music");
        if (!musicPath.exists()) {
            musicPath.mkdirs();
        }
        for (String music : musicFiles) {
            if (!StorageManager.getInstance().removeCacheFile(dataPath + "/" + music)) {
                newAssets.add(music);// 将新增的音乐放进集合中
            }
        }
        if (newAssets.size() != 0) {
            new AssetCopyTask(this, newAssets, StorageManager.getInstance().getAppDirPath()).start();
        }
    }

    /**
     * Same selection as copyMusicAssets for the specialMusic assets, except the checked path is
     * dataSPath, which already ends in /specialMusic, joined with the prefixed asset name.
     */
    private void copySpecialMusic() {
        List<String> newSAssets = new ArrayList<String>();
        String dataSPath = getPackageResourcePath() + "/specialMusic";
        File musicSPath = new File(dataSPath);
        if (!musicSPath.exists()) {
            musicSPath.mkdirs();
        }
        for (String music : specialMusicFiles) {
            if (!StorageManager.getInstance().removeCacheFile(dataSPath + "/" + music)) {
                newSAssets.add(music);// 将新增的音乐放进集合中
            }
        }
        if (newSAssets.size() != 0) {
            new AssetCopyTask(this, newSAssets, StorageManager.getInstance().getAppDirPath()).start();
        }
    }

    /**
     * The flag is set before the work, so a second call returns at once even if the first failed.
     * Old-cache cleanup through setupFiles happens only when StorageManager.initialize reports
     * true.
     */
    public void initOnce() {
        if (this.initialized)
            return;
        this.initialized = true;
        if (StorageManager.initialize(getApplicationContext())) {
            LogUtils.logDebug(TAG, "file init success");
            StorageManager.getInstance().setupFiles();// 清除之前的缓存
        }
        if (initConfigEnabled) {
            CrashHandler.getInstance().init(getApplicationContext());// 程序crash会自动捕获
        }
    }

    /**
     * Clears the initialized flag so a later initOnce call runs its setup again; does nothing if
     * setup never ran.
     */
    public void release() {
        if (!this.initialized) {
            return;
        }
        this.initialized = false;
        StorageManager.isInitialized();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first: listAssets and every later step reach the context through the static
        // instance.
        instance = this;
        initProjectUtils();// 初始化渲染生成需要的资源文件夹以及copy 的init操作
        // Has to precede the steps below, which all call StorageManager.getInstance.
        initOnce();
        prepareMusicPaths();
        copyMusicAssets();
        copySpecialMusic();
        clearOldDirs();// 先删除之前存放的文件夹
        copySamples();
        checkDebugFlag();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only the in-memory bitmap cache is evicted; disk copies stay.
        BitmapCache.clearMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        release();
    }

    /**
     * Background thread that copies a list of asset paths into a destination directory, keeping
     * each asset's relative path.
     */
    private static class AssetCopyTask extends Thread {
        private List<String> pendingFiles = null;
        private Application app = null;
        /**
         * This initializer runs before the constructor body replaces the value, so StorageManager
         * must already be initialized whenever a task is created.
         */
        private String targetDir = StorageManager.getInstance().getAppDirPath();

        public AssetCopyTask(Application app, List<String> files, String dstDir) {
            this.app = app;
            this.pendingFiles = files;
            this.targetDir = dstDir;
        }

        /**
         * Copies one asset to targetDir/assetPath, e.g. music/a.mp3 into <dir>/music/a.mp3,
         * creating parent folders; an existing file with nonzero length is left untouched, while a
         * zero-length one is overwritten.
         */
        private void copyAssetFile(File targetDir, String assetPath) throws IOException {
            File assetF = new File(targetDir, assetPath);
            if (assetF.exists() && assetF.length() > 0) {
                return;
            }
            File dir = assetF.getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            InputStream ins = app.getAssets().open(assetPath);
            File outf = new File(targetDir, assetPath);
            FileOutputStream fos = new FileOutputStream(outf);
            int len = 0;
            byte[] buf = new byte[1024];
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            while ((len = ins.read(buf, 0, buf.length)) > 0) {
                fos.write(buf, 0, len);
            }
            fos.flush();
            ins.close();
            fos.close();
        }

        @Override
        public void run() {
            // A null or empty list ends the thread without work.
            if (pendingFiles == null || pendingFiles.size() == 0)
                return;
            File destDir = new File(targetDir);
            for (String f : pendingFiles) {
                // A failure on one asset is printed and the loop moves on, so one bad file does
                // not stop the rest.
                try {
                    copyAssetFile(destDir, f);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
