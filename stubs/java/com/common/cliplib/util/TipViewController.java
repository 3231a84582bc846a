// Stand-in for the maker's clip library (com.common.cliplib): keeps the rebate server's address
// (setDomain) and its commission config (setCommissionConfig), runs the clip's coupon-to-link
// conversion (loadingChangeForApp), and shows or hides the library's float tip view, a small
// label over other apps ("查券", or "查券·返利" while the config's audit is 1).
package com.common.cliplib.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.common.cliplib.AbstractClip;
import com.common.cliplib.network.data.Coupon;
import com.common.cliplib.network.http.GoldConfigResponse;

public class TipViewController {

    private static TipViewController instance;

    private AbstractClip clip;
    private String domain;
    private GoldConfigResponse.GoldConfig commissionConfig;
    private WindowManager windowManager;
    private View tipView;

    public interface ChangeOverCallback {
        void onSuccess(Coupon coupon, boolean isSpecial);
    }

    public static synchronized TipViewController getInstance() {
        if (instance == null) {
            instance = new TipViewController();
        }
        return instance;
    }

    public static TipViewController getInstance(AbstractClip clip) {
        TipViewController controller = getInstance();
        controller.clip = clip;
        return controller;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setCommissionConfig(GoldConfigResponse.GoldConfig config) {
        this.commissionConfig = config;
    }

    public boolean isShowView() {
        return tipView != null;
    }

    /**
     * Has the clip turn couponId into the coupon's link; callback gets the coupon, or null. The
     * callers pass false for the third argument, whose meaning the callers do not show; it is not
     * used here.
     */
    public void loadingChangeForApp(String couponId, boolean isSpecial, boolean flag,
            ChangeOverCallback callback) {
        clip.change(domain, couponId, isSpecial, callback);
    }

    public void show(Context context) {
        if (tipView != null) {
            return;
        }
        Context app = context.getApplicationContext();
        TextView label = new TextView(app);
        boolean commission = commissionConfig != null && commissionConfig.getAudit() == 1;
        label.setText(commission ? "查券·返利" : "查券");
        label.setTextColor(Color.WHITE);
        label.setBackgroundColor(0xCCFF3B5B);
        label.setPadding(24, 12, 24, 12);
        int type = Build.VERSION.SDK_INT >= 26
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        try {
            windowManager.addView(label, params);
            tipView = label;
        } catch (RuntimeException e) {
            // No overlay permission: the view cannot be placed over other apps.
            Logger.log("TipViewController", "float view not shown " + e);
        }
    }

    public void hide() {
        if (tipView == null) {
            return;
        }
        windowManager.removeView(tipView);
        tipView = null;
    }
}
