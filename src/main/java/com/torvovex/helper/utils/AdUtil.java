package com.torvovex.helper.utils;

import android.app.Activity;
import android.content.Context;

import com.common.cliplib.network.http.SimpleCallback;
import com.common.cliplib.util.DeviceInfoHelper;
import com.torvovex.helper.TorvoVexApp;
import com.torvovex.helper.activity.MainActivity;
import com.torvovex.helper.network.http.AdParams;
import com.torvovex.helper.network.http.AdResponse;

import org.xutils.x;

/**
 * The app's ads: loads each ad position's ads into TorvoVexApp.adCache (key = position) from the
 * same server that takes the impression and click notices (notifyAdwords), and names the screen
 * the clip library opens for the torch promotion.
 */
public class AdUtil {

    private static final String AD_URL = "http://backend.coupon-app.example/api.php";

    /**
     * The coupon list's banner (CouponPairAdapter shows adCache.get(3)).
     */
    private static final int POSITION_COUPON_BANNER = 3;

    /**
     * Loads the ads in the background. A position whose reply is unsuccessful or empty keeps no
     * entry, so its banner stays hidden.
     */
    public static void loadAds(Context context) {
        loadAd(context, POSITION_COUPON_BANNER);
    }

    private static void loadAd(Context context, final int position) {
        AdParams params = new AdParams(AD_URL);
        params.setAction("getAdwords");
        params.setAdid(position);
        params.setUid(DeviceInfoHelper.getInstance(context).getUid());
        x.http().post(params, new SimpleCallback<AdResponse>() {
            @Override
            public void onSuccess(AdResponse result) {
                if (result != null && result.isSuccess() && result.data != null && !result.data.isEmpty()) {
                    TorvoVexApp.adCache.put(position, result.data);
                }
                LogUtils.info("AdUtil", "ads of position " + position + ": "
                        + (result == null ? null : result.data));
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.info("AdUtil", "ads of position " + position + " failed: " + ex);
            }
        });
    }

    /**
     * The tree holds no torch (red-packet) screen of its own, so the clip library's torch entry
     * opens the main screen.
     */
    public static Class<? extends Activity> getTorchFrame() {
        return MainActivity.class;
    }
}
