/*
 * Lazily created singleton that shows a floating hint over other apps through WindowManager. The
 * hint view and its layout parameters are built on the first show and reused for every later show.
 * show adds the view, sets a click handler that opens this app, hides the hint and cancels a
 * notification, and schedules an automatic hide after 5 seconds. The shown flag keeps show and
 * hide from adding or removing the view twice.
 */
package com.yn.rebate.view;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.accessib.coupon.lib.utils.HintFrame;
import com.app.taoquanbang.R;
import com.common.cliplib.util.GsonHolder;
import com.torvovex.helper.utils.FloatWindowUtils;

@SuppressWarnings("ConstantConditions")
public class HintWindow {
    private static HintWindow instance = null;

    private View hintView;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams layoutParams = null;

    /**
     * The application context is kept so the singleton holds no Activity.
     */
    private Context appContext;
    private Handler handler;
    private boolean shown;

    private HintWindow(Context context) {
        this.appContext = context.getApplicationContext();
        this.windowManager = ((WindowManager) this.appContext.getSystemService(Context.WINDOW_SERVICE));
        // Handler() binds to the calling thread's Looper, so the first getInstance call must come
        // from a thread that has one, such as the main thread.
        this.handler = new Handler();
    }

    public static HintWindow getInstance() {
        // Double-checked creation, so at most one instance is built even when several threads call
        // this at once.
        if (instance== null) {
            synchronized (HintFrame.class) {
                if (instance== null) {
                    instance = new HintWindow(GsonHolder.getContext());
                }
            }
        }
        return instance;
    }

    public void show() {
        // Does nothing while already shown, so the view is never added twice.
        if (!this.shown) {
            this.shown = true;
            // Built only on the first show; later shows re-add the same hintView with the same
            // parameters.
            if (this.layoutParams == null) {
                this.hintView = LayoutInflater.from(this.appContext).inflate(R.layout.hint_window, null);
                ((TextView) this.hintView.findViewById(R.id.hint_window_desc)).setText("请打开"
                        + this.appContext.getString(R.string.app_name) + "查看");

                // The window type depends on SDK level and overlay permission. SDK 26 and up get
                // the overlay type; SDK 19–23 get the second type, unless on 23 with overlay
                // permission.
                int windowType = WindowManager.LayoutParams.TYPE_PHONE;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this.appContext)) {
                    windowType = WindowManager.LayoutParams.TYPE_PHONE;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    windowType = WindowManager.LayoutParams.TYPE_TOAST;
                }

                this.layoutParams = new WindowManager.LayoutParams();
                DisplayMetrics displayMetrics = this.appContext.getResources().getDisplayMetrics();
                this.layoutParams.x = 0;
                this.layoutParams.y = 0;
                this.layoutParams.gravity = 49;
                // The window spans the screen width less 40 px and is placed at offset 0, 0.
                this.layoutParams.width = (displayMetrics.widthPixels - 40);
                this.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                this.layoutParams.type = windowType;
                this.layoutParams.flags = (0x40028);
            }
            this.windowManager.addView(this.hintView, this.layoutParams);
            // The listener is set again on each show, replacing the earlier one. A click opens
            // this app's package, hides the hint and cancels notification id 79.
            this.hintView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FloatWindowUtils.launchApp(appContext, HintWindow.this.appContext.getPackageName());
                    HintWindow.this.hide();
                    ((NotificationManager)appContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(79);
                }
            });
            // Auto-hides after 5 seconds; if the window is already hidden, the shown check makes
            // this do nothing. An earlier showing's pending auto-hide is dropped first.
            this.handler.removeCallbacksAndMessages(null);
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (HintWindow.this.shown) {
                        HintWindow.this.hide();
                    }
                }
            }, 5000L);
        }
    }

    public boolean isShown() {
        return this.shown;
    }

    public void hide() {
        // Acts only while shown; the flag is cleared before removeView so a later show can add the
        // view again.
        if ((shown) && (this.windowManager != null) && (this.hintView != null)) {
            this.shown = false;
            this.windowManager.removeView(this.hintView);
        }
    }
}
