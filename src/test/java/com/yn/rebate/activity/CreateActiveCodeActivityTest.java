/*
 * Covers the promotion card screen. With the user's data from the backend, it shows the code, the
 * name and a QR picture; a long press saves the card image, and the share button offers a list of
 * targets. With the backend down, it hides the code line and shows an error text instead of the
 * QR. The card is always opened through MainActivity's button, so it gets the same intent as in
 * the app. Main's asynchronous user-info fetch is awaited before anything reads its results.
 */
package com.yn.rebate.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.taoquanbang.R;
import com.torvovex.helper.AppTestCase;
import com.torvovex.helper.activity.MainActivity;
import com.torvovex.helper.utils.PrefsUtil;
import com.yn.rebate.channel.ImageSaver;
import com.yn.rebate.database.RebateDatabase;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CreateActiveCodeActivityTest extends AppTestCase {

    /**
     * Opens the card from a freshly set-up main screen, for tests that need nothing else from
     * main.
     */
    private CreateActiveCodeActivity openFromMain() {
        return openFromMain(Robolectric.buildActivity(MainActivity.class).setup());
    }

    /**
     * Taps main's create-code button and takes the intent it started. Main is paused and stopped,
     * as launching another activity would do, before the card is built from that intent.
     */
    private CreateActiveCodeActivity openFromMain(ActivityController<MainActivity> main) {
        main.get().findViewById(R.id.main_create_code_bt).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop();
        return Robolectric.buildActivity(CreateActiveCodeActivity.class, intent).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void mainScreenFetchesTheUsersOrdersAndCardWhichIsSavedThenSharedFromTheSavedFile() throws Exception {
        // What the WeChat sign-in keeps for the user; the main screen asks the server for the rest.
        PrefsUtil.put("wechat_id", "wx_demo_001");
        PrefsUtil.put("wechat_name", "卡片主人");
        PrefsUtil.put("wechat_iconurl", "http://avatar.example/test_user.png");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // MainActivity loads the user info in the background. The QR image preference containing
        // the user's code TQB1001 is the sign that it has arrived.
        waitUntil("the user info", () -> PrefsUtil.getString("qrcode_img", "").contains("TQB1001"));
        main.get().findViewById(R.id.main_order_bt).performClick();
        // The order screen is built from the intent that main's order button started, and its
        // window is searched for the totals.
        View orders = Robolectric.buildActivity(OrderActivity.class, shadowOf(main.get()).getNextStartedActivity())
                .setup().get().getWindow().getDecorView();
        assertEquals("3", text(orders, R.id.order_number));
        assertEquals("21.6", text(orders, R.id.order_encourage_gold));

        // Reuses the same main controller, so the card reads the user info already fetched above.
        CreateActiveCodeActivity card = openFromMain(main);
        assertEquals("我的推广码：TQB1001", text(card.getWindow().getDecorView(), R.id.adapter_android_info));
        assertEquals("卡片主人", text(card.getWindow().getDecorView(), R.id.account_name));
        ImageView qr = (ImageView) card.findViewById(R.id.create_generalize_app_url);
        // The QR bitmap arrives asynchronously, so the drawable is polled until it is a
        // BitmapDrawable.
        waitUntil("the QR picture", () -> qr.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, qr.getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.create_generalize_error_txt).getVisibility());

        View shareLayout = card.findViewById(R.id.share_img_layout);
        // Nothing is saved yet, so the long press below is what creates the file.
        assertFalse(ImageSaver.isShareImageSaved());
        shareLayout.performLongClick();
        assertEquals("图片保存成功", ShadowToast.getTextOfLatestToast());
        // The saved file's path is read back from the database binding field at index 2, and it
        // must name an existing file.
        String path = RebateDatabase.getInstance().getBindingField(2);
        assertTrue(new File(path).exists());
        assertTrue(ImageSaver.isShareImageSaved());

        card.findViewById(R.id.share_bt).performClick();
        // The share button opens an AlertDialog list of four targets; picking the first one closes
        // it.
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(board.isShowing());
        assertArrayEquals(new CharSequence[]{"微信", "微信朋友圈", "QQ", "QQ空间"},
                shadowOf(board).getItems());
        shadowOf(board).clickOnItem(0);
        assertFalse(board.isShowing());
    }

    @Test
    public void withoutCodeOrQrTheTipIsHiddenAndTheErrorTextShown() throws Exception {
        PrefsUtil.put("wechat_id", "w12_nocard");
        // The server is out of reach, so the main screen gets no code or QR for the card.
        backendDown();
        CreateActiveCodeActivity card = openFromMain();
        // With no code, the promotion-code line is INVISIBLE: hidden, but still holding its space.
        assertEquals(View.INVISIBLE, card.findViewById(R.id.adapter_android_info).getVisibility());
        View error = card.findViewById(R.id.create_generalize_error_txt);
        // The error text appears only once the QR check finishes, so it is waited for; the QR view
        // is then GONE.
        waitUntil("the QR check", () -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, card.findViewById(R.id.create_generalize_app_url).getVisibility());
    }
}
