/*
 * Single process-wide access point for the app's preferences, backed by a SharedPrefsStore.
 * getInstance builds the instance lazily from the application context. Every put and get is passed
 * on to the store; any exception is printed and swallowed, and in that case a getter returns the
 * caller's default value.
 */
package com.fennomex.common;

import android.content.Context;

public class PrefsManager {

    /**
     * Created by the first getInstance call; later calls ignore the context they pass.
     */
    private static PrefsManager instance = null;
    private KeyValueStore store = null;

    private PrefsManager(Context context) {
        this.store = new SharedPrefsStore(context);
    }

    public static PrefsManager getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context rather than the caller's means the singleton does
            // not keep an activity alive.
            instance = new PrefsManager(context.getApplicationContext());
        }
        return instance;
    }

    public void putInt(String key, int value) {
        try {
            store.putInt(key, value);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void putLong(String key, long value) {
        try {
            store.putLong(key, value);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void putString(String key, String value) {
        try {
            store.putString(key, value);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void putBoolean(String key, boolean value) {
        try {
            store.putBoolean(key, value);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public int getInt(String key, int defValue) {
        int value = defValue;
        try {
            value = store.getInt(key, defValue);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public long getLong(String key, long defValue) {
        long value = defValue;
        try {
            value = store.getLong(key, defValue);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public boolean getBoolean(String key, boolean defValue) {
        boolean value = defValue;
        try {
            value = store.getBoolean(key, defValue);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return value;
    }
}
