package com.torvovex.helper.utils;

import android.app.Application;

import com.common.cliplib.ClipAgent;

import cn.jpush.android.api.JPushInterface;

import org.xutils.x;

/**
 * The start-up work TorvoVexApp.onCreate leaves to it: xUtils (before the first request or
 * database), the clip library, the JPush registration id the rebate requests send (pref jpush_id),
 * and the ads.
 */
public class AppInitializer {

    public static void init(Application app) {
        x.Ext.init(app);
        x.Ext.setDebug(LogUtils.debug);
        ClipAgent.init(app);
        PrefsUtil.put("jpush_id", JPushInterface.getRegistrationID(app));
        AdUtil.loadAds(app);
    }
}
