/*
 * Response type that xUtils parses with RbJsonRespParser, as its HttpResponse annotation names,
 * adding a WxCustomModel data field to what RbCommonResponse holds.
 */
package com.yn.rebate.network.http;

import com.common.cliplib.network.http.RbCommonResponse;
import com.common.cliplib.network.http.RbJsonRespParser;
import com.yn.rebate.network.data.WxCustomModel;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser= RbJsonRespParser.class)
public class WxCustomResParams extends RbCommonResponse {

    private WxCustomModel data;

    public WxCustomModel getData() {
        return data;
    }

    public void setData(WxCustomModel data) {
        this.data = data;
    }
}
