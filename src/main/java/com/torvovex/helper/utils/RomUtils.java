package com.torvovex.helper.utils;

import android.os.Build;

/**
 * Which vendor system the phone runs.
 */
public class RomUtils {

    /**
     * On Xiaomi and Huawei/Honor systems the accessibility services are listed one level down, in
     * the 「无障碍」 page, so the prompt names that page.
     */
    public static boolean needsAccessibilityHint() {
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        return manufacturer.contains("xiaomi") || manufacturer.contains("huawei")
                || manufacturer.contains("honor");
    }
}
