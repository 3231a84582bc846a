// Stand-in for the maker's clip library (com.common.cliplib): the reply to red/getcode,
// {"state": true, "msg": "", "data": {"code": "..."}}.
package com.common.cliplib.network.http;

import com.common.cliplib.network.data.RedCode;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = RbJsonRespParser.class)
public class RedCodeResponse extends RbCommonResponse {

    private RedCode data;

    public RedCode getData() {
        return data;
    }
}
