/*
 * Response parsed by RbJsonRespParser whose data is a list of NewOrderModel entries, each pairing
 * an orderid with a moneytype string.
 */
package com.yn.rebate.network.http;

import com.common.cliplib.network.http.RbCommonResponse;
import com.common.cliplib.network.http.RbJsonRespParser;

import java.io.Serializable;
import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser= RbJsonRespParser.class)
public class CheckOrderResponse extends RbCommonResponse {

    public List<NewOrderModel> data;

    /**
     * Serializable entry with public fields; toString prints both fields for logging and
     * debugging.
     */
    public static class NewOrderModel implements Serializable {
        public String moneytype;
        public String orderid;

        @Override
        public String toString() {
            return "NewOrderModel{" +
                    "moneytype='" + moneytype + '\'' +
                    ", orderid='" + orderid + '\'' +
                    '}';
        }
    }



}
