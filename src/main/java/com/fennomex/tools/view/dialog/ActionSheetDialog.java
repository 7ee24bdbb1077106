/*
 * Builds a dialog from an inflated layout. Title and message views are hidden when their text is
 * null. A red destructive button and one button per other title are inflated into the button
 * column. The cancel button is either hidden or wired to dismiss. Window gravity and width then
 * make it a bottom sheet or a centered box.
 */
package com.fennomex.tools.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvetec.xpro.R;

/**
 * A title, a message and a column of buttons, either as a sheet at the bottom of the screen
 * (ActionSheet) or as a box in its middle (Alert). Pressing one of the other buttons tells the
 * listener its index and closes the dialog; the cancel button only closes it.
 */
public class ActionSheetDialog extends Dialog {

    public enum DialogStyle {
        ActionSheet, Alert
    }

    private final ActionSheetListener listener;

    public ActionSheetDialog(String title, String message, String cancelTitle, String destructiveTitle,
                             String[] otherTitles, Context context, DialogStyle style, ActionSheetListener listener) {
        super(context, R.style.TransparentDialog);
        this.listener = listener;
        // Inflated without a parent because setContentView attaches it to the dialog's window.
        View root = LayoutInflater.from(context).inflate(R.layout.action_sheet_dialog, null);
        setContentView(root);

        setText((TextView) root.findViewById(R.id.action_sheet_title), title);
        setText((TextView) root.findViewById(R.id.action_sheet_message), message);

        LinearLayout buttons = (LinearLayout) root.findViewById(R.id.action_sheet_buttons);
        // Exactly two other buttons in an Alert sit side by side. The orientation must be set
        // before addButton runs, because addButton reads it to give each button equal weight.
        if (style == DialogStyle.Alert && otherTitles != null && otherTitles.length == 2)
            buttons.setOrientation(LinearLayout.HORIZONTAL);
        if (destructiveTitle != null)
            addButton(buttons, destructiveTitle, -1).setTextColor(Color.RED);
        if (otherTitles != null) {
            for (int i = 0; i < otherTitles.length; i++)
                addButton(buttons, otherTitles[i], i);
        }

        Button cancel = (Button) root.findViewById(R.id.action_sheet_cancel);
        if (cancelTitle == null) {
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setText(cancelTitle);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        if (style == DialogStyle.ActionSheet) {
            params.gravity = Gravity.BOTTOM;
            // The sheet spans the full screen width; for Alert the width is left as the window has
            // it.
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            params.gravity = Gravity.CENTER;
        }
        window.setAttributes(params);
    }

    private void setText(TextView view, String text) {
        if (text == null)
            view.setVisibility(View.GONE);
        else
            view.setText(text);
    }

    private Button addButton(LinearLayout buttons, String title, final int index) {
        // Inflating with the parent but not attaching applies the layout's LinearLayout params;
        // the button is then appended at the end.
        Button button = (Button) LayoutInflater.from(getContext()).inflate(R.layout.action_sheet_button, buttons, false);
        button.setText(title);
        if (buttons.getOrientation() == LinearLayout.HORIZONTAL)
            button.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener is told; with a null listener the click
                // only closes it.
                dismiss();
                if (listener != null)
                    listener.onItemClick(ActionSheetDialog.this, index);
            }
        });
        buttons.addView(button);
        return button;
    }
}
