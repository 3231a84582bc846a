/*
 * Shares images or web links to WeChat and QQ targets through the Umeng ShareAction API and reacts
 * to successful shares. Each ShareHelper is bound to one Activity. setShareType and
 * setShareContent fill the state that buildShareBoard reads, both when sharing directly to
 * WEIXIN_CIRCLE and when the user picks a target from the board. Shares started by
 * shareCachedImage, shareWithImagePath and shareWithThumbnail report to ShareResultListener. On a
 * WEIXIN_CIRCLE success it either requests a code from the server or, depending on the promo
 * field, stores a PrefsUtil flag, notifies the PromoCallback and may finish the Activity.
 * shareBitmap is a separate path with its own board and a listener that only logs.
 */
package com.torvovex.helper.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.app.taoquanbang.R;
import com.common.cliplib.network.data.RedCode;
import com.common.cliplib.network.http.RedCodeParams;
import com.common.cliplib.network.http.RedCodeResponse;
import com.common.cliplib.network.http.SimpleCallback;
import com.common.cliplib.util.ChannelUtil;
import com.common.cliplib.util.DeviceInfoHelper;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.yn.rebate.database.RebateDatabase;
import com.torvovex.helper.network.http.TorchShareParams;
import com.torvovex.helper.network.http.TorchShareResponse;

import org.xutils.x;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;

/**
 * Share image with url to wx/qq/qzone
 *
 */
public class ShareHelper {

    /**
     * Fixed link/title pairs addressed by position. sharePromo maps each promo field to one index
     * and randomIndex picks among them, so reordering the array changes which entry each field
     * gets.
     */
    private static android.support.v4.util.Pair<String, String>[] shareEntries = (android.support.v4.util.Pair<String, String>[]) new android.support.v4.util.Pair[]{
            new android.support.v4.util.Pair("http://mp.weixin.qq.com/s/Ar4s-4QTaVCtwlo7hoMO2w", "不怕封号了，看我如何玩转双十一火炬红包"),
            new android.support.v4.util.Pair("http://mp.weixin.qq.com/s/TNVwwNuaGWWuuWOKU8k-Mw", "稀有红包秘籍来啦！！！"),
            new android.support.v4.util.Pair("http://mp.weixin.qq.com/s/8uJS_6yOlkCBHgatJNF2sA", "双十一神器，一键点亮所有某淘某宝的所有红包"),
            new android.support.v4.util.Pair("http://mp.weixin.qq.com/s/XWIURaNiAZx46oHeJ6TJTQ", "玩转双十一，我用有券助手，一键点亮神器"),
            new android.support.v4.util.Pair("http://mp.weixin.qq.com/s/L9Dsgt-G5ePowyU7j28PZw", "双十一秒杀一元商品，快人一步！")};

    /**
     * Built only by buildShareBoard in non-direct mode, and only when at least one platform key
     * pair is set. It stays null otherwise, which is why open and close check it first.
     */
    private ShareAction shareAction;
    private Activity activity;

    // 0: 分享缓存图片, 1: 分享链接
    private int shareType = 0;
    /**
     * This field and the three after it hold the content for shareType 1, set through
     * setShareContent; they stay empty strings until then.
     */
    private String shareTitle = "";
    private String shareDesc = "";
    private String shareLink = "";
    private String shareImagePath = "";

    /**
     * Set by sharePromo and passed to each ShareResultListener created afterwards. When it is
     * null, success actions still run but nobody is notified.
     */
    private PromoCallback callback;

    public ShareHelper(Activity activity) {
        this.activity = activity;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    /**
     * 显示分享横幅
     */
    public void showShareBoard(boolean shareDirect) {
        // With shareDirect, buildShareBoard shares straight to WEIXIN_CIRCLE and no board opens;
        // otherwise the board is built and then opened.
        buildShareBoard(shareDirect);
        if (!shareDirect && shareAction != null) {
            shareAction.open();
        }
    }

    /**
     * 打开分享全部横幅
     */
    public void openShareBoard() {
        // Same as showShareBoard(false): the board is rebuilt and then opened if one could be
        // built.
        buildShareBoard(false);
        if (shareAction != null) {
            shareAction.open();
        }
    }

    /**
     * 关闭分享全部横幅
     */
    public void closeShareBoard() {
        if (shareAction != null) {
            shareAction.close();
        }
    }

    /**
     * Used only when shareType is 1. A null or empty image path makes shareWithImagePath fall back
     * to the launcher icon.
     */
    public void setShareContent(String shareLink, String shareTitle, String shareDesc, String shareImagePath) {
        this.shareLink = shareLink;
        this.shareTitle = shareTitle;
        this.shareDesc = shareDesc;
        this.shareImagePath = shareImagePath;
    }

    /**
     * 创建分享横幅 微信，和QQ
     */
    private void buildShareBoard(boolean shareDirect) {
        List<SHARE_MEDIA> shareMedias = new ArrayList<SHARE_MEDIA>();
        // Platform keys come from string resources. If either value of a pair is empty, both
        // targets of that pair are left off the board.
        String wx_id = activity.getString(R.string.WECHAT_ID);
        String wx_secret = activity.getString(R.string.WECHAT_SECRET);
        String qq_id = activity.getString(R.string.QQ_ID);
        String qq_key = activity.getString(R.string.QQ_KEY);
        // A direct share uses the promo field "code", so a successful WEIXIN_CIRCLE share triggers
        // requestRedCode. A shareType other than 0 or 1 shares nothing.
        if (shareDirect) {
            if (shareType == 0) {
                shareCachedImage("code", SHARE_MEDIA.WEIXIN_CIRCLE);
            } else if (shareType == 1) {
                shareWithImagePath(shareLink, shareTitle, shareDesc, "code", SHARE_MEDIA.WEIXIN_CIRCLE, shareImagePath);
            }
        } else {
            if (!TextUtils.isEmpty(wx_id) && !TextUtils.isEmpty(wx_secret)) {
                shareMedias.add(SHARE_MEDIA.WEIXIN);
                shareMedias.add(SHARE_MEDIA.WEIXIN_CIRCLE);
            }
            if (!TextUtils.isEmpty(qq_id) && !TextUtils.isEmpty(qq_key)) {
                shareMedias.add(SHARE_MEDIA.QQ);
                shareMedias.add(SHARE_MEDIA.QZONE);
            }
            // The board is rebuilt on each call and replaces any earlier shareAction. Picks are
            // tagged "couponsUrl", which ShareResultListener answers with only the result toast.
            if (shareMedias.size() != 0) {
                shareAction = new ShareAction(activity)
                        .setDisplayList(shareMedias.toArray(new SHARE_MEDIA[shareMedias.size()]))
                        .setShareboardclickCallback(new ShareBoardlistener() {
                            @Override
                            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                                if (shareType == 0) {
                                    shareCachedImage("couponsUrl", share_media);
                                }
                                if (shareType == 1) {
                                    shareWithImagePath(shareLink, shareTitle,
                                            shareDesc, "couponsUrl", share_media, shareImagePath);
                                }
                            }
                        });
            } else {
                LogUtils.error("share key is empty");
            }
        }
    }

    /**
     * 随机一个分享索引
     */
    public static int randomIndex() {
        // Returns an index from 0 to shareEntries.length-1, which is 0 to 4 with five entries,
        // using a new Random on each call.
        return new Random().nextInt(shareEntries.length);
    }

    public void sharePromo(String promoField, PromoCallback callback) {
        // Stored before sharing, so the ShareResultListener built inside shareCachedImage receives
        // this callback.
        this.callback = callback;
        String link;
        String title;
        if ("unlock".equals(promoField)) {
            link = shareEntries[0].first;
            title = shareEntries[0].second;
        } else if ("see_secret".equals(promoField)) {
            link = shareEntries[1].first;
            title = shareEntries[1].second;
        } else if ("speed_up".equals(promoField)) {
            link = shareEntries[2].first;
            title = shareEntries[2].second;
        } else if ("light".equals(promoField)) {
            link = shareEntries[3].first;
            title = shareEntries[3].second;
        } else {
            if ("panic_buying".equals(promoField)) {
                link = shareEntries[4].first;
                title = shareEntries[4].second;
            }
        }
        // Always shares the cached image to WEIXIN_CIRCLE, tagged with promoField, which decides
        // the action taken on success.
        shareCachedImage(promoField, SHARE_MEDIA.WEIXIN_CIRCLE);
    }

    private void shareWithImagePath(String link, String title, String shareDesc,
                                    String promoField, SHARE_MEDIA share_media, String shareImagePath) {
        UMWeb web = new UMWeb(link);
        web.setTitle(title);
        web.setDescription(shareDesc);
        // TextUtils.isEmpty already covers both null and empty, so any blank path gets the
        // launcher icon as its thumbnail.
        if (TextUtils.isEmpty(shareImagePath) || shareImagePath.length() <= 0) {
            web.setThumb(new UMImage(activity, R.mipmap.ic_launcher));
        } else {
            web.setThumb(new UMImage(activity, shareImagePath));
        }
        new ShareAction(activity).
                withText(title).
                withMedia(web).
                setPlatform(share_media).
                setCallback(new ShareResultListener(activity, promoField, callback))
                .share();
    }

    /**
     * Like shareWithImagePath, but with a fixed drawable thumbnail and the title reused as the
     * description.
     */
    private void shareWithThumbnail(String link, String title, String promoField, SHARE_MEDIA shareMedia) {
        UMWeb web = new UMWeb(link);
        web.setTitle(title);
        web.setThumb(new UMImage(activity, R.drawable.share_pic_thumb));
        web.setDescription(title);
        new ShareAction(activity).
                withText(title).
                withMedia(web).
                setPlatform(shareMedia).
                setCallback(new ShareResultListener(activity, promoField, callback))
                .share();
    }

    private void shareCachedImage(String promoField, SHARE_MEDIA shareMedia) {
        // The image path is read from RebateDatabase binding field 2. If it is empty, nothing is
        // shared and a try-again-later toast is shown instead.
        String imagePath = RebateDatabase.getInstance().getBindingField(2);
        if (!TextUtils.isEmpty(imagePath)) {
            UMImage image = new UMImage(activity, new File(imagePath));
            new ShareAction(activity)
                    .withMedia(image)
                    .setPlatform(shareMedia)
                    .setCallback(new ShareResultListener(activity, promoField, callback))
                    .share();
        } else {
            Toast.makeText(activity.getApplicationContext(), "哎呀，网不太好，请稍后再试！", Toast.LENGTH_SHORT)
                    .show();
        }
    }


    /**
     * A static nested class, so it keeps only the activity, promo field and callback passed in,
     * not a ShareHelper. The field decides what a WEIXIN_CIRCLE success triggers.
     */
    private static class ShareResultListener implements UMShareListener {
        private Activity activity;
        private String field = "code";
        private PromoCallback callback;

        private ShareResultListener(Activity activity, String promoField, PromoCallback callback) {
            this.callback = callback;
            this.activity = activity;
            this.field = promoField;
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(activity.getApplicationContext(), mediaName(platform) + "分享成功", Toast.LENGTH_SHORT).show();
            // The success toast shows for every platform, but rewards follow only on
            // WEIXIN_CIRCLE. For the field "code" on another platform, the user is told that only
            // WEIXIN_CIRCLE earns a code. Example: "light" shared to WEIXIN_CIRCLE stores
            // light=true, finishes the activity, then calls onShared(true).
            if (SHARE_MEDIA.WEIXIN_CIRCLE == platform) {
                if ("code".equals(field)) {
                    requestRedCode();
                } else {
                    if ("unlock".equals(field)) {
                        PrefsUtil.put("unlock", true);
                        // The activity finishes only when torch_key_num is exactly 10; otherwise
                        // it stays open after the flag is stored.
                        if (PrefsUtil.getInt("torch_key_num", 0) == 10) {
                            activity.finish();
                        }
                    } else if ("see_secret".equals(field)) {
                        PrefsUtil.put("see_secret", true);
                        if (callback != null) {
                            callback.onShared(true);
                        }
                    } else if ("speed_up".equals(field)) {
                        // shareTorch sends its request asynchronously and shows its toasts on the
                        // application context, so they can still appear after finish.
                        shareTorch();
                        activity.finish();
                    } else if ("light".equals(field)) {
                        PrefsUtil.put("light", true);
                        // finish is called before onShared, so the callback runs while the
                        // activity is already finishing.
                        activity.finish();
                        if (callback != null) {
                            callback.onShared(true);
                        }
                    } else {
                        if ("panic_buying".equals(field)) {
                            PrefsUtil.put("panic_buying", true);
                            activity.finish();
                            if (callback != null) {
                                callback.onShared(true);
                            }
                        }
                    }
                }
            } else if ("code".equals(field)) {
                Toast.makeText(activity.getApplicationContext(), "选择分享到微信朋友圈才能获得红包码哦~", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(activity.getApplicationContext(), mediaName(platform) + "分享失败", Toast.LENGTH_SHORT).show();
            if (t != null) {
                LogUtils.debug("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(activity.getApplicationContext(), "取消 " + mediaName(platform) + " 分享", Toast.LENGTH_SHORT).show();
        }

        /**
         * Returns an empty string for any platform other than the four listed, so such toasts
         * begin with just the suffix.
         */
        private String mediaName(SHARE_MEDIA platform) {
            String mediaName = "";
            switch (platform) {
                case WEIXIN:
                    mediaName = "微信好友";
                    break;
                case WEIXIN_CIRCLE:
                    mediaName = "朋友圈";
                    break;
                case QQ:
                    mediaName = "QQ";
                    break;
                case QZONE:
                    mediaName = "QQ空间";
                    break;
            }
            return mediaName;
        }

        /**
         * Posts a timestamp, the IMEI if available, the stored wechat_id if set, codetype 2, the
         * MAC, the version and the channel. The response is only logged; nothing is shown or
         * stored.
         */
        private void requestRedCode() {
            RedCodeParams params = new RedCodeParams("https://code.service.example/api.php/red/getcode");
            params.setSslSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
            // 时间戳
            params.setTimestamp(System.currentTimeMillis());
            String imei = NetTools.getImei(activity);
            if (imei != null) {
                params.setImei(imei);
            }
            String wxnumber = PrefsUtil.getString("wechat_id", null);
            if (!TextUtils.isEmpty(wxnumber)) {
                params.setWeixinnumber(wxnumber);
            }
            params.setCodetype(2);
            params.setMac(NetTools.getMac(activity));
            params.setVersion(NetTools.getVersionName(activity));
            ChannelUtil.addChannel(params);
            x.http().post(params, new SimpleCallback<RedCodeResponse>() {
                @Override
                public void onSuccess(RedCodeResponse result) {
                    handleRedCode(result);
                }

                public void handleRedCode(RedCodeResponse redCodeResult) {
                    if (redCodeResult != null) {
                        RedCode redCode = redCodeResult.getData();
                        // Null data is logged as an empty string instead of throwing.
                        String code = redCode != null ? redCode.toString() : "";
                        LogUtils.debug("redCode", "share get code :" + redCodeResult.isState() + "," + redCodeResult.getMsg() + " , " + code);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogUtils.debug("redCode", "share get code error");
                }
            });
        }

        private void shareTorch() {
            int uid = PrefsUtil.getInt("torch_key_uid_add", 0);
            TorchShareParams torchShareParams = new TorchShareParams();
            String imei = DeviceInfoHelper.getInstance(activity).getDeviceId();
            // The id takes the form and_<deviceId>_<torch_key_uid_add>; with no stored uid it ends
            // in _0.
            torchShareParams.setUwx("and_" + imei + "_" + uid);
            x.http().get(torchShareParams, new SimpleCallback<TorchShareResponse>() {
                @Override
                public void onSuccess(TorchShareResponse result) {
                    handleTorchShare(result);
                }

                public void handleTorchShare(TorchShareResponse torchShareResponse) {
                    // The success toast appears whatever the response contains.
                    Toast.makeText(activity.getApplicationContext(), "亲～分享成功，您的红包将会加速点亮！", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Toast.makeText(activity.getApplicationContext(), "亲～分享失败，请重试！", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Opens a board for the given bitmap, listing platforms by the same key checks as
     * buildShareBoard. It ignores shareType, promo fields and rewards, and its listener only logs.
     * Nothing opens when no key pair is configured.
     */
    public void shareBitmap(Bitmap bitmap) {
        List<SHARE_MEDIA> shareMedias = new ArrayList<SHARE_MEDIA>();
        String wx_id = activity.getString(R.string.WECHAT_ID);
        String wx_secret = activity.getString(R.string.WECHAT_SECRET);
        String qq_id = activity.getString(R.string.QQ_ID);
        String qq_key = activity.getString(R.string.QQ_KEY);

        if (!TextUtils.isEmpty(wx_id) && !TextUtils.isEmpty(wx_secret)) {
            shareMedias.add(SHARE_MEDIA.WEIXIN);
            shareMedias.add(SHARE_MEDIA.WEIXIN_CIRCLE);
        }
        if (!TextUtils.isEmpty(qq_id) && !TextUtils.isEmpty(qq_key)) {
            shareMedias.add(SHARE_MEDIA.QQ);
            shareMedias.add(SHARE_MEDIA.QZONE);
        }

        // Logs the QQ id but only whether the QQ key is set, not its value.
        LogUtils.debug("share bitmap 71 " + qq_id + " qqkey " + (TextUtils.isEmpty(qq_key) ? "empty" : "set"));

        if (shareMedias.size() != 0) {
            UMImage image = new UMImage(activity, bitmap);

            LogUtils.debug("share bitmap 74 " + image);

            new ShareAction(activity)
                    .withMedia(image)
                    .setDisplayList(shareMedias.toArray(new SHARE_MEDIA[shareMedias.size()]))
                    .setCallback(new UMShareListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {
                            LogUtils.debug("share bitmap onStart");
                        }

                        @Override
                        public void onResult(SHARE_MEDIA share_media) {
                            LogUtils.debug("share bitmap onResult");
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                            LogUtils.debug("share bitmap onError " + throwable);
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {
                            LogUtils.debug("share bitmap onCancel");
                        }
                    }).open();
        } else {
            LogUtils.error("share key is empty");
        }
    }

    /**
     * Called with true after WEIXIN_CIRCLE successes for see_secret, light and panic_buying; no
     * code here calls it with false.
     */
    public interface PromoCallback {
        void onShared(boolean state);
    }
}
