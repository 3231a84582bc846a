package com.torvovex.helper.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the vendor's auto-start / background-protection page (the system settings page where an app
 * is allowed to keep running) and opens it with a hint naming what to allow.
 */
public class PackageSearcher {

    private static final String[][] PROTECT_PAGES = {
            {"com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
            {"com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"},
            {"com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
            {"com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"},
            {"com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager"},
            {"com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"},
            {"com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity"},
            {"com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"},
    };

    private final String packageName;
    private final String className;

    public PackageSearcher(String packageName, String className) {
        this.packageName = packageName;
        this.className = className;
    }

    /**
     * Returns the protection pages this phone has; the first is opened and hint is shown as a
     * toast ("请允许" + hint). An empty list means the phone has none of them.
     */
    public static List<PackageSearcher> search(Context context, String hint) {
        PackageManager pm = context.getPackageManager();
        List<PackageSearcher> found = new ArrayList<>();
        for (String[] page : PROTECT_PAGES) {
            Intent intent = new Intent().setComponent(new ComponentName(page[0], page[1]));
            if (pm.resolveActivity(intent, 0) != null) {
                found.add(new PackageSearcher(page[0], page[1]));
            }
        }
        if (!found.isEmpty()) {
            PackageSearcher first = found.get(0);
            Intent intent = new Intent().setComponent(new ComponentName(first.packageName, first.className));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            Toast.makeText(context.getApplicationContext(), "请允许" + hint, Toast.LENGTH_LONG).show();
        }
        return found;
    }
}
