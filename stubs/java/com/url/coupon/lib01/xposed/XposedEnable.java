// Stand-in for the Xposed coupon module's activity flag (com.url.coupon.lib01.xposed.XposedEnable).
// An active Xposed module hooks isEnable() to return true; no framework is present here, so the
// unhooked method answers false.
package com.url.coupon.lib01.xposed;

public class XposedEnable {

    public static boolean isEnable() {
        return false;
    }
}
