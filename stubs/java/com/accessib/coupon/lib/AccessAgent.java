// Stand-in for the accessibility coupon library's entry point (com.accessib.coupon.lib.AccessAgent),
// a device feature: it keeps the application and the pages it was set up with.
package com.accessib.coupon.lib;

import android.app.Application;

import com.torvovex.helper.utils.LogUtils;

import java.util.List;

public class AccessAgent {

    private static boolean debug;
    private static Application application;
    private static List<?> pages;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    /**
     * pages holds Pair(activity class, page index) entries for the screens the helper watches.
     */
    public static void init(Application app, List<?> pageList) {
        application = app;
        pages = pageList;
        if (debug) {
            LogUtils.debug("AccessAgent init " + app.getPackageName() + " pages " + pageList.size());
        }
    }
}
