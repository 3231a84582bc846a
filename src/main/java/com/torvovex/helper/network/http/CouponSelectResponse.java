package com.torvovex.helper.network.http;

import org.xutils.http.annotation.HttpResponse;

/**
 * Encrypted reply that JsonRespParser names; nothing in the app reads more than the common fields.
 */
@HttpResponse(parser = JsonRespParser.class)
public class CouponSelectResponse extends EncryptCommonResponse {
}
