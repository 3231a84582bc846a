package com.torvovex.helper.network.http;

import com.torvovex.helper.network.data.AdModel;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * Encrypted reply carrying a list of ads.
 */
@HttpResponse(parser = JsonRespParser.class)
public class AdResponse extends EncryptCommonResponse {

    public List<AdModel> data;
}
