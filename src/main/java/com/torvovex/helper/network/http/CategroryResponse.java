package com.torvovex.helper.network.http;

import com.torvovex.helper.network.data.CatItemModel;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * Encrypted reply of getCouponCat: the server categories.
 */
@HttpResponse(parser = JsonRespParser.class)
public class CategroryResponse extends EncryptCommonResponse {

    public List<CatItemModel> data;
}
