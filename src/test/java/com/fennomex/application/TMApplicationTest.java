/*
 * Checks what application start-up leaves on the mounted external storage: bundled music and a
 * sample project copied into the app folders, the record and cache folders removed, and a crash
 * handler installed that writes a log and kills the process. Start-up does its file work on
 * threads, so waitFor polls a file for up to 30 s (600 x 50 ms) until it exists or is gone. read
 * drains a stream and closes it.
 */
package com.fennomex.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.fennomex.common.StorageManager;
import com.fennomex.crash.CrashHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class TMApplicationTest {

    /** Start-up runs its copies and clean-ups on threads; waits until the file is there (or gone). */
    public static boolean waitFor(File file, boolean exists) throws InterruptedException {
        for (int i = 0; i < 600 && file.exists() != exists; i++)
            Thread.sleep(50);
        // Returns false on timeout instead of throwing, so each caller asserts the result.
        return file.exists() == exists;
    }

    public static byte[] read(InputStream in) throws Exception {
        try {
            return in.readAllBytes();
        } finally {
            // Closed in finally, so the stream is released even if reading throws.
            in.close();
        }
    }

    @Test
    public void startUpCopiesTheBundledMusicAndSampleProject() throws Exception {
        TMApplication app = (TMApplication) RuntimeEnvironment.getApplication();
        // The TestTMApplication subclass runs in place of the real one and mounts the storage
        // before start-up.
        assertTrue(app instanceof TestTMApplication);
        File appDir = new File(Environment.getExternalStorageDirectory(), "x-pro");
        File music = new File(appDir, "music/Placeholder Tune.wav");
        assertTrue(waitFor(music, true));
        assertTrue(waitFor(new File(appDir, "specialMusic/Placeholder Chime.wav"), true));
        File config = new File(StorageManager.getInstance().getSampleFolderPath(), "sample/XPro-clip.config");
        assertTrue(waitFor(config, true));
        assertTrue(waitFor(new File(config.getParentFile(), "sample-clip-1.png"), true));
        byte[] tune = read(app.getAssets().open("music/Placeholder Tune.wav"));
        // The copy can exist before it is fully written, so the test waits until it reaches the
        // asset's length before comparing bytes.
        for (int i = 0; i < 600 && music.length() < tune.length; i++)
            Thread.sleep(50);
        assertArrayEquals(tune, read(new FileInputStream(music)));
        // getAppContext returns this application instance.
        assertEquals(app, TMApplication.getAppContext());
    }

    @Test
    public void startUpWipesTheOldRecordAndCacheFolders() throws Exception {
        // The folders are made by getRecordPath/getCachePath during start-up and then deleted.
        File appDir = new File(Environment.getExternalStorageDirectory(), "x-pro");
        assertTrue(waitFor(new File(appDir, "record"), false));
        assertTrue(waitFor(new File(appDir, "XPro-cache"), false));
    }

    @Test
    public void anUncaughtExceptionIsWrittenToTheCrashLog() throws Exception {
        // Start-up installs a CrashHandler as the default handler.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        File exceptionDir = new File(Environment.getExternalStorageDirectory(), "x-pro/exception");
        SecurityManager old = System.getSecurityManager();
        // The handler ends the process after writing the log; the test keeps the JVM alive.
        System.setSecurityManager(new SecurityManager() {
            // Allowing every other permission keeps the rest of the test running under this
            // manager.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The handler is called directly with an exception that has a cause; its exit attempt
            // turns into the SecurityException caught below.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                    new IllegalStateException("boom", new RuntimeException("root cause")));
        } catch (SecurityException expected) {
        } finally {
            // Restored in finally, so later tests run with the previous manager.
            System.setSecurityManager(old);
        }
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        File[] logs = exceptionDir.listFiles((dir, name) -> name.startsWith("crash-") && name.endsWith(".log"));
        assertNotNull(logs);
        // Exactly one "crash-*.log" file holds the exception line, its cause's message and a
        // versionName entry.
        assertEquals(1, logs.length);
        String log = new String(read(new FileInputStream(logs[0])));
        assertTrue(log.contains("java.lang.IllegalStateException: boom"));
        assertTrue(log.contains("root cause"));
        assertTrue(log.contains("versionName="));
        assertFalse(log.isEmpty());
    }
}
