// Stand-in for the maker's clip library (com.common.cliplib): the library's log, written through
// the app's LogUtils while ClipAgent.setDebug(true) is in force.
package com.common.cliplib.util;

import com.torvovex.helper.utils.LogUtils;

public class Logger {

    private static boolean debug;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void log(String msg) {
        if (debug) {
            LogUtils.log(msg);
        }
    }

    public static void log(String tag, String msg) {
        if (debug) {
            LogUtils.log(tag, msg);
        }
    }
}
