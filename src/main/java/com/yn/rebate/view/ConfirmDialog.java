/*
 * Builds the whole dialog in its constructor: it drops the title bar, inflates
 * view_confirm_dialog, fills in the message and wires both buttons to the one captured listener.
 * setConfirmText relabels the confirm button afterwards; the cancel label stays as the layout
 * gives it.
 */
package com.yn.rebate.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.StyleRes;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.app.taoquanbang.R;

/**
 * A message with cancel and confirm buttons. Cancel reports false and confirm reports true to the
 * ConfirmListener; the listener dismisses the dialog itself.
 */
public class ConfirmDialog extends Dialog {
    /**
     * Kept as a field so setConfirmText can relabel it after construction.
     */
    private Button confirmButton;

    public ConfirmDialog(Context context, @StyleRes int theme, String message, final ConfirmListener listener) {
        super(context, theme);
        // Must come before setContentView, because Android rejects a window feature request once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_confirm_dialog);
        ((TextView) findViewById(R.id.confirm_dialog_message)).setText(message);
        confirmButton = findViewById(R.id.confirm_dialog_ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm(ConfirmDialog.this, true);
            }
        });
        findViewById(R.id.confirm_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm(ConfirmDialog.this, false);
            }
        });
    }

    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    public interface ConfirmListener {
        void onConfirm(Dialog dialog, boolean confirmed);
    }
}
