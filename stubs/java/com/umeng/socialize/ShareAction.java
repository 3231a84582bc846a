// Stand-in for the Umeng share SDK's share request and share board (com.umeng.socialize.ShareAction),
// an outside share service. share() hands the content to the platform and answers the listener's
// onStart, then onResult (onError for a platform without keys), on the main thread. open() shows
// the share board: a list of the display platforms; picking one calls the board listener, or,
// without one, shares to that platform.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.torvovex.helper.utils.LogUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA[] displayList;
    private ShareBoardlistener boardListener;
    private String text;
    private Object media;
    private SHARE_MEDIA platform;
    private UMShareListener callback;
    private AlertDialog board;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        this.displayList = list;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        this.boardListener = listener;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.media = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.media = web;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.callback = listener;
        return this;
    }

    public void share() {
        final SHARE_MEDIA target = platform;
        final UMShareListener listener = callback;
        listener.onStart(target);
        Handler handler = new Handler(Looper.getMainLooper());
        if (!PlatformConfig.isConfigured(target)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(target, new Throwable(target + " is not configured in PlatformConfig"));
                }
            });
            return;
        }
        // In this stub a platform with keys always succeeds: the content is only logged, onResult
        // follows, and onCancel is never called. The Umeng SDK instead passes the content to the
        // platform's app, so the user's cancel or a failure there can come back as onCancel or
        // onError.
        LogUtils.debug("share to " + target + ": text " + text + ", media " + media);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(target);
            }
        });
    }

    public void open() {
        final SHARE_MEDIA[] platforms = displayList;
        String[] labels = new String[platforms.length];
        for (int i = 0; i < platforms.length; i++) {
            labels[i] = label(platforms[i]);
        }
        board = new AlertDialog.Builder(activity)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SHARE_MEDIA chosen = platforms[which];
                        if (boardListener != null) {
                            boardListener.onclick(new SnsPlatform(chosen), chosen);
                        } else {
                            platform = chosen;
                            share();
                        }
                    }
                })
                .create();
        board.show();
    }

    public void close() {
        if (board != null) {
            board.dismiss();
        }
    }

    private static String label(SHARE_MEDIA platform) {
        switch (platform) {
            case WEIXIN:
                return "微信";
            case WEIXIN_CIRCLE:
                return "微信朋友圈";
            case QQ:
                return "QQ";
            case QZONE:
                return "QQ空间";
        }
        return platform.name();
    }
}
