/*
 * Request parameters for the given URL that add a public list of order ids to RbCommonParams.
 */
package com.yn.rebate.network.http;

import com.common.cliplib.network.http.RbCommonParams;

import java.util.List;

public class CheckOrderParams extends RbCommonParams {

    public List<String> orderid; //订单号集合
    public CheckOrderParams(String requrl) {
        super(requrl);
    }

}
