/*
 * Carries the update check reply. getData returns the UpdateModel whose code and force_update the
 * caller checks, or null while data is unset.
 */
package com.yn.rebate.network.http;

import com.common.cliplib.network.http.RbCommonResponse;
import com.common.cliplib.network.http.RbJsonRespParser;
import com.yn.rebate.network.data.UpdateModel;

import org.xutils.http.annotation.HttpResponse;

/**
 * Response read by RbJsonRespParser; data holds the offered version.
 */
@HttpResponse(parser = RbJsonRespParser.class)
public class UpdateResParams extends RbCommonResponse {

    private UpdateModel data;

    public UpdateModel getData() {
        return data;
    }
}
