/*
 * Implements KeyValueStore on the app's default SharedPreferences. Reads go through one
 * SharedPreferences object, and writes go through one editor created in the constructor.
 */
package com.fennomex.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPrefsStore extends KeyValueStore {

    private static final String TAG = SharedPrefsStore.class.getSimpleName();

    private SharedPreferences prefs = null;
    /**
     * One editor is reused for every put, and each put commits on its own, so values are written
     * one at a time.
     */
    private SharedPreferences.Editor editor = null;

    public SharedPrefsStore(Context context) {
        super(context);

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
    }

    @Override
    public void putInt(String key, int value) {
        editor.putInt(key, value);
        // commit writes synchronously before it returns, so a value put here is already persisted
        // when the call ends.
        editor.commit();
    }

    @Override
    public void putLong(String key, long value) {
        editor.putLong(key, value);
        editor.commit();
    }

    @Override
    public void putString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    @Override
    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    @Override
    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    @Override
    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }
}
