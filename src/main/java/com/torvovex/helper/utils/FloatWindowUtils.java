package com.torvovex.helper.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

/**
 * The floating window's state and permission, plus the Taobao and package look-ups its callers
 * share. The floating window is on when the user wants it (pref show_float_open) and the overlay
 * permission is granted; the window itself is shown by the receiver of the SHOW_FLOAT_* broadcasts.
 */
public class FloatWindowUtils {

    private static final String TAOBAO_PACKAGE = "com.taobao.taobao";
    private static final String ACTION_SHOW_FLOAT_OPEN = "com.app.taoquanbang.brocast.helper.SHOW_FLOAT_OPEN";
    private static final String ACTION_SHOW_FLOAT_CLOSE = "com.app.taoquanbang.brocast.helper.SHOW_FLOAT_CLOSE";

    /**
     * Whether the app may draw over other apps. Before Android 6 the permission is granted at install.
     */
    public static boolean hasPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.canDrawOverlays(context);
    }

    /**
     * Opens the system's overlay-permission page for this app. Returns false when the page cannot be
     * opened, so no result will come back; that failure is remembered as float_open_fail, which the
     * callers count as granted.
     */
    public static boolean requestPermission(View view) {
        Context context = view.getContext();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        if (start(context, overlayPermissionIntent(context))) {
            return true;
        }
        PrefsUtil.put("float_open_fail", true);
        return false;
    }

    public static boolean isFloatWindowOpen(Context context) {
        return PrefsUtil.getBoolean("show_float_open", true) && hasPermission(context);
    }

    /**
     * Turns the floating window off if it is open, otherwise on. Turning it on without the overlay
     * permission opens the permission page for requestCode instead. Returns true when it acted.
     * The anchor is the view the user tapped.
     */
    public static boolean toggleFloatWindow(View anchor, Activity activity, int requestCode) {
        if (isFloatWindowOpen(activity)) {
            PrefsUtil.put("show_float_open", false);
            activity.sendBroadcast(new Intent(ACTION_SHOW_FLOAT_CLOSE));
            return true;
        }
        PrefsUtil.put("show_float_open", true);
        if (hasPermission(activity)) {
            activity.sendBroadcast(new Intent(ACTION_SHOW_FLOAT_OPEN));
            return true;
        }
        try {
            activity.startActivityForResult(overlayPermissionIntent(activity), requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            PrefsUtil.put("float_open_fail", true);
            return false;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Brings the named app to the front through its launch intent.
     */
    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Opens url in the Taobao app. Returns false when Taobao is not installed or will not open it.
     */
    public static boolean openUrlInTaobao(Context context, String url) {
        if (!isAppInstalled(context, TAOBAO_PACKAGE)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage(TAOBAO_PACKAGE);
        return start(context, intent);
    }

    private static Intent overlayPermissionIntent(Context context) {
        return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
    }

    /**
     * Starts intent from context, in a new task when context is no activity. Returns false when
     * nothing handles it.
     */
    private static boolean start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Asks Taobao's image CDN for a picture of the given size: a "75x75" thumbnail suffix becomes
     * size, and an alicdn picture without one gets "_<width>x<width><quality>.jpg". A "//" URL gets
     * http. Other URLs stay as they are.
     */
    public static String resizeImageUrl(String url, String size, String width, String quality) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        if (url.startsWith("//")) {
            url = "http:" + url;
        }
        if (url.contains("75x75")) {
            return url.replace("75x75", size + quality);
        }
        if (url.contains("alicdn.com") && !url.matches(".*_\\d+x\\d+.*\\.jpg$")) {
            return url + "_" + width + "x" + width + quality + ".jpg";
        }
        return url;
    }
}
