// Stand-in for the accessibility coupon library's ROM check (com.accessib.coupon.lib.utils.XiaoMiUtils),
// a device feature: MIUI is recognised by its version system property.
package com.accessib.coupon.lib.utils;

import android.os.SystemProperties;
import android.text.TextUtils;

public class XiaoMiUtils {

    public static boolean isMIUI() {
        return !TextUtils.isEmpty(SystemProperties.get("ro.miui.ui.version.name", ""));
    }
}
