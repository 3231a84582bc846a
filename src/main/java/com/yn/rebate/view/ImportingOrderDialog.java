/*
 * Dialog fragment that shows import progress as a percentage in a CircleProgressView and a text
 * label. It sets the circle's maximum to 100 so a progress value maps directly to a percent of the
 * arc. Its close and confirm buttons dismiss it and report which one was pressed. It reports
 * visibility changes to its ProgressDialogListener when it is shown and when it is dismissed. The
 * dialog cannot be cancelled, and it consumes the back key.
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
import android.widget.TextView;

import com.app.taoquanbang.R;

import org.xutils.common.util.DensityUtil;

public class ImportingOrderDialog extends DialogFragment {
    private View rootView;
    private Dialog dialog;
    private CircleProgressView progressCircle;
    private TextView progressText;
    /**
     * Null until setListener is called; every callback checks for null first.
     */
    ProgressDialogListener listener = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();

        rootView = LayoutInflater.from(getContext()).inflate(R.layout.importing_order_window, null);
        dialog = new Dialog(getActivity(), R.style.dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(rootView);
        Window wndw = dialog.getWindow();
        WindowManager.LayoutParams lp = wndw.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = dm.widthPixels - DensityUtil.dip2px(80);
        wndw.setBackgroundDrawableResource(R.color.trans);
        wndw.setAttributes(lp);

        initViews();

        return dialog;
    }

    private void initViews() {
        progressCircle = rootView.findViewById(R.id.progress_circle);
        // With a maximum of 100, a progress value is the percent of the arc drawn.
        progressCircle.setDurationSecondsMax(100);
        progressText = rootView.findViewById(R.id.progress_text);
        // The dialog starts at 1%, a 3.6° arc labelled "1%".
        setProgress(1);

        rootView.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close reports true and confirm reports false.
                dialog.dismiss();
                if (listener != null) {
                    listener.onButtonClick(true);
                }
            }
        });

        rootView.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onButtonClick(false);
                }
            }
        });

        // Showing the fragment sets its own dismiss listener in place of this one; onDismiss below
        // reports every dismissal, including the ones from the two buttons.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (listener != null) {
                    listener.onVisibilityChanged(false);
                }
            }
        });

        // Reports that the dialog became visible when it is shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (listener != null) {
                    listener.onVisibilityChanged(true);
                }
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes the back key, so back does nothing; other keys get default handling.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Runs on every dismissal of the fragment's dialog and reports that it is no longer
        // visible.
        super.onDismiss(dialogInterface);
        if (listener != null) {
            listener.onVisibilityChanged(false);
        }
    }

    public void setProgress(int progress) {
        // Sets the value directly with no animation. Example: 45 draws a 162° arc and shows "45%".
        // Precondition: onCreateDialog has run, since the views are found there.
        progressCircle.setDurationsecondscurrent(progress);
        progressText.setText(progress+"%");
    }

    public boolean isShowing() {
        // Precondition: onCreateDialog has run; before that dialog is null.
        return dialog.isShowing();
    }

    public void setListener(ProgressDialogListener listener) {
        this.listener = listener;
    }

    public interface ProgressDialogListener {
        public void onButtonClick(boolean close);

        public void onVisibilityChanged(boolean isVisible);
    }

    public static ImportingOrderDialog newInstance() {
        ImportingOrderDialog frag = new ImportingOrderDialog();
        return frag;
    }
}
