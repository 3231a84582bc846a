/*
 * Tests the order screen's list tabs: rows per status with price, status text and separator; the
 * empty view; and paging with pull-to-refresh when the server refuses or cannot be reached. Orders
 * are put on the server before the screen opens, through a synchronous xUtils POST. The screen is
 * built from an explicit intent with zero totals and moved to the wanted tab. The list is pulled
 * with hand-made touch events and scrolled to its end to load more. Counts such as 20 + 2 are one
 * page of 20 orders plus two extra list entries.
 */
package com.yn.rebate.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.taoquanbang.R;
import com.common.cliplib.network.http.CommitAllOrderParams;
import com.common.cliplib.network.http.CommitAllOrderResponse;
import com.torvovex.helper.AppTestCase;
import com.torvovex.helper.utils.PrefsUtil;
import com.yn.rebate.activity.OrderActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.xutils.x;

public class OrderListFragmentTest extends AppTestCase {

    /** The order screen as MainActivity opens it, on the given tab. */
    private static OrderActivity open(String wechatId, int tab) throws Exception {
        // Set before the screen is built, so it loads this account's orders.
        PrefsUtil.put("wechat_id", wechatId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class)
                .putExtra(OrderActivity.orderNumKey, "0").putExtra(OrderActivity.orderPriceKey, "0");
        OrderActivity activity = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
        ((ViewPager) activity.findViewById(R.id.order_view_pager)).setCurrentItem(tab);
        // Lets the pager settle on the tab and its fragment start loading.
        pass(0.2);
        return activity;
    }

    private static View tabView(OrderActivity activity, String title) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Each tab fragment carries its title under key_args_f, which is how its view is
            // found. The result is null until the fragment exists.
            if (title.equals(fragment.getArguments().getString("key_args_f"))) {
                return fragment.getView();
            }
        }
        return null;
    }

    /** Imports count orders numbered from first for the account, as Order/addall takes them. */
    private static void ordersOnServer(String wechatId, long first, int count) throws Throwable {
        CommitAllOrderParams params = new CommitAllOrderParams("http://api.rebate.example/api.php/Order/addall");
        params.orderid = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Numbers are consecutive: first 241100000000005000 with count 25 gives …5000 through
            // …5024.
            params.orderid.add(String.valueOf(first + i));
        }
        params.setClientweixinnumber(wechatId);
        // postSync blocks until the server answers, so the orders are there before the screen
        // asks. It declares Throwable, hence the tests' throws Throwable.
        x.http().postSync(params, CommitAllOrderResponse.class);
    }

    /** The list row that shows the text. */
    private static View row(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            // From the TextView with exactly this text, climbs parents up to the view whose parent
            // is the ListView, which is the row.
            View view = root;
            while (!(view.getParent() instanceof ListView)) {
                view = (View) view.getParent();
            }
            return view;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void scrollToEnd(ListView list) throws InterruptedException {
        // Scrolls half a list height at a time, waiting 50 ms for layout and loading, until the
        // last entry is visible. getCount() grows as pages are appended, so the loop follows the
        // growing list.
        while (list.getLastVisiblePosition() < list.getCount() - 1) {
            list.scrollListBy(list.getHeight() / 2);
            pass(0.05);
        }
    }

    /** Pulls the list down past the header and lets go: a refresh starts. */
    private static void pull(ListView list) {
        long t = SystemClock.uptimeMillis();
        // DOWN at y = 50, then MOVEs to 60, 100, 200 and 300 at x = 100, then UP at 300: a 250 px
        // drag down. The header text confirms that a refresh started.
        for (int y : new int[]{50, 60, 100, 200, 300}) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, y == 50 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 300, 0));
        assertEquals("正在刷新…", text(list, R.id.ptr_header_text));
    }

    @Test
    public void tabsListTheOrdersByStatusWithPriceInYuanAndNewOrdersHighlighted() throws Exception {
        // Stores an order_service_time 2 × 24 × 3600 × 1000 ms before now, before the screen
        // opens.
        PrefsUtil.put("wx_demo_001_order_file", "order_service_time", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        OrderActivity activity = open("wx_demo_001", 0);
        View decor = activity.getWindow().getDecorView();
        PagerAdapter tabs = ((ViewPager) activity.findViewById(R.id.order_view_pager)).getAdapter();
        assertEquals("待提现 可提现 已失效 无返利", tabs.getPageTitle(0) + " " + tabs.getPageTitle(1)
                + " " + tabs.getPageTitle(2) + " " + tabs.getPageTitle(3));
        waitUntil("the orders", () -> row(decor, "淘宝订单：1380000000000000011") != null);

        View pending = row(decor, "淘宝订单：1380000000000000012");
        // Prices show in yuan with two decimals after ￥.
        assertEquals("￥4.50", text(pending, R.id.order_price));
        assertEquals("确认收货即可提现", text(pending, R.id.order_zt));
        assertEquals("补水保湿面膜20片", text(pending, R.id.order_name));
        assertEquals(View.VISIBLE, pending.findViewById(R.id.view_line).getVisibility());
        View withdrawable = row(decor, "淘宝订单：1380000000000000011");
        assertEquals("￥12.80", text(withdrawable, R.id.order_price));
        // A withdrawable row hides its status text, while the pending row above shows one.
        assertEquals(View.GONE, withdrawable.findViewById(R.id.order_zt).getVisibility());

        ((ViewPager) activity.findViewById(R.id.order_view_pager)).setCurrentItem(2);
        waitUntil("the invalid orders", () -> row(decor, "淘宝订单：1380000000000000013") != null);
        View invalid = row(decor, "淘宝订单：1380000000000000013");
        assertEquals("已失效", text(invalid, R.id.order_zt));
        // An invalid order shows its status but no price, and its separator is INVISIBLE rather
        // than GONE.
        assertEquals(View.GONE, invalid.findViewById(R.id.order_price).getVisibility());
        assertEquals(View.INVISIBLE, invalid.findViewById(R.id.view_line).getVisibility());
        // This user has no no-rebate orders, so that tab shows its empty view.
        waitUntil("the empty no-rebate tab", () -> tabView(activity, "无返利") != null
                && tabView(activity, "无返利").findViewById(R.id.empty_view).isShown());
    }

    @Test
    public void aRefusedRefreshEndsAndARefusedLaterPageStopsPaging() throws Throwable {
        // 25 orders: the first page holds 20, the second the remaining 5.
        ordersOnServer("wx_w11_pages", 241100000000005000L, 25);
        OrderActivity activity = open("wx_w11_pages", 3);
        waitUntil("the first page", () -> tabView(activity, "无返利") != null
                && ((ListView) tabView(activity, "无返利").findViewById(R.id.refresh_lv)).getAdapter() != null);
        ListView list = (ListView) tabView(activity, "无返利").findViewById(R.id.refresh_lv);
        assertEquals(20 + 2, list.getCount());

        // The server no longer knows the user: no account.
        PrefsUtil.put("wechat_id", "");
        pull(list);
        // The refused refresh still ends, which hides the header progress.
        waitUntil("the refresh to end", () -> list.findViewById(R.id.ptr_header_progress).getVisibility() == View.GONE);

        // The next page asked for is still the second one.
        scrollToEnd(list);
        waitUntil("the end of paging", () -> "没有更多数据了".equals(text(list, R.id.ptr_footer_text)));
        assertEquals(View.GONE, list.findViewById(R.id.ptr_footer_progress).getVisibility());
    }

    @Test
    public void failedLoadsShowTheErrorOrEndTheRefreshAndLoadingMoreStillAppends() throws Throwable {
        ordersOnServer("wx_w11_refresh", 241100000000006000L, 25);
        // Down before the screen opens, so the first load fails and shows the retry error view.
        backendDown();
        OrderActivity activity = open("wx_w11_refresh", 3);
        waitUntil("the error view", () -> tabView(activity, "无返利") != null
                && tabView(activity, "无返利").findViewById(R.id.net_error).isShown());
        View tab = tabView(activity, "无返利");
        assertEquals("加载失败，点击重试", text(tab, R.id.wait_textview));

        backendBack();
        // Tapping the error text loads the first page again, now with the server reachable.
        tab.findViewById(R.id.tv_neterror).performClick();
        ListView list = (ListView) tab.findViewById(R.id.refresh_lv);
        waitUntil("the first page", () -> list.getCount() == 20 + 2);

        backendDown();
        // A refresh that cannot reach the server also ends, leaving the list as it was.
        pull(list);
        waitUntil("the refresh to end", () -> list.findViewById(R.id.ptr_header_progress).getVisibility() == View.GONE);

        backendBack();
        scrollToEnd(list);
        waitUntil("more orders appended to the list", () -> list.getCount() > 20 + 2);
        // Loading more appends the remaining 5: 20 + 5 + 2 = 27.
        assertEquals(25 + 2, list.getCount());
    }
}
