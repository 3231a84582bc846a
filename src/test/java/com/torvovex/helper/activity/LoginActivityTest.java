/*
 * Checks every way the login screen can end. A successful Weixin sign-in stores the profile in
 * preferences and finishes with RESULT_OK and type 1. Failure and cancel finish with type 2 and a
 * toast. The close button finishes with no result at all. Outcomes are read back through the
 * shadow activity's result code and result intent.
 */
package com.torvovex.helper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.app.taoquanbang.R;
import com.torvovex.helper.AppTestCase;
import com.torvovex.helper.utils.PrefsUtil;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestCase {

    @Test
    public void wechatLoginStoresTheProfileAndReturnsType1() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.wechat_login_bt).performClick();
        // The sign-in answer is not handled inside performClick, so the test waits on isFinishing
        // before reading preferences or the result.
        waitUntil("login answer", login::isFinishing);

        // Each read defaults to an empty string, so a match proves the value was written by the
        // sign-in answer.
        assertEquals("test_user_unionid", PrefsUtil.getString("wechat_id", ""));
        assertEquals("test_user", PrefsUtil.getString("wechat_name", ""));
        assertEquals("http://avatar.example/test_user.png", PrefsUtil.getString("wechat_iconurl", ""));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(1, shadowOf(login).getResultIntent().getIntExtra("type", 0));
    }

    @Test
    public void failureAndCancelReturnType2WithToastAndCloseReturnsNothing() throws Exception {
        // WeChat without app keys: the sign-in service answers with an error.
        PlatformConfig.setWeixin(null, null);
        LoginActivity failed = Robolectric.buildActivity(LoginActivity.class).setup().get();
        failed.findViewById(R.id.wechat_login_bt).performClick();
        waitUntil("login error", failed::isFinishing);
        // The toast is a fixed prefix plus the library's error message, so a change in that
        // message's wording breaks this check.
        assertEquals("登录失败：WEIXIN is not configured in PlatformConfig", ShadowToast.getTextOfLatestToast());
        assertEquals(2, shadowOf(failed).getResultIntent().getIntExtra("type", 0));
        // Failure writes no profile: the id still reads as its empty default.
        assertEquals("", PrefsUtil.getString("wechat_id", ""));

        LoginActivity cancelled = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Cancel is driven straight through the listener field, with no click, and the toast,
        // finish and result are checked at once with no waiting.
        cancelled.authListener.onCancel(SHARE_MEDIA.WEIXIN, 2);
        assertEquals("登录取消", ShadowToast.getTextOfLatestToast());
        assertTrue(cancelled.isFinishing());
        assertEquals(2, shadowOf(cancelled).getResultIntent().getIntExtra("type", 0));

        LoginActivity closed = Robolectric.buildActivity(LoginActivity.class).setup().get();
        closed.findViewById(R.id.close_bt).performClick();
        assertTrue(closed.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).getResultCode());
        // Close sets no result, unlike the type 2 answer of failure and cancel: the code stays
        // RESULT_CANCELED and there is no result intent.
        assertNull(shadowOf(closed).getResultIntent());
    }
}
