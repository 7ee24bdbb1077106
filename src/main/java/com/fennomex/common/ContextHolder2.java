/*
 * Base type that keeps the Context given at construction so subclasses can use it.
 */
package com.fennomex.common;

import android.content.Context;

public abstract class ContextHolder2 {
    protected Context context = null;

    public ContextHolder2(Context context) {
        this.context = context;
    }
}
