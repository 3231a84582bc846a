package com.torvovex.helper.network.http;

import org.xutils.http.RequestParams;

/**
 * Plain GET for a page of flash-sale items. It is built with the action name; the URL is its own,
 * and action and page go in the query.
 */
public class PanicBuyingParams extends RequestParams {

    private String action;
    private int page;

    public PanicBuyingParams(String action) {
        super("http://api.example/api.php");
        this.action = action;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
