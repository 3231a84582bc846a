package com.torvovex.helper.network.http;

import org.xutils.http.RequestParams;

/**
 * Plain GET for a search page by activity code; the non-null fields go in the query.
 */
public class NewCouponParms extends RequestParams {

    private String act;
    private String channel;
    private String keyword;
    private int page;

    public NewCouponParms(String url) {
        super(url);
    }

    public void setAct(String act) {
        this.act = act;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
