/*
 * Wraps the income ranking reply. The xUtils HttpResponse annotation makes RbJsonRespParser build
 * this object, and getData returns its list, or null while data is unset.
 */
package com.yn.rebate.network.http;

import com.common.cliplib.network.http.RbCommonResponse;
import com.common.cliplib.network.http.RbJsonRespParser;
import com.yn.rebate.network.data.IncomeRankModel;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * Response read by RbJsonRespParser; data holds the income ranking rows.
 */
@HttpResponse(parser = RbJsonRespParser.class)
public class IncomeRankResParams extends RbCommonResponse {

    private List<IncomeRankModel> data;

    public List<IncomeRankModel> getData() {
        return data;
    }
}
