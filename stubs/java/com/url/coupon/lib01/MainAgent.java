// Stand-in for the Xposed coupon module's entry point (com.url.coupon.lib01.MainAgent), a host
// feature. No Xposed framework is present here, so the framework check answers false.
package com.url.coupon.lib01;

import android.content.Context;

import com.torvovex.helper.utils.LogUtils;

public class MainAgent {

    public static void init(Context context) {
        LogUtils.debug("MainAgent init " + context.getPackageName()
                + ", xposed framework installed: " + isXposedFrameInstall());
    }

    /**
     * The framework is installed when its bridge class is on the system class path.
     */
    public static boolean isXposedFrameInstall() {
        try {
            ClassLoader.getSystemClassLoader().loadClass("de.robv.android.xposed.XposedBridge");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
