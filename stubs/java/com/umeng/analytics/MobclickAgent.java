// Stand-in for the Umeng analytics client (com.umeng.analytics.MobclickAgent), an outside
// service: events are logged instead of sent.
package com.umeng.analytics;

import android.content.Context;

import com.torvovex.helper.utils.LogUtils;

public class MobclickAgent {

    public static void onEvent(Context context, String eventId, String label) {
        LogUtils.debug("umeng event " + eventId + " label " + label);
    }

    public static void onEvent(Context context, String eventId) {
        LogUtils.debug("umeng event " + eventId);
    }
}
