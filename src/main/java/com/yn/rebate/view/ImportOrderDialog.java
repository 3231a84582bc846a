/*
 * Dialog fragment where the user types an order number and confirms it. The confirm button checks
 * that the text is present and numeric, then hands it to the OrderInputListener while the dialog
 * stays open; on failure it shows an error line instead. While the field is empty, a hint sits
 * centered over it and the input's left padding lines the cursor up with that hint. Once text is
 * entered, the text is centered and the padding removed. The padding is measured once, after the
 * first layout pass.
 */
package com.yn.rebate.view;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.taoquanbang.R;
import com.common.cliplib.service.ClipboardService;

import org.xutils.common.util.DensityUtil;

public class ImportOrderDialog extends DialogFragment {
    private View rootView;
    private Dialog dialog;
    private EditText orderInput;
    private TextView orderHint,errorText;
    /**
     * Null until setOnOrderSubmitListener is called; a valid order is then accepted without any
     * callback.
     */
    OrderInputListener listener = null;
    /**
     * Stays 0 until the first layout pass measures it, so text changes before that use no padding.
     */
    private int hintPadding = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();

        rootView = LayoutInflater.from(getContext()).inflate(R.layout.importorder_window, null);
        // The views are wired before the dialog exists; the click handlers only read the dialog
        // field when clicked, after it is set below.
        initViews();

        dialog = new Dialog(getActivity(), R.style.dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside do not close it, but the dialog stays cancelable, so the back key still
        // does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(rootView);
        Window wndw = dialog.getWindow();
        WindowManager.LayoutParams lp = wndw.getAttributes();
        lp.gravity = Gravity.CENTER;
        // The width is the screen width less 80 dp. Example: a 1080 px screen at density 3 gives
        // 1080 - 240 = 840 px.
        lp.width = dm.widthPixels - DensityUtil.dip2px(80);
        wndw.setBackgroundDrawableResource(R.color.trans);
        wndw.setAttributes(lp);
        return dialog;
    }

    private void initViews() {
        orderInput = rootView.findViewById(R.id.et_order);
        orderHint = rootView.findViewById(R.id.tv_order);
        errorText=rootView.findViewById(R.id.importorder_net_error);

        rootView.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        rootView.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: empty text first, then ClipboardService.isNumeric; only
                // text that passes both reaches the listener.
                if(TextUtils.isEmpty(orderInput.getText())){
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText("订单号不能为空!");
                }else{
                    if(!ClipboardService.isNumeric(orderInput.getText().toString())){
                        errorText.setVisibility(View.VISIBLE);
                        errorText.setText("请输入正确的订单号!");
                    }else{
                        // The dialog is not dismissed here; the caller closes it or calls
                        // showNetworkError.
                        if (listener != null) {
                            listener.onOrderSubmitted(orderInput.getText().toString());
                        }
                        errorText.setVisibility(View.GONE);
                    }
                }
            }
        });

        orderInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text shows the hint and left-aligns the cursor at hintPadding; any text
                // hides the hint and centers the input with no padding.
                if (TextUtils.isEmpty(s)) {
                    orderHint.setVisibility(View.VISIBLE);
                    orderInput.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    orderInput.setPadding(hintPadding, 0, 0, 0);
                } else {
                    orderHint.setVisibility(View.GONE);
                    orderInput.setGravity(Gravity.CENTER);
                    orderInput.setPadding(0, 0, 0, 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        final RelativeLayout orderLayout = rootView.findViewById(R.id.rl_order);
        orderLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //这里计算hint居中所需的左边距
                hintPadding = (orderLayout.getWidth() - orderHint.getWidth())/2;
                // Example: a 600 px row with a 200 px hint gives 200 px; a hint wider than the row
                // gives 0. The listener is then removed, so this runs only once.
                hintPadding = hintPadding<0 ? 0 : hintPadding;
                orderInput.setPadding(hintPadding, 0, 0, 0);

                //然后再使用完毕后，需要将该监听从ViewTreeObserver移除掉
                orderLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Precondition: onCreateDialog has run, since errorText is found there.
     */
    public void showNetworkError() {
        errorText.setVisibility(View.VISIBLE);
        errorText.setText("网络不好，请重试");
    }


    public void setOnOrderSubmitListener(OrderInputListener listener) {
        this.listener = listener;
    }

    public interface OrderInputListener {
        public void onOrderSubmitted(String orderId);
    }

    /**
     * Takes no arguments; set the listener on the returned fragment before showing it.
     */
    public static ImportOrderDialog newInstance() {
        ImportOrderDialog frag = new ImportOrderDialog();
        return frag;
    }
}
