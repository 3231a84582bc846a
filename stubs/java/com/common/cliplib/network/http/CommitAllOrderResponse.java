// Stand-in for the maker's clip library (com.common.cliplib): the reply to Order/addall,
// {"state": true, "msg": "", "data": {"add_time": <seconds>, "orderlist":
// [{"orderid": "...", "code": 200 (stored) | 201 (already stored)}, ...]}}.
package com.common.cliplib.network.http;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = RbJsonRespParser.class)
public class CommitAllOrderResponse extends RbCommonResponse {

    public Data data;

    public static class Data {
        public long add_time;
        public List<ResultData> orderlist;
    }

    public static class ResultData {
        public String orderid;
        public int code;

        @Override
        public String toString() {
            return "ResultData{orderid='" + orderid + "', code=" + code + "}";
        }
    }
}
