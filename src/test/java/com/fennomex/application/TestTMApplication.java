package com.fennomex.application;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part of start-up: Robolectric's device has no SD card mounted, while the app keeps all
 * its folders on it. Robolectric takes this class (the application's name with a "Test" prefix) in
 * place of TMApplication for every test, mounts the card, then runs TMApplication's own onCreate.
 */
public class TestTMApplication extends TMApplication {
    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        super.onCreate();
    }
}
