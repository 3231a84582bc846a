// Stand-in for the accessibility coupon library's hint window (com.accessib.coupon.lib.utils.HintFrame).
// The tree only uses the class itself, as a lock object (HintWindow.getInstance).
package com.accessib.coupon.lib.utils;

public class HintFrame {
}
