/*
 * Singleton that keeps the user's picked flash-sale items and one overlay TextView.
 * startPanicBuying replaces the kept list and the current id, then, only when the overlay
 * permission is granted, hands over to showPanicWindow. showPanicWindow builds and adds the view
 * when none is attached and then sets its text from describeCurrent, so repeated calls update the
 * window already shown. A tap removes the view and clears the field, so the next call adds a fresh
 * one. The context comes from GsonUtils, which must be initialized first.
 */
package com.torvovex.helper.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.torvovex.helper.network.data.PanicBuyingModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The flash-sale floating window: it keeps the items the user picked and shows, over other apps,
 * how many there are and when the sale of the one being waited for starts. A tap on the window closes it.
 */
public class FloatWindowManager {

    private static FloatWindowManager instance;

    private final List<PanicBuyingModel> panicList = new ArrayList<>();
    /**
     * Id of the item whose start time the window shows; matched with equals against each kept
     * item's getId.
     */
    private String currentId;
    /**
     * Null while no window is attached; non-null means the view is in the window manager, so
     * showPanicWindow only rewrites its text.
     */
    private TextView panicView;

    public static synchronized FloatWindowManager getInstance() {
        if (instance == null) {
            instance = new FloatWindowManager();
        }
        return instance;
    }

    /**
     * Replaces the kept selection with selected (PanicBuyingModel items) and shows the window for
     * the item currentId. Without the overlay permission the selection is kept and nothing is shown.
     */
    public void startPanicBuying(List<?> selected, String currentId) {
        panicList.clear();
        // Each element is cast to PanicBuyingModel, so a list holding any other type throws
        // ClassCastException here, after the old selection has already been cleared.
        for (Object item : selected) {
            panicList.add((PanicBuyingModel) item);
        }
        this.currentId = currentId;
        // Application context set by GsonUtils.init; null if that has not run yet.
        Context context = GsonUtils.getContext();
        if (!FloatWindowUtils.hasPermission(context)) {
            LogUtils.log("startPanicBuying: no overlay permission, " + panicList.size() + " items kept");
            return;
        }
        showPanicWindow(context);
    }

    private void showPanicWindow(Context context) {
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (panicView == null) {
            panicView = new TextView(context);
            panicView.setTextColor(Color.WHITE);
            // ARGB: alpha 0xCC (about 80% opaque) over a red-pink.
            panicView.setBackgroundColor(0xCCFF3B5B);
            panicView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            // 8dp in pixels, for example 24 px at density 3.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                    context.getResources().getDisplayMetrics());
            panicView.setPadding(padding, padding, padding, padding);
            panicView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the window manager captured when the view was added; clearing the field
                    // lets a later showPanicWindow add a new view.
                    windowManager.removeView(panicView);
                    panicView = null;
                }
            });
            // From Android 8.0 overlays must use TYPE_APPLICATION_OVERLAY, older releases take
            // TYPE_PHONE; FLAG_NOT_FOCUSABLE leaves key input to the app underneath.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            // Top corner on the end side, the right in left-to-right layouts.
            params.gravity = Gravity.TOP | Gravity.END;
            windowManager.addView(panicView, params);
        }
        panicView.setText(describeCurrent());
    }

    private String describeCurrent() {
        // Start time is read as epoch milliseconds and shown as 24-hour hour:minute in the
        // device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.CHINA);
        for (PanicBuyingModel model : panicList) {
            // The first match wins, giving for example "抢购(2件)" then "10:00 开抢" on a second line.
            if (model.getId().equals(currentId)) {
                return "抢购(" + panicList.size() + "件)\n"
                        + format.format(new Date(model.getStarttime())) + " 开抢";
            }
        }
        // No kept item matches currentId, including when it is null: only the count is shown.
        return "抢购(" + panicList.size() + "件)";
    }
}
