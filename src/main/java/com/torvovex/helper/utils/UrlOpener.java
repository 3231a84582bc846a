/*
 * Builds show parameters for native opening through the Taobao scheme, wraps the url in an
 * AlibcPage and passes both to AlibcTrade.show. The outcome reaches only the log through the
 * callback, so callers get no result back.
 */
package com.torvovex.helper.utils;

import android.app.Activity;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;

/**
 * Opens a Taobao goods or coupon link in the Taobao app through the Baichuan trade SDK, as the
 * coupon adapters do.
 */
public class UrlOpener {

    public static void open(Activity activity, String url) {
        AlibcShowParams showParams = new AlibcShowParams(OpenType.Native, false);
        showParams.setClientType("taobao_scheme");
        AlibcTrade.show(activity, new AlibcPage(url), showParams, null, null, new AlibcTradeCallback() {
            @Override
            public void onTradeSuccess(AlibcTradeResult tradeResult) {
                // Success is only logged, with the SDK's result text.
                LogUtils.info("电商SDK成功 ： " + tradeResult.toString());
            }

            @Override
            public void onFailure(int code, String msg) {
                // Failures go only to the error log, with the SDK's code and message.
                LogUtils.error("电商SDK出错,错误码=" + code + " / 错误消息=" + msg);
            }
        });
    }
}
