package com.torvovex.helper.network.http;

import com.torvovex.helper.network.data.CatItemModel;
import com.torvovex.helper.network.data.CouponModel;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * Encrypted reply of defaultCat: one page of coupons, the total item count and the categories.
 */
@HttpResponse(parser = JsonRespParser.class)
public class CouponsCatResponse extends EncryptCommonResponse {

    private int total;
    private List<CouponModel> data;
    public List<CatItemModel> cat;

    public int getTotal() {
        return total;
    }

    public List<CouponModel> getData() {
        return data;
    }
}
