package com.torvovex.helper.network.http;

/**
 * Encrypted POST logging a coupon the user took; the public fields are the wire keys.
 */
public class CouponLogParams extends EncryptCommonParams {

    public String itemid;
    public String name;
    public String image;
    public String couponprice;
    public String price;
    public String accid;
    public String uuid;
    public String jgRegId;
    public String longurl;

    public CouponLogParams(String url) {
        super(url);
    }
}
