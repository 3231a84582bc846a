/*
 * Tests the coupon list pages inside the main screen's category tab. It covers pair cards, label
 * filtering, paging to the end, back-to-top and pull to refresh. It also covers refresh failures,
 * the card, banner and ad links, and a label retry. Each list row is a Pair of two coupons whose
 * second may be null, and titles flattens them in order. Failures come from going offline or from
 * feeding the fragment's private couponCallback a failed response.
 */
package com.torvovex.helper.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.ListView;

import com.app.taoquanbang.R;
import com.google.gson.Gson;
import com.torvovex.helper.CouponScreenCase;
import com.torvovex.helper.TorvoVexApp;
import com.torvovex.helper.activity.BrandSelectionListActivity;
import com.torvovex.helper.activity.CouponsDetailActivity;
import com.torvovex.helper.activity.EChoicenessActiveActivity;
import com.torvovex.helper.activity.MainActivity;
import com.torvovex.helper.network.data.CouponModel;
import com.torvovex.helper.network.data.CouponnLabelModel;
import com.torvovex.helper.network.http.CouponResponse;
import com.torvovex.helper.utils.LogUtils;
import com.torvovex.helper.view.HorizontalListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.common.Callback;

public class CouponListFragmentTest extends CouponScreenCase {

    /**
     * Builds MainActivity with its default intent and taps the category tab; the tab's lists are
     * then found by name.
     */
    private MainActivity categoryTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_category).performClick();
        return main;
    }

    /** Every coupon title in the list of pair cards, in order. */
    @SuppressWarnings("unchecked")
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Reads positions 1 to rows(list), skipping position 0. For example, 24 full rows give 48
        // titles.
        for (int i = 1; i <= rows(list); i++) {
            Pair<CouponModel, CouponModel> row = (Pair<CouponModel, CouponModel>) list.getItemAtPosition(i);
            titles.add(row.first.getTitle());
            if (row.second != null) {
                titles.add(row.second.getTitle());
            }
        }
        return titles;
    }

    private static List<String> labels(HorizontalListView bar) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < bar.getAdapter().getCount(); i++) {
            titles.add(((CouponnLabelModel) bar.getAdapter().getItem(i)).title);
        }
        return titles;
    }

    @Test
    public void categoryTabsShowPairCardsAndALabelFiltersTheList() throws Exception {
        MainActivity main = categoryTab();
        // coupon_list_item1 is the first coupon of the pair in row 0; coupon_list_item2 is the
        // second.
        View first = row(shownList(main, "推荐"), 0).findViewById(R.id.coupon_list_item1);
        assertEquals("玻尿酸精华液补水", text(first, R.id.coupon_item_good_title));
        assertEquals("60元券", text(first, R.id.coupon_item_coupon_price));
        assertEquals("69.00", text(first, R.id.coupon_item_good_price));
        assertEquals(10, rows(tab(main, "推荐").getListView()));
        // The recommended tab has no label bar; it stays GONE.
        assertEquals(View.GONE, tab(main, "推荐").getView().findViewById(R.id.grid_view_tag).getVisibility());

        ListView women = shownList(main, "女装");
        assertEquals(4, rows(women));
        HorizontalListView bar = (HorizontalListView) tab(main, "女装").getView().findViewById(R.id.grid_view_tag);
        // The bar only becomes visible once its labels have loaded.
        waitUntil("label bar", () -> bar.getVisibility() == View.VISIBLE);
        assertEquals("[全部, 九块九, 二十块封顶, 5折券, 大额券]", labels(bar).toString());
        // Picking the label at index 2 checks it and reloads the list with only the matching
        // coupon.
        bar.performItemClick(null, 2, 2);
        assertTrue(((CouponnLabelModel) bar.getAdapter().getItem(2)).ischeck);
        waitUntil("filtered list", () -> women.isShown() && rows(women) == 1);
        assertEquals("[纯棉短袖T恤女宽松百搭]", titles(women).toString());
    }

    @Test
    public void loadMorePagesUntilTheLastBackToTopAndPullToRefresh() throws Exception {
        ListView list = shownList(categoryTab(), "推荐");
        // Each scroll to the end asks for the next page: 10 rows, then 20, then 24. The last
        // scroll finds no more data, and the footer says so.
        scrollToEnd(list);
        waitUntil("page 2", () -> rows(list) == 20);
        scrollToEnd(list);
        waitUntil("page 3", () -> rows(list) == 24);
        scrollToEnd(list);
        // 24 rows of two coupons hold 48 titles; the set proves none repeats.
        assertEquals(48, new HashSet<>(titles(list)).size());
        assertEquals("没有更多数据了", footer(list));

        View toTop = ((View) list.getParent()).findViewById(R.id.to_top_iv);
        assertEquals(View.VISIBLE, toTop.getVisibility());
        toTop.performClick();
        pass(0.3);
        // Back to top lands on the first row after the headers, and the button hides again.
        assertEquals(list.getHeaderViewsCount(), list.getFirstVisiblePosition());
        assertEquals(View.GONE, toTop.getVisibility());

        pull(list);
        assertTrue(refreshing(list));
        // A refresh replaces the three pages with the first page of 10 rows and clears the
        // end-of-data footer.
        waitUntil("refreshed", () -> rows(list) == 10 && !refreshing(list));
        assertFalse("没有更多数据了".equals(footer(list)));
    }

    @Test
    public void aFailedRefreshKeepsThePageSoLoadMoreAppendsTheNextOne() throws Exception {
        ListView list = shownList(categoryTab(), "推荐");
        offline();
        pull(list);
        waitUntil("refresh ended", () -> !refreshing(list));
        online();
        scrollToEnd(list);
        waitUntil("page 2", () -> rows(list) == 20);
        // The failed refresh kept page 1, so page 2 is appended to it: 20 rows holding 40 distinct
        // titles.
        assertEquals(40, new HashSet<>(titles(list)).size());
    }

    @Test
    public void aRefreshAnsweredWithAFailedStateEndsAndKeepsLoadMore() throws Exception {
        MainActivity main = categoryTab();
        ListView list = shownList(main, "推荐");
        // The private callback is taken by reflection so a failed answer can be delivered
        // directly.
        Callback.CommonCallback<CouponResponse> answer = ReflectionHelpers.getField(tab(main, "推荐"), "couponCallback");
        pull(list);
        // state false counts as a failed answer: the refresh ends, load-more stays open and the
        // list stays visible.
        answer.onSuccess(new Gson().fromJson("{\"state\":false}", CouponResponse.class));
        assertFalse(refreshing(list));
        assertNotEquals("没有更多数据了", footer(list));
        assertTrue(list.isShown());
    }

    @Test
    public void cardsOpenTheDetailBannersTheCampaignsAndTheAdItsBrandsReportingIt() throws Exception {
        // Waits for the app's ad cache to hold entry 3 before building the screen, so the first
        // row can show its ad area.
        waitUntil("ads", () -> TorvoVexApp.adCache.get(3) != null);
        // Debug logging lets the ad counting line be matched in the log below.
        LogUtils.debug = true;
        MainActivity main = categoryTab();
        View first = row(shownList(main, "推荐"), 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.eleven_area_layout).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.eleven_img).getVisibility());

        // The second card of the row opens the detail screen, with its coupon as a serializable
        // extra.
        first.findViewById(R.id.coupon_list_item2).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(CouponsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("商品情报", detail.getStringExtra("title"));
        assertEquals("休闲工装裤男宽松直筒", ((CouponModel) detail.getSerializableExtra("CouponModel")).getTitle());

        // Each banner's expected label and title, joined by a space, in the same order as ids.
        String[] banners = {"9k9 九块九", "19k9 二十块封顶", "5z 5折券"};
        int[] ids = {R.id.nine_piece_img, R.id.twenty_piece_img, R.id.special_price_img};
        for (int i = 0; i < ids.length; i++) {
            first.findViewById(ids[i]).performClick();
            Intent campaign = shadowOf(main).getNextStartedActivity();
            assertEquals(EChoicenessActiveActivity.class.getName(), campaign.getComponent().getClassName());
            assertEquals(banners[i], campaign.getStringExtra("label") + " " + campaign.getStringExtra("title"));
        }

        // The ad image opens the brand list. The log must then report a nonzero impression count
        // and click count; the pattern accepts any count from 1 up.
        first.findViewById(R.id.eleven_img).performClick();
        Intent brands = shadowOf(main).getNextStartedActivity();
        assertEquals(BrandSelectionListActivity.class.getName(), brands.getComponent().getClassName());
        waitUntil("impression and click counted", () -> ShadowLog.getLogsForTag("TorvoVex").stream()
                .anyMatch(log -> log.msg.matches("AdStatic : true ; ad301 展示[1-9]\\d*次，点击[1-9]\\d*次")));
        BrandSelectionListActivity list = Robolectric.buildActivity(BrandSelectionListActivity.class, brands).setup().get();
        // The brand list built from that intent holds two brands.
        assertEquals(2, ((ListView) list.findViewById(R.id.brand_selection_lv)).getAdapter().getCount());
    }

    @Test
    public void aRetryAfterANetworkErrorKeepsOneSetOfLabels() throws Exception {
        MainActivity main = categoryTab();
        ListView women = shownList(main, "女装");
        View root = tab(main, "女装").getView();
        HorizontalListView bar = (HorizontalListView) root.findViewById(R.id.grid_view_tag);
        // Waits for all five labels before going offline.
        waitUntil("label bar", () -> bar.getAdapter().getCount() == 5);

        offline();
        // The label at index 3 is chosen while offline, so its load fails and the error panel
        // shows its retry text.
        bar.performItemClick(null, 3, 3);
        waitUntil("net error", () -> root.findViewById(R.id.net_error).isShown());
        assertEquals("网络异常，请检查网络后点击重试...", text(root, R.id.wait_textview));
        online();
        root.findViewById(R.id.tv_neterror).performClick();
        waitUntil("list again", () -> women.isShown());
        pass(1);
        // After the retry, the bar still holds the same five labels, not a second set, and label 3
        // stays checked.
        assertEquals("[全部, 九块九, 二十块封顶, 5折券, 大额券]", labels(bar).toString());
        assertTrue(((CouponnLabelModel) bar.getAdapter().getItem(3)).ischeck);
    }
}
