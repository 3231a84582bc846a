/*
 * Splash screen that waits 1200 ms and then routes either to MainActivity, if the welcome flag for
 * the current version name is set, or to WelcomeV2Activity, finishing itself either way. It also
 * watches the logo for two taps less than 800 ms apart. On such a pair it logs out of the
 * AlibcLogin account and toasts the outcome.
 */
package com.torvovex.helper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.app.taoquanbang.R;
import com.torvovex.helper.utils.NetTools;
import com.torvovex.helper.utils.GsonUtils;
import com.torvovex.helper.utils.PrefsUtil;

public class LoadingActivity extends BaseActivity {
    /**
     * The key includes the version name, so each version gets its own key. A key never written
     * reads the default false and routes to the welcome screen.
     */
    public static final String WELCOME_KEY = "key_welcome" + NetTools.getVersionName(GsonUtils.getContext());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The splash stays up for 1200 ms before routing, unless Back has left it by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (PrefsUtil.getBoolean(WELCOME_KEY, false)) {
                    MainActivity.start(LoadingActivity.this);
                } else {
                    startActivity(new Intent(LoadingActivity.this, WelcomeV2Activity.class));
                }
                finish();
            }
        }, 1200);

        // two taps on the logo within 800 ms log out of the Alibc account
        findViewById(R.id.logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long curTime = System.currentTimeMillis();
                // A value of 0 means no first tap is pending. Taps at 1000 and 1500 ms are 500 ms
                // apart and log out; taps at 1000 and 2000 ms are 1000 ms apart, so the second
                // becomes the new first tap.
                if (lastTapTime == 0) {
                    lastTapTime = curTime;
                } else {
                    // A match ends the pair: the next tap starts a new one.
                    if (Math.abs(curTime - lastTapTime) < 800) {
                        logout();
                        lastTapTime = 0;
                    } else {
                        lastTapTime = curTime;
                    }
                }
            }
        });
    }

    /**
     * Time in ms of the unmatched first tap, or 0 when none is pending; it is read and written
     * only by the logo listener.
     */
    private long lastTapTime = 0;

    public void logout() {
        AlibcLogin alibcLogin = AlibcLogin.getInstance();
        alibcLogin.logout(new AlibcLoginCallback() {
            @Override
            public void onSuccess(int loginResult) {
                // Uses the application context, since this activity may already have finished when
                // the callback runs.
                Toast.makeText(getApplicationContext(), "登出成功 ", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int code, String msg) {
                //code为错误码,msg为错误信息
                Toast.makeText(getApplicationContext(), "登出失败 ", Toast.LENGTH_LONG).show();
            }

        });
    }
}
