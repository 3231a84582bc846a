/*
 * Tests the double-eleven coupon screen: eleven fixed tabs whose lists show coupons as plain rows
 * with a title and value rather than as cards. It also checks the screen's search entry and
 * opening a row in Taobao. A row whose coupon carries a link opens Taobao at once. A row without
 * one shows a waiting popup until a background conversion ends, and only then starts Taobao.
 */
package com.torvovex.helper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.app.taoquanbang.R;
import com.torvovex.helper.CouponScreenCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ElevenCouponActivityTest extends CouponScreenCase {

    @Test
    public void fixedTabsListDoubleElevenCouponsAsRowsAndSearchKeepsThatState() throws Exception {
        ElevenCouponActivity eleven = Robolectric.buildActivity(ElevenCouponActivity.class).setup().get();
        ViewPager pager = (ViewPager) eleven.findViewById(R.id.select_view_pager);
        // There are eleven tabs, and the last one, index 10, has the catch-all title.
        assertEquals(11, pager.getAdapter().getCount());
        assertEquals("其他", pager.getAdapter().getPageTitle(10));
        ListView women = shownList(eleven, "女装");
        // The women's tab lists two coupons, each shown as a row with its title and value.
        assertEquals(2, rows(women));
        assertEquals("高腰显瘦直筒牛仔裤女", text(row(women, 0), R.id.coupon_title));
        assertEquals("30", text(row(women, 0), R.id.coupon_value));
        assertEquals("小香风短款外套女", text(row(women, 1), R.id.coupon_title));

        eleven.findViewById(R.id.select_search).performClick();
        // Search from this screen passes dstate 2 and the row layout, with isEleven false.
        Intent search = shadowOf(eleven).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertFalse(search.getBooleanExtra("isEleven", true));
        assertEquals(2, search.getIntExtra("dstate", -1));
        assertFalse(search.getBooleanExtra("iscardview", true));
    }

    @Test
    public void aRowOpensItsCouponInTaobaoByItsLinkOrTheClipConversion() throws Exception {
        ElevenCouponActivity eleven = Robolectric.buildActivity(ElevenCouponActivity.class).setup().get();
        // The first women's coupon has a link, so the tap starts an ACTION_VIEW intent at once,
        // with an itemId and a fixed activityId.
        row(shownList(eleven, "女装"), 0).findViewById(R.id.coupon_content_layout).performClick();
        Intent taobao = shadowOf(eleven).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, taobao.getAction());
        assertTrue(taobao.getDataString(), taobao.getDataString().matches(
                "https://uland\\.taobao\\.com/coupon/edetail\\?itemId=\\d+&activityId=a0111&ky=AciHpe"));

        ((ViewPager) eleven.findViewById(R.id.select_view_pager)).setCurrentItem(2);
        // The second row of tab 2 has no such link, so its tap goes through the conversion below.
        ListView home = shownList(eleven, "家居");
        assertEquals("浴室防滑地垫吸水脚垫", text(row(home, 1), R.id.coupon_title));
        row(home, 1).findViewById(R.id.coupon_content_layout).performClick();
        // The popup is found as the application's latest popup window and must be showing right
        // after the tap.
        PopupWindow wait = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(wait.isShowing());
        // peek leaves the started intent in place so it can still be read after the popup has
        // closed; the final URL carries a pid instead of an activityId.
        waitUntil("Taobao", () -> shadowOf(eleven).peekNextStartedActivity() != null);
        assertFalse(wait.isShowing());
        assertTrue(shadowOf(eleven).getNextStartedActivity().getDataString().matches(
                "https://uland\\.taobao\\.com/coupon/edetail\\?itemId=\\d+&pid=\\w+&ky=AciHpe"));
    }
}
