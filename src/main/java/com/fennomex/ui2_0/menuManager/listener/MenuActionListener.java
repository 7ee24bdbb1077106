/*
 * Callbacks for confirming, cancelling, resetting or dismissing a menu.
 */
package com.fennomex.ui2_0.menuManager.listener;

public interface MenuActionListener extends MenuListener {
    void onConfirm();
    void onCancel();
    void onReset();
    void onDismiss();
}
