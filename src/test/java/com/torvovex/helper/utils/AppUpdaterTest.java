/*
 * Drives AppUpdater through Robolectric activities: each test starts a version check, waits for
 * the confirm dialog whose message matches an expected text, taps one of its buttons, and then
 * checks the toasts, dialogs and install intents that follow. The first test runs from the offer
 * on a mobile network through the download to the install intent, and then reuses the package it
 * already downloaded. The others cover a declined offer, an up-to-date version, version-part
 * comparison, the call with a false third argument, and a failed request. Robolectric shadows of
 * dialogs, toasts and started activities carry every result, and waitUntil is used wherever a
 * result arrives after the call.
 */
package com.torvovex.helper.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.app.taoquanbang.R;
import com.torvovex.helper.AppTestCase;
import com.torvovex.helper.activity.HelperUserActivity;
import com.torvovex.helper.activity.LoadingActivity;
import com.torvovex.helper.activity.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class AppUpdaterTest extends AppTestCase {

    /**
     * MIME type that marks the package-install intent; nextInstall looks for it among the started
     * intents.
     */
    private static final String APK_TYPE = "application/vnd.android.package-archive";
    /**
     * The exact offer message for 3.8.0. answerDialog compares the whole text, so any change to
     * the wording shown by the check must be copied here.
     */
    private static final String DETAIL = "新版本3.8.0：\n1. 抢购提醒更准时\n2. 订单导入更快";

    /** Waits until a dialog with the text shows and taps its button. */
    private static void answerDialog(String text, int button) throws InterruptedException {
        // Requires the latest dialog to exist, to be showing and to hold exactly this text. A
        // stale dialog that is still showing with other text is therefore never tapped.
        waitUntil("dialog " + text, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && text.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_message))
                        .getText().toString()));
        // The button is a view id inside the same dialog, such as confirm_dialog_ok or
        // confirm_dialog_cancel.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /**
     * Drains the activity's queue of started intents until it finds the install one, and drops
     * every other intent on the way. It returns null when the queue is empty, so the waitUntil
     * below keeps calling it until the install intent turns up.
     */
    private static Intent nextInstall(Activity activity) {
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (APK_TYPE.equals(next.getType())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void newVersionIsOfferedDownloadedCheckedAndInstalled() throws Exception {
        PrefsUtil.put(LoadingActivity.WELCOME_KEY, true);
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports an active, connected mobile (not wifi) network, which is the case that brings up
        // the second prompt asking whether to keep downloading off wifi.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home tab checks Software/index; 3.8.0 is newer than 3.7.9.
        answerDialog(DETAIL, R.id.confirm_dialog_ok);
        answerDialog("检测到当前网络为非wifi状态\n是否继续下载？", R.id.confirm_dialog_ok);
        // Read straight after the tap with no wait, so the download toast must already be showing
        // when the confirm click returns.
        assertEquals("正在下载...", ShadowToast.getTextOfLatestToast());

        // One-element array so the lambda can keep the intent it found; a local variable could not
        // be assigned inside it.
        Intent[] install = new Intent[1];
        waitUntil("install", () -> (install[0] = nextInstall(main)) != null);
        File apk = new File(install[0].getData().getPath());
        // The package is written to the activity's external cache directory and named by the MD5
        // of its own content, then "_", the offered version and ".apk". An example name has the
        // form "<md5>_3.8.0.apk".
        assertEquals(main.getExternalCacheDir(), apk.getParentFile());
        assertEquals(AppUpdater.computeFileMd5(apk) + "_3.8.0.apk", apk.getName());
        // The install intent must carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((install[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Asked again, the package already downloaded is installed at once.
        int toasts = ShadowToast.shownToastCount();
        AppUpdater.checkAppUpdate(main, null);
        answerDialog(DETAIL, R.id.confirm_dialog_ok);
        assertEquals(apk.getPath(), nextInstall(main).getData().getPath());
        // The same path and an unchanged toast count show that no second download started.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void latestVersionToastAndDeclinedUpdateEndsTheCheck() throws Exception {
        HelperUserActivity host = Robolectric.buildActivity(HelperUserActivity.class).setup().get();
        AtomicInteger finished = new AtomicInteger();
        // The callback only counts calls, so the test can check that it ran exactly once.
        AppUpdater.checkAppUpdate(host, finished::incrementAndGet);
        answerDialog(DETAIL, R.id.confirm_dialog_cancel);
        assertEquals(1, finished.get());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Sets the installed versionName to the offered 3.8.0, so the check finds nothing newer
        // and ends with the latest-version toast instead of an offer.
        shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName()).versionName = "3.8.0";
        AppUpdater.checkAppUpdate(host, null);
        waitUntil("latest toast", () -> "当前已是最新版本！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void checkGoesOverTrustedHttpsComparesEachVersionPartAndEndsWithoutDialog() throws Exception {
        backendDown(); // cleartext refused
        HelperUserActivity host = Robolectric.buildActivity(HelperUserActivity.class).setup().get();
        // With "2.10.0" installed, the offer for 3.8.0 still appears because the first parts
        // compare as 2 below 3.
        shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName()).versionName = "2.10.0";
        AppUpdater.checkAppUpdate(host, null);
        answerDialog(DETAIL, R.id.confirm_dialog_cancel);

        AtomicInteger finished = new AtomicInteger();
        // With false as the third argument the test taps nothing and only waits for the callback,
        // so the check must reach its end without any answer from the user.
        AppUpdater.checkAppUpdate(host, finished::incrementAndGet, false);
        waitUntil("check end", () -> finished.get() == 1);

        // No answer comes through from a server whose certificate the device does not trust.
        backendUntrusted();
        AppUpdater.checkAppUpdate(host, null);
        waitUntil("check error", () -> "网络异常，获取版本失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void md5KeepsLeadingZeros() throws Exception {
        File file = File.createTempFile("update", ".apk");
        Files.write(file.toPath(), "apk 111".getBytes("UTF-8"));
        // The expected digest starts with "00", so it is a full 32 hex digits only if leading zero
        // digits are kept.
        assertEquals("00bed22053d1a3c033fc7aebbbdaec0f", AppUpdater.computeFileMd5(file));
    }
}
