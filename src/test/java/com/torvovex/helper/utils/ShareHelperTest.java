/*
 * Exercises ShareHelper from several entry points. The coupon detail share button and the
 * promotion card's share button both open the same four-item board. Direct moments sharing fetches
 * a red code for the saved WeChat id, and promo shares set a preference flag for their key.
 * Results are read from Robolectric shadows of alert dialogs, toasts and the log, with waitUntil
 * for answers that arrive after the call. backendDown and backendUntrusted change the test backend
 * before the cases that expect the request to take another path or to fail.
 */
package com.torvovex.helper.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.app.taoquanbang.R;
import com.torvovex.helper.AppTestCase;
import com.torvovex.helper.activity.CouponsDetailActivity;
import com.torvovex.helper.activity.HelperUserActivity;
import com.torvovex.helper.network.data.CouponModel;
import com.yn.rebate.activity.CreateActiveCodeActivity;
import com.yn.rebate.database.RebateDatabase;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class ShareHelperTest extends AppTestCase {

    /**
     * Board labels in display order. clickOnItem takes an index into this list, so 1 picks the
     * second entry and 2 the third.
     */
    private static final String[] BOARD = {"微信", "微信朋友圈", "QQ", "QQ空间"};

    @Test
    public void couponLinkAndCardPictureBoardsShareToThePickedPlatform() throws Exception {
        // Built through the app's own Gson so the fields are read the way the app reads them; h5
        // is the link that gets shared.
        CouponModel coupon = GsonUtils.getGson().fromJson("{\"title\":\"保温杯\",\"price\":19.9,"
                + "\"h5\":\"http://h5.shopassist.example/detail/index.html?id=1\"}", CouponModel.class);
        Intent intent = new Intent().putExtra(CouponsDetailActivity.EXTRA_TITLE, "保温杯")
                .putExtra(CouponsDetailActivity.EXTRA_COUPON_MODEL, coupon);
        CouponsDetailActivity detail = Robolectric.buildActivity(CouponsDetailActivity.class, intent).setup().get();
        detail.findViewById(R.id.img_share).performClick();

        ShadowAlertDialog board = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertArrayEquals(BOARD, board.getItems());
        // Index 1 is the moments entry, whose share ends with the moments success toast.
        board.clickOnItem(1);
        waitUntil("share answer", () -> "朋友圈分享成功".equals(ShadowToast.getTextOfLatestToast()));

        // The promotion card shares its picture through the same board.
        CreateActiveCodeActivity card = Robolectric.buildActivity(CreateActiveCodeActivity.class).setup().get();
        pass(0.5);
        card.findViewById(R.id.share_bt).performClick();
        board = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertArrayEquals(BOARD, board.getItems());
        board.clickOnItem(2);
        // Choosing an entry dismisses the board.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void directMomentsShareAsksForTheRedCodeOfTheLoggedInWechatUser() throws Exception {
        HelperUserActivity host = Robolectric.buildActivity(HelperUserActivity.class).setup().get();
        // The helper is built directly on a host activity, without any share button.
        ShareHelper helper = new ShareHelper(host);
        // No saved card picture yet: nothing to share.
        helper.showShareBoard(true);
        // With no saved card picture, the toast shown is this exact network-worded text rather
        // than a board.
        assertEquals("哎呀，网不太好，请稍后再试！", ShadowToast.getTextOfLatestToast());

        PrefsUtil.put("wechat_id", "wx_share_user");
        File picture = File.createTempFile("card", ".png");
        // The picture path is saved under the same id that is stored as wechat_id; the share looks
        // up the picture for the current user.
        RebateDatabase.getInstance().saveGeneralActiveCodePath("wx_share_user", picture.getPath());
        // Turns on debug so the helper writes its "redCode" log lines. The finally block switches
        // it off again for later tests.
        LogUtils.debug = true;
        backendDown(); // cleartext refused
        try {
            helper.showShareBoard(true);
            waitUntil("red code", () -> ShadowLog.getLogsForTag("redCode").stream()
                    .anyMatch(log -> log.msg.startsWith("share get code :")));
            assertEquals("朋友圈分享成功", ShadowToast.getTextOfLatestToast());
            // The red-packet service keeps one code per WeChat number.
            assertEquals("share get code :true, , " + redCodeOf("wx_share_user"),
                    ShadowLog.getLogsForTag("redCode").get(0).msg);

            // Nor do the numbers go to a server whose certificate the device does not trust.
            backendUntrusted();
            helper.showShareBoard(true);
            // Against backendUntrusted, the helper logs the error line instead of a code.
            waitUntil("red code error", () -> ShadowLog.getLogsForTag("redCode").stream()
                    .anyMatch(log -> log.msg.equals("share get code error")));
        } finally {
            LogUtils.debug = false;
        }
    }

    @Test
    public void promoSharesUnlockTheirFeatures() throws Exception {
        PrefsUtil.put("wechat_id", "wx_promo_user");
        RebateDatabase.getInstance().saveGeneralActiveCodePath("wx_promo_user",
                File.createTempFile("card", ".png").getPath());
        AtomicInteger shared = new AtomicInteger();

        HelperUserActivity secret = Robolectric.buildActivity(HelperUserActivity.class).setup().get();
        // The see_secret promo calls back with its state and leaves its host activity open.
        new ShareHelper(secret).sharePromo("see_secret", state -> shared.incrementAndGet());
        waitUntil("see_secret", () -> shared.get() == 1);
        assertTrue(PrefsUtil.getBoolean("see_secret", false));
        assertFalse(secret.isFinishing());

        // Stored before the unlock promo runs; that share sets the unlock flag and finishes its
        // activity.
        PrefsUtil.put("torch_key_num", 10);
        HelperUserActivity unlock = Robolectric.buildActivity(HelperUserActivity.class).setup().get();
        new ShareHelper(unlock).sharePromo("unlock", null);
        waitUntil("unlock", unlock::isFinishing);
        assertTrue(PrefsUtil.getBoolean("unlock", false));

        // With backendDown the speed_up share still succeeds, showing the speed-up toast and
        // finishing the activity.
        backendDown();
        HelperUserActivity speedUp = Robolectric.buildActivity(HelperUserActivity.class).setup().get();
        new ShareHelper(speedUp).sharePromo("speed_up", null);
        waitUntil("torch share", () -> "亲～分享成功，您的红包将会加速点亮！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(speedUp.isFinishing());

        // Against backendUntrusted the same share ends with the failure toast.
        backendUntrusted();
        new ShareHelper(Robolectric.buildActivity(HelperUserActivity.class).setup().get()).sharePromo("speed_up", null);
        waitUntil("torch share refused", () -> "亲～分享失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void randomIndexStaysInsideTheShareEntries() {
        // 300 draws must all land between 0 and 4.
        for (int i = 0; i < 300; i++) {
            int index = ShareHelper.randomIndex();
            assertTrue(index >= 0 && index < 5);
        }
    }

    /** Asks the red-packet service itself for the code of a WeChat number. */
    private static String redCodeOf(String wechatNumber) throws Exception {
        // Posts weixinnumber and codetype=2 as a form body to the red-packet service.
        HttpURLConnection connection = (HttpURLConnection)
                new URL("https://code.service.example/api.php/red/getcode").openConnection();
        // setDoOutput makes the connection send the body, which turns the request into a POST.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("weixinnumber=" + wechatNumber + "&codetype=2").getBytes("UTF-8"));
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The "\\A" delimiter reads the whole body as one token. The greedy leading ".*" makes
            // the last "code" field win. If nothing matches, the body comes back unchanged, and
            // because "." does not cross line breaks only a single-line body is reduced to the
            // code.
            return scanner.useDelimiter("\\A").next().replaceAll(".*\"code\":\"([^\"]+)\".*", "$1");
        }
    }
}
