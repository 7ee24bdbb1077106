/*
 * Declares three no-argument hooks, prepare, execute and finish, for an implementer to supply.
 */
package com.fennomex.callback;

public interface TaskCallback {
    public void prepare();

    public void execute();

    public void finish();
}
