/*
 * Turns request params into an encrypted form body: it drops any "key" parameter, serializes the
 * rest to JSON, encrypts that JSON with the configured key through CryptoUtils, clears the params,
 * and sends the body "data=<URL-encoded ciphertext>&from=huang". Signing does nothing, the URI is
 * the annotation's host, and no cache key or SSL factory is supplied.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.util.CryptoUtils;
import com.common.cliplib.util.Logger;
import com.common.cliplib.util.NetWork;

import javax.net.ssl.SSLSocketFactory;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;
import org.xutils.http.app.ParamsBuilder;

public class EncryptCommonParamsBuilder implements ParamsBuilder {

    private String key = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCcMKxkfRQFOu4VlCaoFjpmkp9SwEwCpGwPUhvLKdYmgVyTd2PkEYz7L3Tos2ILOKTNToLVWg2hAk8Xj2p6moTP59IDsrty1ujwfXti/ZuuiC/GwkwueyqhPdLenxOWhiq5fQayPL85R7ht0LyvFY3z69hJnKx/MbDt4UR8EFzWgwIDAQAB";

    public EncryptCommonParamsBuilder() {
    }

    public EncryptCommonParamsBuilder(String key) {
        this.key = key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    @Override
    public void buildParams(RequestParams params) {

        // Removed before serializing so a "key" parameter is not part of the encrypted payload.
        params.removeParameter("key");

        String json = params.toJSONString();// 获取params参数并转换成json格式

        Logger.log("requestParams", json);

        // Per the file's own comment this is RSA encryption with the key held by this builder,
        // either the default or the one passed in.
        json = CryptoUtils.encrypt(json, key); // 把json字符串进行rsa加密

        // After clearing, the encrypted body is the only content the request sends.
        params.clearParams();

        // The ciphertext is URL-encoded so it travels as a single form value named data.
        String body = "data=" + NetWork.encode(json) + "&from=huang";

        Logger.log("requestParams rsa : " + body);

        params.setBodyContent(body);
    }

    @Override
    public void buildSign(RequestParams params, String[] signs) {
    }

    @Override
    public String buildUri(RequestParams params, HttpRequest httpRequest) {
        // Uses only the host from the HttpRequest annotation as the request URI.
        return httpRequest.host();
    }

    @Override
    public String buildCacheKey(RequestParams params, String[] cacheKeyArray) {
        // Returns no cache key for any request.
        return null;
    }

    @Override
    public SSLSocketFactory getSSLSocketFactory() {
        return null;
    }


}
