/*
 * Wraps android.util.Log at verbose, debug, info and error levels; the one-argument forms write
 * under the tag TorvoVex and the two-argument forms under the caller's tag.
 */
package com.torvovex.helper.utils;

import android.util.Log;

/**
 * The app's logging. log, debug and info write only while debug is on (TorvoVexApp sets it from
 * BuildConfig.DEBUG); error always writes.
 */
public class LogUtils {

    private static final String TAG = "TorvoVex";

    /**
     * AppInitializer copies this value into xUtils once at init, so a later change does not reach
     * xUtils.
     */
    public static boolean debug = false;

    public static void log(String msg) {
        if (debug) {
            Log.v(TAG, msg);
        }
    }

    public static void log(String tag, String msg) {
        if (debug) {
            Log.v(tag, msg);
        }
    }

    /**
     * Delegates to log(tag, msg), so it is gated by debug as well.
     */
    public static void logWithTag(String tag, String msg) {
        log(tag, msg);
    }

    public static void debug(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    /**
     * Delegates to debug(tag, msg), gated the same way.
     */
    public static void debugWithTag(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String msg) {
        if (debug) {
            Log.i(TAG, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (debug) {
            Log.i(tag, msg);
        }
    }

    /**
     * Not gated, so errors reach logcat in release builds too.
     */
    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
