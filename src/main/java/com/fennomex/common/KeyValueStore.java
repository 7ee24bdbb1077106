/*
 * Typed key/value contract bound to a context. SharedPrefsStore implements it, and PrefsManager
 * sends every preference read and write to that implementation.
 */
package com.fennomex.common;

import android.content.Context;

public abstract class KeyValueStore extends ContextHolder2 {

    public KeyValueStore(Context context) {
        super(context);
    }

    public abstract void putInt(String key, int value);
    public abstract void putLong(String key, long value);
    public abstract void putString(String key, String value);
    public abstract void putBoolean(String key, boolean value);

    public abstract int getInt(String key, int defValue);
    public abstract long getLong(String key, long defValue);
    public abstract boolean getBoolean(String key, boolean defValue);
}
