/*
 * Builds a wait dialog that cannot be cancelled when onLoadData runs.
 */
package com.fennomex.tools.activitytools;

import com.fennomex.tools.view.TransparentWaitDialog;

public abstract class WaitActivity extends TNormalActivity {
    /**
     * Stays null until onLoadData has run.
     */
    protected TransparentWaitDialog progressDialog = null;

    @Override
    protected void onLoadData() {
        super.onLoadData();
        progressDialog = new TransparentWaitDialog(this);
        progressDialog.setCancelable(false);
    }
}
