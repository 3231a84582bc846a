/*
 * Login screen offering a close button and WeChat sign-in through the Umeng UMShareAPI. The
 * sign-in button asks getPlatformInfo for the WEIXIN profile, and authListener stores uid, name
 * and iconurl in PrefsUtil, then finishes with a result intent. The extra "type" is 1 when the
 * callback carried data and 2 for an empty map, an error or a cancel. The result code is RESULT_OK
 * in every case, so callers must read type to tell these apart.
 */
package com.torvovex.helper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.taoquanbang.R;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.torvovex.helper.utils.LogUtils;
import com.torvovex.helper.utils.PrefsUtil;
import com.torvovex.helper.utils.StatusBarUtils;

import java.util.Iterator;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private ImageView closeButton;
    private TextView wechatButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        StatusBarUtils.setStatusBarColor(this, (ViewGroup) getWindow().getDecorView(), true, R.color.white);
        bindViews();
    }

    private void bindViews(){
        closeButton = findViewById(R.id.close_bt);
        wechatButton = findViewById(R.id.wechat_login_bt);
        closeButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_bt:
                finish();
                break;
            case R.id.wechat_login_bt:
                // The answer arrives later through authListener rather than as a return value.
                UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener);
                break;
        }
    }

    /**
     * A field initialised at construction, so it exists before any tap; each callback ends by
     * finishing this activity.
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            LogUtils.log("登录开始" );
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            LogUtils.log("登录成功了");
            // Only a non-empty map counts as success; keys other than the three below are logged
            // by name and not stored.
            if (data.size() > 0) {
                Iterator<String> it = data.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    if (key.equals("uid")) {
                        // Stored under prefixed keys: uid becomes wechat_id, name becomes
                        // wechat_name and iconurl becomes wechat_iconurl.
                        PrefsUtil.put("wechat_id", data.get(key));
                        LogUtils.log("wechat_id" + data.get(key));
                    } else if (key.equals("name")) {
                        PrefsUtil.put("wechat_name", data.get(key));
                        LogUtils.log("wechat_name" + data.get(key));
                    } else if (key.equals("iconurl")) {
                        PrefsUtil.put("wechat_iconurl", data.get(key));
                        LogUtils.log("wechat_iconurl" + data.get(key));
                    }
                    // values are not logged, the map also holds access tokens
                    LogUtils.log("login key: " + key);
                }
                // A map holding only uid and name stores both and still yields type 1, even
                // without iconurl.
                finishWithResult(1, RESULT_OK);
            } else {
                finishWithResult(2, RESULT_OK);
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            LogUtils.log("登录失败：" +  t.getMessage());
            Toast.makeText( getApplicationContext(), "登录失败：" + t.getMessage(), Toast.LENGTH_LONG).show();
            finishWithResult(2, RESULT_OK);

        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            LogUtils.log("登录取消了" );
            Toast.makeText(getApplicationContext(), "登录取消", Toast.LENGTH_LONG).show();
            finishWithResult(2, RESULT_OK);
        }
    };

    /**
     * type is the only signal the caller gets; every call here passes RESULT_OK as resultCode.
     */
    private void finishWithResult(int type, int resultCode) {
        Intent intent = new Intent();
        intent.putExtra("type", type);
        setResult(resultCode, intent);
        finish();
    }
}
