package com.fennomex.application;

import android.os.Environment;

import com.fennomex.common.BitmapCache;
import com.fennomex.common.PrefsManager;
import com.fennomex.common.StorageManager;
import com.fennomex.crash.CrashHandler;

import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.Set;

/**
 * The host's part of start-up: Robolectric's device has no SD card mounted, while the app keeps all
 * its folders on it. Robolectric takes this class (the application's name with a "Test" prefix) in
 * place of TMApplication for every test, mounts the card, then runs TMApplication's own onCreate and
 * waits for the start-up threads it began, so that they end inside the test that started them and not
 * after Robolectric has reset the device for the next one. Robolectric keeps the app's statics from
 * test to test, while a new process starts without them: the preferences and bitmap caches that an
 * earlier test's application left are dropped. The app's crash handler ends the process
 * after it has written its log; here the process is the test JVM, which has to live on to report, so
 * the exit is refused.
 */
public class TestTMApplication extends TMApplication {
    /**
     * Refuses exit only when CrashHandler is on the calling stack, and lets any other caller exit.
     */
    private static final SecurityManager NO_EXIT = new SecurityManager() {
        @Override
        public void checkExit(int status) {
            for (StackTraceElement frame : new Throwable().getStackTrace()) {
                if (frame.getClassName().equals(CrashHandler.class.getName()))
                    throw new SecurityException("the test JVM outlives the app's process");
            }
        }

        // All other checks pass, so a later setSecurityManager call can replace this manager.
        @Override
        public void checkPermission(Permission permission) {
        }
    };

    @Override
    public void onCreate() {
        // An existing manager is kept, whether it is one from an earlier test or the test's own.
        if (System.getSecurityManager() == null)
            System.setSecurityManager(NO_EXIT);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Cleared before super.onCreate, so start-up builds its preferences against this test's
        // application.
        setStatic(PrefsManager.class, "instance", null);
        // Any thread not in this snapshot after onCreate counts as a start-up thread.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        super.onCreate();
        // read from the storage that onCreate has set up, as its first use in a process does
        setStatic(BitmapCache.class, "cacheDir", StorageManager.getInstance().getNetworkCachePath());
        BitmapCache.clearMemory();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // the platform's preferences loader, which idles 10 s before it ends, is no start-up thread of the app
            if (!before.contains(thread) && !thread.getName().equals("SharedPreferences")) {
                try {
                    // Each thread is waited on for at most 10 s. One still running after that is
                    // left alone.
                    thread.join(10000);
                } catch (InterruptedException e) {
                    // With the flag set again, each later join throws at once, so the remaining
                    // threads are not waited for.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * A missing or renamed field throws IllegalStateException, so start-up stops there.
     */
    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
