/*
 * Converts scaled pixels to device pixels.
 */
package com.torvovex.helper.utils;

import android.content.Context;

/**
 * Unit conversion for text sizes.
 */
public class DensityUtil2 {

    public static int sp2px(Context context, float sp) {
        // Adding 0.5 before the int cast rounds: 13sp at scale 1.5 is 19.5, giving 20.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
