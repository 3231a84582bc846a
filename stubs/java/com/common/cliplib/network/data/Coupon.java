// Stand-in for the maker's clip library (com.common.cliplib): a coupon as the clip's link
// conversion returns it, {"longurl": "https://..."}.
package com.common.cliplib.network.data;

public class Coupon {

    private String longurl;

    public String getLongurl() {
        return longurl;
    }
}
