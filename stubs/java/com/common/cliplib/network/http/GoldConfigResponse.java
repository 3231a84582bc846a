// Stand-in for the maker's clip library (com.common.cliplib): the reply to Config/info,
// {"state": true, "msg": "", "data": {"audit": 1}}; audit 1 turns the commission display on.
package com.common.cliplib.network.http;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = RbJsonRespParser.class)
public class GoldConfigResponse extends RbCommonResponse {

    private GoldConfig data;

    public GoldConfig getData() {
        return data;
    }

    public static class GoldConfig {

        private int audit;

        public int getAudit() {
            return audit;
        }
    }
}
