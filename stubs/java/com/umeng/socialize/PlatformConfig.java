// Stand-in for the Umeng share SDK's platform keys (com.umeng.socialize.PlatformConfig): it
// remembers which platforms the app configured; a platform without keys cannot be used.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class PlatformConfig {

    private static String weixinId;
    private static String weixinSecret;
    private static String qqId;
    private static String qqKey;

    public static void setWeixin(String id, String secret) {
        weixinId = id;
        weixinSecret = secret;
    }

    public static void setQQZone(String id, String key) {
        qqId = id;
        qqKey = key;
    }

    static boolean isConfigured(SHARE_MEDIA platform) {
        switch (platform) {
            case WEIXIN:
            case WEIXIN_CIRCLE:
                return weixinId != null && weixinSecret != null;
            case QQ:
            case QZONE:
                return qqId != null && qqKey != null;
        }
        return false;
    }
}
