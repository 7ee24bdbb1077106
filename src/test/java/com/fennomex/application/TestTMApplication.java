package com.fennomex.application;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

import java.util.Set;

/**
 * The host's part of start-up: Robolectric's device has no SD card mounted, while the app keeps all
 * its folders on it. Robolectric takes this class (the application's name with a "Test" prefix) in
 * place of TMApplication for every test, mounts the card, then runs TMApplication's own onCreate and
 * waits for the start-up threads it began, so that they end inside the test that started them and not
 * after Robolectric has reset the device for the next one.
 */
public class TestTMApplication extends TMApplication {
    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        super.onCreate();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread)) {
                try {
                    thread.join(10000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
}
