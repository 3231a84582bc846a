// Stand-in for the maker's clip library (com.common.cliplib): whether an app is installed, from
// the PackageManager (here: Mobile Taobao, package com.taobao.taobao).
package com.common.cliplib.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInstallUtils {

    public static boolean isTaobaoInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.taobao.taobao", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
