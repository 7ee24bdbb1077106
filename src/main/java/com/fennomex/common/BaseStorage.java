/*
 * Abstract base that only forwards a Context to ContextHolder2 and adds nothing.
 */
package com.fennomex.common;

import android.content.Context;

public abstract class BaseStorage extends ContextHolder2 {
    public BaseStorage(Context ctx) {
        super(ctx);
    }

}
