// Stand-in for the Umeng share SDK's sign-in entry (com.umeng.socialize.UMShareAPI), an outside
// sign-in service: getPlatformInfo signs in as a test user of the platform and answers with that
// user's profile, on the main thread, as the SDK does when the platform app returns.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    private static final int ACTION_GET_INFO = 2;

    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        listener.onStart(platform);
        Handler handler = new Handler(Looper.getMainLooper());
        if (!PlatformConfig.isConfigured(platform)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(platform, ACTION_GET_INFO,
                            new Throwable(platform + " is not configured in PlatformConfig"));
                }
            });
            return;
        }
        final Map<String, String> profile = new HashMap<>();
        profile.put("uid", "test_user_unionid");
        profile.put("openid", "test_user_openid");
        profile.put("name", "test_user");
        profile.put("screen_name", "test_user");
        profile.put("iconurl", "http://avatar.example/test_user.png");
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, ACTION_GET_INFO, profile);
            }
        });
    }

    /**
     * The SDK's hook for results of the platform apps' screens; the stand-in signs in and shares
     * without opening one, so no result is waited for.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
