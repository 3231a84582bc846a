/*
 * Exercises the category coupon list from the outside. It covers opening a category from the home
 * tab's grid, paging and refresh, the empty and network-error states, a failed-state answer and ad
 * reporting. The row counts asserted here (4, and 10, 20 and 24 while paging) are tied to the
 * responses this environment returns for each category id. waitUntil polls a labelled condition,
 * because loads finish in the background.
 */
package com.torvovex.helper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.app.taoquanbang.R;
import com.google.gson.Gson;
import com.torvovex.helper.CouponScreenCase;
import com.torvovex.helper.TorvoVexApp;
import com.torvovex.helper.network.http.CouponResponse;
import com.torvovex.helper.utils.LogUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.common.Callback;

public class CategoryDetailActivityTest extends CouponScreenCase {

    @Test
    public void aHomeTabCategoryCellOpensItsCouponsWhoseCardsAndSearchBoxLeadOn() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil("the home tab", () -> main.findViewById(R.id.fragment_func_pull_listview) != null);
        ((ListView) main.findViewById(R.id.fragment_func_pull_listview)).setSelection(2);
        waitUntil("the category grid's two rows", () -> main.findViewById(R.id.function_category_grid) != null
                && ((GridView) main.findViewById(R.id.function_category_grid)).getChildCount() == 10);
        GridView grid = (GridView) main.findViewById(R.id.function_category_grid);
        // Cell 0 must start the next screen with cat 1 and its title, which the category screen
        // reads back for its toolbar and its query.
        grid.getChildAt(0).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(1, opened.getIntExtra("cat", 0));
        assertEquals("女装", opened.getStringExtra("title"));

        CategoryDetailActivity women = Robolectric.buildActivity(CategoryDetailActivity.class, opened).setup().get();
        assertEquals("女装", text(women, R.id.toolbar_tv));
        ListView list = shownList(women, R.id.coupon_list_refresh_lv);
        // Each row holds card slots item1 and item2; for an ordinary category the eleven area in
        // the row is GONE.
        assertEquals(4, rows(list));
        View first = row(list, 0);
        assertEquals(View.GONE, first.findViewById(R.id.eleven_area_layout).getVisibility());
        assertEquals("雪纺衬衫女长袖设计感", text(first.findViewById(R.id.coupon_list_item1), R.id.coupon_item_good_title));

        // The search started from a category carries the category id as searchCat, dstate 1 and
        // the card layout flag, with isEleven false.
        women.findViewById(R.id.search_edittext).performClick();
        Intent search = shadowOf(women).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertFalse(search.getBooleanExtra("isEleven", true));
        assertEquals(1, search.getIntExtra("searchCat", 0));
        assertEquals(1, search.getIntExtra("dstate", 0));
        assertTrue(search.getBooleanExtra("iscardview", false));
    }

    @Test
    public void loadMoreStopsAfterTheLastPageAndARefreshStartsItAgain() throws Exception {
        // Category 11 pages as 10 rows, then 20 after the first load-more, then 24 after the
        // second, after which the footer shows the no-more-data text.
        ListView list = shownList(openCategory("精选", 11), R.id.coupon_list_refresh_lv);
        scrollToEnd(list);
        waitUntil("page 2", () -> rows(list) == 20);
        scrollToEnd(list);
        waitUntil("page 3", () -> rows(list) == 24);
        assertEquals("没有更多数据了", footer(list));

        // A pull refresh goes back to the first page of 10 rows and allows load-more again, which
        // is shown by page 2 loading a second time.
        pull(list);
        waitUntil("refreshed", () -> rows(list) == 10 && !refreshing(list));
        scrollToEnd(list);
        waitUntil("page 2 again", () -> rows(list) == 20);
    }

    @Test
    public void anEmptyFirstPageOffersARetry() throws Exception {
        // Category 6 answers with an empty first page, so the wait layout shows the retry text and
        // the list is GONE.
        CategoryDetailActivity underwear = openCategory("内衣", 6);
        waitUntil("empty", () -> text(underwear, R.id.wait_textview).equals("暂时没有优惠券，点击重试"));
        assertEquals(View.VISIBLE, underwear.findViewById(R.id.wait_layout).getVisibility());
        assertEquals(View.GONE, underwear.findViewById(R.id.coupon_list_refresh_lv).getVisibility());
    }

    @Test
    public void aNetworkErrorOffersARetryAndAFailedRefreshEnds() throws Exception {
        // Being offline before the screen opens makes the first load fail into the retry layout;
        // tapping that layout after going online loads the list.
        offline();
        CategoryDetailActivity women = openCategory("女装", 1);
        waitUntil("error", () -> text(women, R.id.wait_textview).equals("网络异常，请检查网络后点击重试..."));
        online();
        women.findViewById(R.id.wait_layout).performClick();
        ListView list = shownList(women, R.id.coupon_list_refresh_lv);

        // A refresh that fails must still end the refreshing state and leave the four rows already
        // shown in place.
        offline();
        pull(list);
        assertTrue(refreshing(list));
        waitUntil("refresh ended", () -> !refreshing(list));
        assertEquals(4, rows(list));
    }

    @Test
    public void aRefreshOrALoadMoreAnsweredWithAFailedStateEnds() throws Exception {
        CategoryDetailActivity choice = openCategory("精选", 11);
        ListView list = shownList(choice, R.id.coupon_list_refresh_lv);
        // The callback field is read by reflection so the test can feed it an answer whose state
        // is false without the network; the field name must match the activity's.
        Callback.CommonCallback<CouponResponse> answer = ReflectionHelpers.getField(choice, "couponCallback");
        CouponResponse failed = new Gson().fromJson("{\"state\":false}", CouponResponse.class);
        // Pulling first makes the failed answer count as a refresh, which must stop refreshing;
        // calling onLoadMore first makes the same answer count as a load-more, which must set the
        // footer to the tap-to-retry text.
        pull(list);
        answer.onSuccess(failed);
        assertFalse(refreshing(list));
        choice.onLoadMore();
        answer.onSuccess(failed);
        assertEquals("加载失败，点击重试", footer(list));
    }

    @Test
    public void cardsWithoutTheAdBannerReportNoAdImpression() throws Exception {
        // Waiting for an ad under key 3 means a missing AdStatic log cannot come from ads simply
        // not having loaded; debug logging is turned on so that any such log would reach
        // ShadowLog.
        waitUntil("ads", () -> TorvoVexApp.adCache.get(3) != null);
        LogUtils.debug = true;
        // Row 3 is bound, then one second passes before the check that no message under the app
        // tag starts with AdStatic.
        row(shownList(openCategory("女装", 1), R.id.coupon_list_refresh_lv), 3);
        pass(1);
        assertFalse(ShadowLog.getLogsForTag("TorvoVex").stream().anyMatch(log -> log.msg.startsWith("AdStatic")));
    }
}
