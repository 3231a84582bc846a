package com.torvovex.helper.network.http;

/**
 * Encrypted POST for one page of the recommended coupon feed.
 */
public class CouponsCatParams extends EncryptCommonParams {

    public int page;

    public CouponsCatParams(String url) {
        super(url);
    }
}
