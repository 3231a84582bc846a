/*
 * Exercises the order screen's import paths. Manual entry is checked for validation and repeat
 * detection, and a clipboard number is offered on resume. The progress dialog and its background
 * mode are covered, along with automatic import. In automatic import, the screen loads the orders
 * page in a WebView, asks the page for its HTML through a JavaScript bridge, and commits the order
 * numbers it finds. Windows are read straight from WindowManagerGlobal, so popups that
 * ShadowDialog does not report can still be found. The page's side of the bridge is played by
 * calling the bridge from a thread named JavaBridge. Committed orders are checked in the per-user
 * preferences file where the screen stores them.
 */
package com.yn.rebate.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.TextView;

import com.app.taoquanbang.R;
import com.torvovex.helper.AppTestCase;
import com.torvovex.helper.activity.MainActivity;
import com.torvovex.helper.utils.PrefsUtil;
import com.yn.rebate.database.RebateDatabase;
import com.yn.rebate.view.ImportingOrderDialog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class OrderActivityTest extends AppTestCase {

    /**
     * The address auto-import is expected to load; onPageFinished is reported with it as well.
     */
    private static final String ORDERS_PAGE_URL = "https://h5.m.taobao.com/mlapp/olist.html?tabCode=all";
    /**
     * Text of the popup that ends an import with no orders found; windows showing it are counted.
     */
    private static final String NO_ORDER = "暂无新订单";
    /**
     * Prefix of the javascript: URL the screen loads to ask the page for its source. The arguments
     * after it are not checked.
     */
    private static final String ASK_SOURCE = "javascript:window.local_obj.showSource(";
    /**
     * Script that clicks the page's load-more element to fetch the next part of the list.
     */
    private static final String NEXT_PAGE = "javascript:$(\"section.order-cont.btomshow div.order-more\").click();";

    /**
     * Kept so that tests can drive the order screen's lifecycle (pause, resume, destroy) after
     * open().
     */
    private ActivityController<OrderActivity> controller;

    /** The order screen as MainActivity's order button opens it, for the given WeChat account. */
    private OrderActivity open(String wechatId) {
        // Set before main is built, so both screens work for this account.
        PrefsUtil.put("wechat_id", wechatId);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_order_bt).performClick();
        controller = Robolectric.buildActivity(OrderActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        return controller.get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Windows of the screen, bottom up: the activity, then dialogs and popups over it. */
    private static List<View> windows() {
        // Reads the private mViews list of WindowManagerGlobal by reflection. It holds the root
        // view of each added window in the order they were added, so the last entries are the
        // topmost.
        return ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
    }

    /** The view with the id in the topmost window that has one. */
    private static View top(int id) {
        List<View> windows = windows();
        // Walking from the end finds the newest window first. After a popup shows, its button is
        // found before any view with the same id beneath it.
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = windows.get(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private static boolean hasText(View view, String text) {
        // Matches when the text is contained, and ignores visibility, unlike the shown-only exact
        // match in GeneralizeActivityTest.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** How many windows show the text. */
    private static int windowsWith(String text) {
        int count = 0;
        for (View window : windows()) {
            // Adds at most one per window, so this counts popups showing the text rather than
            // occurrences of it.
            count += hasText(window, text) ? 1 : 0;
        }
        return count;
    }

    private static boolean progressShowing() {
        // Only the latest dialog is looked at. The progress counts as showing when that dialog is
        // showing and contains progress_text, so any dialog opened over it makes this false.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.progress_text) != null;
    }

    /** The order page's own script hands its HTML to the bridge, on the WebView's JavaBridge thread. */
    private static void pageHandsSource(OrderActivity activity, final String html) throws Exception {
        WebView webView = (WebView) activity.findViewById(R.id.auto_import_webview);
        // The bridge is the object the screen registered on the WebView under local_obj, the name
        // the page script calls.
        final OrderActivity.JsSourceBridge bridge =
                (OrderActivity.JsSourceBridge) shadowOf(webView).getJavascriptInterface("local_obj");
        // A one-element array lets the lambda hand a thrown error back to the test thread.
        final Throwable[] failure = new Throwable[1];
        Thread thread = new Thread(() -> {
            try {
                bridge.showSource(html);
            } catch (Throwable e) {
                failure[0] = e;
            }
        }, "JavaBridge");
        // Starting and then joining at once runs the call off the main thread, as a page would,
        // while keeping the test sequential. A failure is rethrown with its cause.
        thread.start();
        thread.join();
        if (failure[0] != null) {
            throw new AssertionError("the bridge failed", failure[0]);
        }
    }

    /** The my-orders page finishes loading, the app asks for its source and the page hands it. */
    private static void pageLoadsAndHands(OrderActivity activity, String html) throws Exception {
        WebView webView = (WebView) activity.findViewById(R.id.auto_import_webview);
        // onPageFinished is called directly, since no page really loads. The screen answers by
        // loading the ask-source script, which is awaited before the HTML is handed over.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, ORDERS_PAGE_URL);
        waitUntil("the request for the source", () -> lastLoadedUrl(activity).startsWith(ASK_SOURCE));
        pageHandsSource(activity, html);
    }

    private static String lastLoadedUrl(OrderActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.auto_import_webview)).getLastLoadedUrl();
    }

    private static String savedOrders(String wechatId) {
        // Orders are stored in a preferences file named after the account, under
        // order_import_orders, as a JSON array string; "" means nothing has been committed.
        return PrefsUtil.getString(wechatId + "_order_file", "order_import_orders", "");
    }

    /** Opens the manual import dialog, types the order number and taps sure; returns the dialog. */
    private static Dialog enterOrder(OrderActivity activity, String number) throws InterruptedException {
        activity.findViewById(R.id.order_manual_btn).performClick();
        // Gives the input dialog 0.3 s to appear before it is taken as the latest dialog.
        pass(0.3);
        Dialog input = ShadowDialog.getLatestDialog();
        ((TextView) input.findViewById(R.id.et_order)).setText(number);
        input.findViewById(R.id.btn_sure).performClick();
        return input;
    }

    @Test
    public void manualImportRefusesBadNumbersShowsRepeatsAndStartsTheProgress() throws Exception {
        OrderActivity activity = open("wx_w11_manual");
        // The numbers go to no server whose certificate the device does not trust.
        backendUntrusted();
        // A commit made while the certificate is not trusted closes the dialog without a repeat
        // popup, so the failure is not mistaken for a repeat.
        Dialog untrusted = enterOrder(activity, "1380000000000000011");
        waitUntil("the failed commit", () -> !untrusted.isShowing());
        assertEquals(0, windowsWith("这笔订单已经导入过了"));
        backendBack();
        // Order/addall goes over https: plain http is out of reach.
        backendDown();

        Dialog input = enterOrder(activity, "2411a0001");
        // The letter in 2411a0001 makes the dialog refuse the number and stay open with the error
        // text.
        assertEquals("请输入正确的订单号!", text(input.getWindow().getDecorView(), R.id.importorder_net_error));

        ((TextView) input.findViewById(R.id.et_order)).setText("1380000000000000011");
        input.findViewById(R.id.btn_sure).performClick();
        waitUntil("the repeat popup", () -> windowsWith("这笔订单已经导入过了") == 1);
        assertFalse(input.isShowing());

        // After dismissing the repeat popup, a new number starts the progress and is stored as a
        // one-element JSON array.
        top(R.id.btn_know).performClick();
        enterOrder(activity, "241100000000000101");
        waitUntil("the import progress", OrderActivityTest::progressShowing);
        assertEquals("[\"241100000000000101\"]", savedOrders("wx_w11_manual"));

        // The screen goes, as on a rotation, with the progress up.
        controller.pause().stop().destroy();
        assertFalse(progressShowing());
    }

    @Test
    public void importProgressReportsItsShowingAndDismissal() throws Exception {
        // A bare FragmentActivity hosts the dialog fragment, so this check does not depend on the
        // order screen.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final List<Boolean> shown = new ArrayList<>();
        ImportingOrderDialog progress = ImportingOrderDialog.newInstance();
        progress.setListener(new ImportingOrderDialog.ProgressDialogListener() {
            @Override
            public void onButtonClick(boolean close) {
            }

            @Override
            public void onVisibilityChanged(boolean isVisible) {
                // Records each visibility report. One tap of sure must yield exactly true then
                // false, in that order.
                shown.add(isVisible);
            }
        });
        progress.show(host.getSupportFragmentManager(), "tag");
        pass(0.1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        pass(0.1);
        assertEquals(Arrays.asList(true, false), shown);
    }

    @Test
    public void numberOnTheClipboardIsOfferedOnResumeAndImported() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The number is placed on the clipboard before the screen opens, so the resume step finds
        // it.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "241100000000000201"));
        open("wx_w11_clip");
        // Gives the screen 0.6 s after resume to show its confirm dialog.
        pass(0.6);

        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(hasText(confirm.getWindow().getDecorView(), "是否导入以下订单？241100000000000201"));
        assertEquals("导入", text(confirm.getWindow().getDecorView(), R.id.confirm_dialog_ok));
        confirm.findViewById(R.id.confirm_dialog_ok).performClick();

        waitUntil("the import progress", OrderActivityTest::progressShowing);
        assertEquals("[\"241100000000000201\"]", savedOrders("wx_w11_clip"));
        // After the import, the clipboard holds empty text, so the same number is not offered
        // again.
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void importEndRefreshesListsAndUserInfoAlsoForAUserWithASuperior() throws Exception {
        OrderActivity activity = open("wx_demo_004");
        View decor = activity.getWindow().getDecorView();
        ((ViewPager) activity.findViewById(R.id.order_view_pager)).setCurrentItem(3);
        waitUntil("the empty no-rebate list", () -> hasText(decor, "暂无订单"));
        enterOrder(activity, "241100000000000301");
        waitUntil("the import progress", OrderActivityTest::progressShowing);

        // Ten of the thirteen minutes pass; the user sends the import to the background.
        PrefsUtil.put("wx_demo_004_order_file", "order_import_time", System.currentTimeMillis() - 10 * 60 * 1000L);
        // Sure on the progress dialog sends the import to the background, and the percentage then
        // shows on the screen itself.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        TextView percent = (TextView) activity.findViewById(R.id.order_import_percent_tv);
        assertTrue(percent.getText().toString().matches("订单导入中 7[0-9]%"));

        // Above 60 % the check finds every order credited, which ends the import.
        waitUntil("the user info", () -> "2".equals(text(decor, R.id.order_number)));
        // When the import ends, the user info is refreshed: totals, the user's and the superior's
        // codes in binding fields 1 and 0, the superior's name, level and withdraw limit.
        assertEquals("31.0", text(decor, R.id.order_encourage_gold));
        assertEquals(View.GONE, percent.getVisibility());
        // order_import_time back at 0 marks that no import is running.
        assertEquals(0L, PrefsUtil.getLong("wx_demo_004_order_file", "order_import_time", -1L));
        assertEquals("TQB1004", RebateDatabase.getInstance().getBindingField(1));
        assertEquals("TQB1003", RebateDatabase.getInstance().getBindingField(0));
        assertTrue(PrefsUtil.getString("qrcode_img", "").contains("TQB1004"));
        assertEquals("糖糖", PrefsUtil.getString("user_super", ""));
        assertEquals(1, PrefsUtil.getInt("user_level", 0));
        assertEquals(2000, PrefsUtil.getInt("withdraw_limit", 0));
        waitUntil("the refreshed list", () -> hasText(decor, "淘宝订单：241100000000000301"));
    }

    @Test
    public void autoImportSignsInOpensMyOrdersAndCommitsTheScrapedOrders() throws Exception {
        OrderActivity activity = open("wx_w11_auto");
        activity.findViewById(R.id.order_auto_btn).performClick();
        // Auto import first shows a notice. Acknowledging it signs in and loads the orders page.
        top(R.id.btn_know).performClick();
        waitUntil("the import progress", OrderActivityTest::progressShowing);
        // The sign-in stores the account name under a key per WeChat id, and adds the id to the
        // list of users with auto import on.
        assertEquals("tb_test_user", PrefsUtil.getString("taobao_name_wx_w11_auto", ""));
        assertTrue(PrefsUtil.getString("open_auto_import_list", "").contains("wx_w11_auto"));
        assertEquals(ORDERS_PAGE_URL, lastLoadedUrl(activity));

        InputStream page = getClass().getResourceAsStream("/taobao-my-orders.html");
        // The \A delimiter makes Scanner return the whole resource as one token.
        pageLoadsAndHands(activity, new Scanner(page, "UTF-8").useDelimiter("\\A").next());

        waitUntil("the commit", () -> !savedOrders("wx_w11_auto").isEmpty());
        // The numbers are saved in page order, not sorted. The last-auto-import key then holds the
        // first of them, …106.
        assertEquals("[\"2450000000000000106\",\"2450000000000000104\",\"2450000000000000105\"]",
                savedOrders("wx_w11_auto"));
        assertEquals("2450000000000000106", PrefsUtil.getString("last_auto_import_time_wx_w11_auto", ""));
    }

    @Test
    public void changedTaobaoAccountOffersTheSwitchThenImportsWithTheNewOne() throws Exception {
        // Preset as if this user had imported before under another account name, so the signed-in
        // name differs.
        PrefsUtil.put("open_auto_import_list", "wx_w11_switch");
        PrefsUtil.put("taobao_name_wx_w11_switch", "old_nick");
        OrderActivity activity = open("wx_w11_switch");
        activity.findViewById(R.id.order_auto_btn).performClick();
        pass(0.2);
        assertEquals("当前淘宝账号「tb_test_user」与上次导入订单的账号「old_nick」不一致",
                ((TextView) top(R.id.desc)).getText().toString());

        // Cancel closes the mismatch dialog and shows a toast asking the user to switch accounts
        // by hand.
        top(R.id.cancel).performClick();
        pass(0.2);
        assertEquals("请打开淘宝手动切换账号", ShadowToast.getTextOfLatestToast());
        assertNull(top(R.id.desc));

        // Pausing and resuming runs the check again. The next dialog names the old account, and
        // acknowledging it goes on with the new account, which replaces the stored name.
        controller.pause().resume();
        pass(0.6);
        assertTrue(((TextView) top(R.id.title)).getText().toString().contains("old_nick"));
        top(R.id.btn_know).performClick();
        waitUntil("the import progress", OrderActivityTest::progressShowing);
        assertEquals("tb_test_user", PrefsUtil.getString("taobao_name_wx_w11_switch", ""));
    }

    @Test
    public void pagesWithoutOrdersEndTheImportOnceAndLaterImportsStillCommit() throws Exception {
        PrefsUtil.put("open_auto_import_list", "wx_w11_none");
        OrderActivity activity = open("wx_w11_none");

        // A page without an order list: one popup, shown from the main thread, and no retry.
        activity.findViewById(R.id.order_auto_btn).performClick();
        waitUntil("the import progress", OrderActivityTest::progressShowing);
        // A page without an order-list element ends the import at once.
        pageLoadsAndHands(activity, "<body><div class=\"login\">请登录</div></body>");
        waitUntil("the no-order popup", () -> windowsWith(NO_ORDER) == 1);
        assertFalse(progressShowing());
        pass(1.5);
        // 1.5 s later the last URL is still the ask-source script: no next-page click followed, so
        // there was no retry.
        assertTrue(lastLoadedUrl(activity).startsWith(ASK_SOURCE));

        // An empty order list: two retries through the next page, then the no-order end.
        top(R.id.btn_know).performClick();
        activity.findViewById(R.id.order_auto_btn).performClick();
        waitUntil("the import progress", OrderActivityTest::progressShowing);
        pageLoadsAndHands(activity, "<body><ul class=\"order-list\"></ul></body>");
        // An empty list leads to exactly two next-page clicks, each followed by a new source
        // request, before the no-order popup.
        for (int i = 0; i < 2; i++) {
            waitUntil("the next page", () -> NEXT_PAGE.equals(lastLoadedUrl(activity)));
            waitUntil("the request for the source", () -> lastLoadedUrl(activity).startsWith(ASK_SOURCE));
            pageHandsSource(activity, "<body><ul class=\"order-list\"></ul></body>");
        }
        waitUntil("the no-order popup", () -> windowsWith(NO_ORDER) == 1);

        // A later import still scrapes and commits.
        top(R.id.btn_know).performClick();
        activity.findViewById(R.id.order_auto_btn).performClick();
        waitUntil("the import progress", OrderActivityTest::progressShowing);
        pageLoadsAndHands(activity, "<body><ul class=\"order-list\">"
                + "<li class=\"storage J_Storage_2411000000000004011\"></li></ul></body>");
        // The saved number is what the screen extracts from the item's J_Storage_ class name.
        waitUntil("the commit", () -> "[\"241100000000000401\"]".equals(savedOrders("wx_w11_none")));
    }
}
