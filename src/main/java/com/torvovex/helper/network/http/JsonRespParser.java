/*
 * Turns response strings into objects with Gson, first decrypting the text when the target class
 * is one of seven listed response types; any other class is parsed as plain JSON.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.util.CryptoUtils;
import com.common.cliplib.util.GsonHolder;

import java.lang.reflect.Type;

import org.xutils.http.app.ResponseParser;
import org.xutils.http.request.UriRequest;

public class JsonRespParser implements ResponseParser {

    @Override
    public void checkResponse(UriRequest request) throws Throwable {
    }

    /**
     * 转换result为resultType类型的对象
     *
     * @param resultType 返回值类型(可能带有泛型信息)
     * @param resultClass 返回值类型
     * @param result 字符串数据
     */
    @Override
    public Object parse(Type resultType, Class<?> resultClass, String result) throws Throwable {

        String json = result;

        // Compared by exact class identity, so a subclass of a listed response type is parsed
        // without decrypting.
        if (resultClass == AdResponse.class
                || resultClass == EncryptCommonResponse.class
                || resultClass == CategroryResponse.class
                || resultClass == CouponLabelResponse.class
                || resultClass == CouponsCatResponse.class
                || resultClass == BuyArticleLogResponse.class
                || resultClass == CouponSelectResponse.class) {

            // The decryption key is a literal equal to the default key in
            // EncryptCommonParamsBuilder.
            json = CryptoUtils.decrypt(result, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCcMKxkfRQFOu4VlCaoFjpmkp9SwEwCpGwPUhvLKdYmgVyTd2PkEYz7L3Tos2ILOKTNToLVWg2hAk8Xj2p6moTP59IDsrty1ujwfXti/ZuuiC/GwkwueyqhPdLenxOWhiq5fQayPL85R7ht0LyvFY3z69hJnKx/MbDt4UR8EFzWgwIDAQAB");
        }

        // Parses with the raw class, so the generic details in resultType are not used.
        return GsonHolder.getGson().fromJson(json, resultClass); // 解析json成object
    }
}
