package com.torvovex.helper.network.http;

import org.xutils.http.RequestParams;

/**
 * Plain GET for a coupon list page. xUtils puts the non-null fields in the query next to what
 * the URL already holds; dstate stays out until it is set.
 */
public class CouponParams extends RequestParams {

    private String channel;
    private Integer dstate;
    private int page;
    private String keyword;

    public CouponParams(String url) {
        super(url);
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setDstate(int dstate) {
        this.dstate = dstate;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
