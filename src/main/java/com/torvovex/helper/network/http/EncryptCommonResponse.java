package com.torvovex.helper.network.http;

import org.xutils.http.annotation.HttpResponse;

/**
 * The common reply of the encrypted api.php actions: a success flag and a message.
 * JsonRespParser decrypts replies read into this class.
 */
@HttpResponse(parser = JsonRespParser.class)
public class EncryptCommonResponse {

    private boolean success;
    private String msg;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }
}
