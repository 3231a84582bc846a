package com.torvovex.helper.network.http;

import com.torvovex.helper.network.data.CouponModel;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * Plain JSON reply of the coupon list GETs: a state flag, the total item count and one page.
 */
@HttpResponse(parser = JsonRespParser.class)
public class CouponResponse {

    private boolean state;
    private int total;
    private List<CouponModel> data;

    public boolean isState() {
        return state;
    }

    public int getTotal() {
        return total;
    }

    public List<CouponModel> getData() {
        return data;
    }
}
