// Stand-in for the maker's clip library (com.common.cliplib): the xUtils 3.5 ResponseParser of
// the rebate replies. The rebate server answers plain JSON, which Gson turns into the result type.
package com.common.cliplib.network.http;

import com.common.cliplib.util.GsonHolder;

import java.lang.reflect.Type;

import org.xutils.http.app.ResponseParser;
import org.xutils.http.request.UriRequest;

public class RbJsonRespParser implements ResponseParser {

    @Override
    public void checkResponse(UriRequest request) throws Throwable {
    }

    @Override
    public Object parse(Type resultType, Class<?> resultClass, String result) throws Throwable {
        return GsonHolder.getGson().fromJson(result, resultType);
    }
}
