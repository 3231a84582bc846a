// Stand-in for the Xposed coupon module's config channel
// (com.url.coupon.lib01.common.interfaze.ConfigUtil). The config lives in the module, which runs
// only under an active Xposed framework; none is present here, so no module answers and every
// reply is null, delivered on the main thread.
package com.url.coupon.lib01.common.interfaze;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torvovex.helper.utils.LogUtils;
import com.url.coupon.lib01.common.InterfaceReceiver;

public class ConfigUtil {

    public static void getConfig(Context context, InterfaceReceiver receiver) {
        LogUtils.debug("ConfigUtil getConfig: no xposed module answers");
        replyNone(receiver);
    }

    public static void update(Context context, String packageName, boolean xposedOpen,
                              boolean accessOpen, InterfaceReceiver receiver) {
        LogUtils.debug("ConfigUtil update " + packageName + " xposed_open=" + xposedOpen
                + " auto_open=" + accessOpen + ": no xposed module answers");
        replyNone(receiver);
    }

    private static void replyNone(final InterfaceReceiver receiver) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                receiver.receive(null);
            }
        });
    }
}
