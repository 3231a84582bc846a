// Stand-in for the maker's clip library (com.common.cliplib): the base reply of the rebate side,
// {"state": true|false, "msg": "..."}, read by RbJsonRespParser. It has no "data" field: each
// subclass declares its own typed data (Gson refuses a class with two fields of one name).
package com.common.cliplib.network.http;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = RbJsonRespParser.class)
public class RbCommonResponse {

    private boolean state;
    private String msg;

    public boolean isState() {
        return state;
    }

    public String getMsg() {
        return msg;
    }
}
