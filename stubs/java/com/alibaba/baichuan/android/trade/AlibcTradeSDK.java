// Stand-in for the Alibaba Baichuan trade SDK's set-up (com.alibaba.baichuan.android.trade.AlibcTradeSDK),
// an outside trade service: nothing to set up here, so init succeeds, answered on the main thread.
package com.alibaba.baichuan.android.trade;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;

public class AlibcTradeSDK {

    public static void asyncInit(Application application, final AlibcTradeInitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    /**
     * The SDK's own spelling. Releases what the SDK holds; the stand-in holds nothing.
     */
    public static void destory() {
    }
}
