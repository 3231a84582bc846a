package com.torvovex.helper.network.http;

import org.xutils.http.annotation.HttpResponse;

/**
 * Plain JSON reply to the torch share report; the app reads none of its fields.
 */
@HttpResponse(parser = JsonRespParser.class)
public class TorchShareResponse {
}
