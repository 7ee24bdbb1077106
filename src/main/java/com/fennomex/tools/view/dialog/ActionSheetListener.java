package com.fennomex.tools.view.dialog;

/**
 * Told which of the other buttons of an ActionSheetDialog was pressed.
 */
public interface ActionSheetListener {
    /**
     * @param sender the dialog
     * @param index  index of the button in the dialog's other-buttons array
     */
    void onItemClick(Object sender, int index);
}
