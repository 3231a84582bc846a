// Stand-in for the maker's clip library (com.common.cliplib): the clip, the part of the library
// that turns a coupon id into the coupon's Taobao link. The maker's library loads it from a jar
// it fetches (ClipLoader); here ClipLoader hands out the one written in the stand-in, which asks
// the rebate server set by TipViewController.setDomain.
package com.common.cliplib;

import com.common.cliplib.util.TipViewController;

public abstract class AbstractClip {

    /**
     * Looks up the coupon with this id at domain and gives it (null when it cannot be had) to
     * callback together with isSpecial.
     */
    public abstract void change(String domain, String couponId, boolean isSpecial,
            TipViewController.ChangeOverCallback callback);
}
