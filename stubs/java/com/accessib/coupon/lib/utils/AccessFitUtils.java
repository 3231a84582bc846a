// Stand-in for the accessibility coupon library's number helpers
// (com.accessib.coupon.lib.utils.AccessFitUtils): parse a number string, 0 when it is not one.
package com.accessib.coupon.lib.utils;

public class AccessFitUtils {

    public static float formatString2Float(String value) {
        try {
            return Float.parseFloat(value.trim());
        } catch (Exception e) {
            return 0f;
        }
    }

    public static long formatString2Long(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return 0L;
        }
    }
}
