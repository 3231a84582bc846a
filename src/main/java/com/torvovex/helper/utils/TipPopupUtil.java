/*
 * Builds the bubble entirely in code, wraps it in a PopupWindow dropped just below the anchor, and
 * schedules the close on the anchor's own message queue. No state is kept between calls, so each
 * call makes a new popup. showTipRes only resolves the string resource and hands off to showTip.
 */
package com.torvovex.helper.utils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A short tip in a small popup below the view that was tapped; it closes on an outside touch or
 * after a few seconds.
 */
public class TipPopupUtil {

    /**
     * Delay in milliseconds before the scheduled close.
     */
    private static final long SHOW_MILLIS = 2500;

    public static void showTip(View anchor, String text) {
        TextView textView = new TextView(anchor.getContext());
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        // 8dp converted to pixels for the screen density, e.g. 16 px at density 2.0; the same
        // value sets the padding and, halved, the corner radius (8 px here).
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                anchor.getResources().getDisplayMetrics());
        textView.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(padding / 2f);
        textView.setBackgroundDrawable(background);

        final PopupWindow popup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is needed for setOutsideTouchable to close the popup on older
        // Android versions; a transparent one keeps the text view's own rounded background
        // visible.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        popup.showAsDropDown(anchor);
        anchor.postDelayed(new Runnable() {
            @Override
            public void run() {
                // An outside touch may already have closed the popup during the delay.
                if (popup.isShowing()) {
                    popup.dismiss();
                }
            }
        }, SHOW_MILLIS);
    }

    public static void showTipRes(View anchor, int textResId) {
        showTip(anchor, anchor.getContext().getString(textResId));
    }
}
