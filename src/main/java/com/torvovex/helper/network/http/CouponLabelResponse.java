/*
 * JsonRespParser decrypts the getCouponLabel reply into this type, filling the inherited success
 * flag and message plus data, the label list.
 */
package com.torvovex.helper.network.http;

import com.torvovex.helper.network.data.CouponnLabelModel;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * Encrypted reply of getCouponLabel: the label filters.
 */
@HttpResponse(parser = JsonRespParser.class)
public class CouponLabelResponse extends EncryptCommonResponse {

    public List<CouponnLabelModel> data;
}
