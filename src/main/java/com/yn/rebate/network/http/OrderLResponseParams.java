package com.yn.rebate.network.http;

import com.common.cliplib.network.http.RbCommonResponse;
import com.common.cliplib.network.http.RbJsonRespParser;
import com.yn.rebate.network.data.OrderListModel;

import org.xutils.http.annotation.HttpResponse;

/**
 * Response read by RbJsonRespParser; data holds one page of orders.
 */
@HttpResponse(parser = RbJsonRespParser.class)
public class OrderLResponseParams extends RbCommonResponse {

    private OrderListModel data;

    public OrderListModel getData() {
        return data;
    }
}
