// Stand-in for the Alibaba Baichuan Taobao sign-in (com.alibaba.baichuan.trade.biz.login.AlibcLogin),
// an outside sign-in service: showLogin signs in as a test Taobao user, logout clears the
// session; answers come on the main thread.
package com.alibaba.baichuan.trade.biz.login;

import android.os.Handler;
import android.os.Looper;

import com.ali.auth.third.core.model.Session;

public class AlibcLogin {

    private static final int RESULT_SUCCESS = 0;

    private static AlibcLogin instance;

    private Session session;

    public static synchronized AlibcLogin getInstance() {
        if (instance == null) {
            instance = new AlibcLogin();
        }
        return instance;
    }

    public void showLogin(final AlibcLoginCallback callback) {
        Session signedIn = new Session();
        signedIn.userid = "tb_test_user_id";
        signedIn.nick = "tb_test_user";
        session = signedIn;
        answer(callback);
    }

    public void logout(final AlibcLoginCallback callback) {
        session = null;
        answer(callback);
    }

    public Session getSession() {
        return session;
    }

    private void answer(final AlibcLoginCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(RESULT_SUCCESS);
            }
        });
    }
}
