package com.torvovex.helper.utils;

import android.os.Build;

/**
 * Device quirks the screens allow for.
 */
public class ConfigUtils {

    /**
     * On Android 8.0 and 8.1 the overlay permission reads as off for a moment after the user comes
     * back from granting it, so the state is read again a little later.
     */
    public static boolean needDelayedCheck() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.O
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1;
    }
}
