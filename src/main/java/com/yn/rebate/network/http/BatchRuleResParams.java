/*
 * Response type that xUtils parses with RbJsonRespParser, as its HttpResponse annotation names,
 * adding a BatchRuleModel data field to what RbCommonResponse holds.
 */
package com.yn.rebate.network.http;

import com.common.cliplib.network.http.RbCommonResponse;
import com.common.cliplib.network.http.RbJsonRespParser;
import com.yn.rebate.network.data.BatchRuleModel;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser= RbJsonRespParser.class)
public class BatchRuleResParams extends RbCommonResponse {

    private BatchRuleModel data;

    public BatchRuleModel getData() {
        return data;
    }

    public void setData(BatchRuleModel data) {
        this.data = data;
    }
}
