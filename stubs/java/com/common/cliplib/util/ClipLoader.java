// Stand-in for the maker's clip library (com.common.cliplib): loads the clip. The maker's library
// downloads the clip as a jar and loads its code; the stand-in fetches and loads no code: its clip
// is written here (LocalClip), downloadJar reports it ready at once, and loadClip hands it out.
// LocalClip asks the rebate server for the coupon: POST <domain>/Coupon/change with "id" (the
// coupon id) and "channel"; reply {"state": true, "msg": "", "data": {"longurl": "https://..."}}.
package com.common.cliplib.util;

import android.content.Context;

import com.common.cliplib.AbstractClip;
import com.common.cliplib.network.data.Coupon;
import com.common.cliplib.network.http.DLJar2SuccCallBack;
import com.common.cliplib.network.http.RbCommonParams;
import com.common.cliplib.network.http.RbCommonResponse;
import com.common.cliplib.network.http.SimpleCallback;

import java.io.File;

import org.xutils.x;

public class ClipLoader {

    public static String getJarPath(Context context) {
        return new File(context.getFilesDir(), "clip.jar").getAbsolutePath();
    }

    public static AbstractClip loadClip(Context context) {
        return new LocalClip();
    }

    public static void downloadJar(Context context, DLJar2SuccCallBack callBack) {
        callBack.onDownloadSuccess(getJarPath(context));
    }

    private static class LocalClip extends AbstractClip {

        @Override
        public void change(String domain, String couponId, final boolean isSpecial,
                final TipViewController.ChangeOverCallback callback) {
            RbCommonParams params = new RbCommonParams(domain + "/Coupon/change");
            params.addBodyParameter("id", couponId);
            ChannelUtil.addChannel(params);
            x.http().post(params, new SimpleCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Logger.log("ClipLoader", "change result " + result);
                    ChangeReply reply = GsonHolder.getGson().fromJson(result, ChangeReply.class);
                    callback.onSuccess(reply != null && reply.isState() ? reply.data : null, isSpecial);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Logger.log("ClipLoader", "change error " + ex);
                    callback.onSuccess(null, isSpecial);
                }
            });
        }
    }

    private static class ChangeReply extends RbCommonResponse {
        private Coupon data;
    }
}
