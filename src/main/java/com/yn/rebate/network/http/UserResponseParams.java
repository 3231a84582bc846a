/*
 * Carries the getuser reply built by the annotated parser. getData returns the UserInfo, or null
 * while data is unset, so callers check it first.
 */
package com.yn.rebate.network.http;

import com.common.cliplib.network.http.RbCommonResponse;
import com.common.cliplib.network.http.RbJsonRespParser;
import com.yn.rebate.network.data.UserInfo;

import org.xutils.http.annotation.HttpResponse;

/**
 * Response read by RbJsonRespParser; data holds the user's info.
 */
@HttpResponse(parser = RbJsonRespParser.class)
public class UserResponseParams extends RbCommonResponse {

    private UserInfo data;

    public UserInfo getData() {
        return data;
    }
}
