/*
 * Robolectric tests of StorageManager's files under the "x-pro" folder on emulated external
 * storage. They cover listing exported videos and moving videos out of the older "video" folder.
 * They also cover listing bundled music and clearing the cache. The cache is cleared either on
 * demand or at start-up, and at start-up only when the time saved under APP_CLEAR_CACHE is over a
 * week old. Each test builds its files with touch, calls the manager, then checks what is left on
 * disk and in preferences.
 */
package com.fennomex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.fennomex.adapter.node.AppMusic;
import com.fennomex.adapter.node.AppVideo;
import com.fennomex.application.TMApplicationTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StorageManagerTest {

    /**
     * Creates an empty file, with any missing parent folders, and sets its modification time in ms
     * so a test can fix listing order; the results of mkdirs, createNewFile and setLastModified
     * are not checked.
     */
    private static File touch(File file, long time) throws Exception {
        file.getParentFile().mkdirs();
        file.createNewFile();
        file.setLastModified(time);
        return file;
    }

    @Test
    public void videoListHoldsTheExportedVideosNewestFirst() throws Exception {
        File appDir = new File(Environment.getExternalStorageDirectory(), "x-pro");
        touch(new File(appDir, "XPro-Video/new.mp4"), 3000000L);
        touch(new File(appDir, "XPro-Video/mid.mov"), 2000000L);
        // notes.txt carries the newest time of all, so it would head the list if non-video files
        // were let through.
        touch(new File(appDir, "XPro-Video/notes.txt"), 4000000L);
        // A video left in the old "video" folder is copied in (as a new file) and the folder goes.
        touch(new File(appDir, "video/old.mp4"), 1000000L);

        List<String> names = new ArrayList<>();
        for (AppVideo video : StorageManager.getInstance().getVideoList())
            names.add(video.fileName);
        // old.mp4 was touched at the oldest time, 1000000 ms, yet comes first: the copy made in
        // the new folder is a new file, so its time is later than the fixed times given to the
        // others.
        assertEquals(List.of("old.mp4", "new.mp4", "mid.mov"), names);
        assertFalse(new File(appDir, "video").exists());
    }

    @Test
    public void oldVideoFolderIsKeptWhenAVideoCannotBeCopiedOver() throws Exception {
        File appDir = new File(Environment.getExternalStorageDirectory(), "x-pro");
        // A folder named like the old video sits in the new folder, so that video cannot be copied in.
        new File(appDir, "XPro-Video/clip.mp4").mkdirs();
        File stuck = touch(new File(appDir, "video/clip.mp4"), 1000000L);
        touch(new File(appDir, "video/other.mp4"), 2000000L);

        StorageManager.getInstance().getVideoList();
        // One failed copy leaves the old file, and so the old folder, in place, while other.mp4 is
        // still copied over: the move goes file by file.
        assertTrue(stuck.isFile());
        assertTrue(new File(appDir, "XPro-Video/other.mp4").isFile());
    }

    @Test
    public void bundledMusicIsListedFromItsFolder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File appDir = new File(Environment.getExternalStorageDirectory(), "x-pro");
        // The bundled tracks are waited for rather than checked at once, since they need not exist
        // yet when the test begins.
        assertTrue(TMApplicationTest.waitFor(new File(appDir, "music/Placeholder Tune.wav"), true));
        assertTrue(TMApplicationTest.waitFor(new File(appDir, "music/Placeholder Bass.wav"), true));
        // debug.open sits in the music folder but is not a track and must not appear in the list.
        touch(new File(appDir, "music/debug.open"), 0);

        List<String> names = new ArrayList<>();
        for (AppMusic music : StorageManager.getInstance().queryMusic(context, "music"))
            names.add(music.fileName);
        // queryMusic's order is not part of the check, so the names are sorted before comparing.
        names.sort(null);
        assertEquals(List.of("Placeholder Bass.wav", "Placeholder Tune.wav"), names);
    }

    @Test
    public void clearFilesEmptiesTheCacheAndTheWeeklyClearWaitsAWeek() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The file sits two folders below the app's Cache directory, so the clear has to reach
        // nested folders.
        File cached = touch(new File(context.getExternalFilesDir("Cache"), "Local/Photo/a.jpg"), 0);
        StorageManager.getInstance().clearFiles();
        assertFalse(cached.exists());

        // Cleared less than a week ago: start-up's clear leaves the cache alone.
        PrefsManager.getInstance(context).putLong("APP_CLEAR_CACHE", System.currentTimeMillis() - 6 * 86400000L);
        cached = touch(new File(context.getExternalFilesDir("Cache"), "Local/Photo/b.jpg"), 0);
        StorageManager.getInstance().setupFiles();
        // The sleep gives a clear started by setupFiles time to act, so the file surviving shows
        // the six-day guard held rather than that the clear had not run yet.
        Thread.sleep(300);
        assertTrue(cached.exists());
        // Eight days ago: the cache goes, and the time of this clear is kept.
        PrefsManager.getInstance(context).putLong("APP_CLEAR_CACHE", System.currentTimeMillis() - 8 * 86400000L);
        StorageManager.getInstance().setupFiles();
        assertTrue(TMApplicationTest.waitFor(cached, false));
        // The saved time must be within a minute of now, so a start-up clear writes the current
        // time back under APP_CLEAR_CACHE.
        long cleared = PrefsManager.getInstance(context).getLong("APP_CLEAR_CACHE", 0);
        assertTrue(System.currentTimeMillis() - cleared < 60000L);
    }
}
