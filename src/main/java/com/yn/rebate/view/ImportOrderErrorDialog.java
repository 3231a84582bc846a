/*
 * Dialog fragment shown when an order import fails, with a close button and a confirm button. Each
 * button dismisses the dialog, then tells the ConfirmListener which one was pressed. The dialog
 * cannot be cancelled, and it consumes the back key, so the buttons are the only way out.
 */
package com.yn.rebate.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.app.taoquanbang.R;

import org.xutils.common.util.DensityUtil;

public class ImportOrderErrorDialog extends DialogFragment {
    private View rootView;
    private Dialog dialog;
    ConfirmListener listener = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();

        rootView = LayoutInflater.from(getContext()).inflate(R.layout.importorder_error_window, null);
        dialog = new Dialog(getActivity(), R.style.dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        // Neither outside touches nor the back key cancel the dialog.
        dialog.setCancelable(false);
        dialog.setContentView(rootView);
        Window wndw = dialog.getWindow();
        WindowManager.LayoutParams lp = wndw.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = dm.widthPixels - DensityUtil.dip2px(80);
        wndw.setBackgroundDrawableResource(R.color.trans);
        wndw.setAttributes(lp);

        // Must run after the dialog is built, because it sets a key listener on it.
        initViews();

        return dialog;
    }

    private void initViews() {
        rootView.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close dismisses first, then reports false; with no listener it only dismisses.
                dialog.dismiss();
                if (listener != null) {
                    listener.onButtonClick(false);
                }
            }
        });

        rootView.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm dismisses first, then reports true as goSupport.
                dialog.dismiss();
                if (listener != null) {
                    listener.onButtonClick(true);
                }
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for back consumes it, so back does nothing; other keys get
                // default handling.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    public boolean isShowing() {
        // Precondition: onCreateDialog has run; before that dialog is null.
        return dialog.isShowing();
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public interface ConfirmListener {
        public void onButtonClick(boolean goSupport);
    }

    public static ImportOrderErrorDialog newInstance() {
        ImportOrderErrorDialog frag = new ImportOrderErrorDialog();
        return frag;
    }
}
