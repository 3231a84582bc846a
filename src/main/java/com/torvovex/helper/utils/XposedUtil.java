package com.torvovex.helper.utils;

import android.content.Context;
import android.os.Build;

/**
 * Whether the Xposed coupon module (com.url.coupon.lib01) can work on this device, and which
 * contact options the build offers.
 */
public class XposedUtil {

    /**
     * The Xposed framework runs on Android versions up to 8.1; on newer systems the module is not
     * started.
     */
    public static boolean isSupport() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1;
    }

    /**
     * True when the build carries no QQ Connect SDK (com.tencent.tauth), so support is reached
     * through the QQ group link and the WeChat customer-service popup instead.
     */
    public static boolean isWithoutQQConnect(Context context) {
        try {
            context.getClassLoader().loadClass("com.tencent.tauth.Tencent");
            return false;
        } catch (ClassNotFoundException e) {
            return true;
        }
    }
}
