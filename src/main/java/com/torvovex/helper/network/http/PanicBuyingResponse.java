package com.torvovex.helper.network.http;

import com.torvovex.helper.network.data.PanicBuyingModel;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * Plain JSON reply of qiangGou: a success flag, the total item count and one page of flash-sale
 * items.
 */
@HttpResponse(parser = JsonRespParser.class)
public class PanicBuyingResponse {

    private boolean success;
    private int total;
    private List<PanicBuyingModel> data;

    public boolean isSuccess() {
        return success;
    }

    public int getTotal() {
        return total;
    }

    public List<PanicBuyingModel> getData() {
        return data;
    }
}
