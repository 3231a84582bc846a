/*
 * Request parameters for binding to a superior. The constructor passes the request URL to
 * RbCommonParams, and the caller then sets both fields before the request is sent.
 */
package com.yn.rebate.network.http;

import com.common.cliplib.network.http.RbCommonParams;

/**
 * Binds the user (clientweixinnumber) to a superior's invitation code.
 */
public class BindSuperiorParams extends RbCommonParams {

    private String clientweixinnumber;
    private String code;

    public BindSuperiorParams(String requrl) {
        super(requrl);
    }

    public void setClientweixinnumber(String clientweixinnumber) {
        this.clientweixinnumber = clientweixinnumber;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
