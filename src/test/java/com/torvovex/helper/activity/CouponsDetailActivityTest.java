/*
 * Covers the coupon detail screen, built from the real intent a category card tap produces. It
 * checks the loaded H5 URL with the stored user level appended, and the JavaScript bridge on the
 * WebView that opens Taobao and uploads a coupon log. It also covers sharing and the fallbacks
 * when the coupon has no link or no H5 page. The bridge is looked up on the shadow WebView by its
 * registered name and is the activity itself.
 */
package com.torvovex.helper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.app.taoquanbang.R;
import com.google.gson.Gson;
import com.torvovex.helper.CouponScreenCase;
import com.torvovex.helper.network.data.CouponModel;
import com.torvovex.helper.utils.LogUtils;
import com.torvovex.helper.utils.PrefsUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class CouponsDetailActivityTest extends CouponScreenCase {

    /** The intent a tap on a card of the 女装 category sends (cell 1: no coupon link, cell 2: a link). */
    private static Intent tapCard(int cell) throws InterruptedException {
        Activity women = openCategory("女装", 1);
        ListView list = shownList(women, R.id.coupon_list_refresh_lv);
        // Only row 0 of the list is used, so the cell id alone decides which coupon ends up in the
        // intent.
        row(list, 0).findViewById(cell).performClick();
        return shadowOf(women).getNextStartedActivity();
    }

    private static CouponModel coupon(Intent intent) {
        return (CouponModel) intent.getSerializableExtra(CouponsDetailActivity.EXTRA_COUPON_MODEL);
    }

    @Test
    public void theDetailPageShowsWithTheLevelItsBridgeOpensTaobaoAndLogsTheCouponAndItShares() throws Exception {
        // Storing level 3 means the loaded URL must be the coupon's h5 with &level=3 appended.
        PrefsUtil.put("user_level", 3);
        LogUtils.debug = true;
        Intent intent = tapCard(R.id.coupon_list_item2);
        String h5 = coupon(intent).h5;
        String link = coupon(intent).getLongurl();
        CouponsDetailActivity detail = Robolectric.buildActivity(CouponsDetailActivity.class, intent).setup().get();
        assertEquals("商品情报", text(detail, R.id.toolbar_tv));
        WebView page = (WebView) detail.findViewById(R.id.coupons_detail_webview);
        assertEquals(h5 + "&level=3", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.GONE, detail.findViewById(R.id.empty_view).getVisibility());

        // Casting the registered interface to the activity lets the test call startGoTaobao and
        // startFunction the way page script would; for a coupon with a link, both open its long
        // URL.
        CouponsDetailActivity bridge = (CouponsDetailActivity) shadowOf(page).getJavascriptInterface("TorvovexHelperCouponsDetail");
        bridge.startGoTaobao();
        assertEquals(link, shadowOf(detail).getNextStartedActivity().getDataString());
        bridge.startFunction();
        assertEquals(link, shadowOf(detail).getNextStartedActivity().getDataString());
        // The coupon log upload finishes in the background, and its success message is the first
        // log under this tag.
        waitUntil("coupon log", () -> !ShadowLog.getLogsForTag("wh***").isEmpty());
        assertEquals("领券记录上传成功", ShadowLog.getLogsForTag("wh***").get(0).msg);

        // The share button must show an alert dialog.
        detail.findViewById(R.id.img_share).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void withoutALinkTaobaoOpensTheItemWithoutH5TheEmptyViewShowsFromBuildsJsonData() throws Exception {
        Intent intent = tapCard(R.id.coupon_list_item1);
        CouponsDetailActivity detail = Robolectric.buildActivity(CouponsDetailActivity.class, intent).setup().get();
        ((CouponsDetailActivity) shadowOf((WebView) detail.findViewById(R.id.coupons_detail_webview))
                .getJavascriptInterface("TorvovexHelperCouponsDetail")).startGoTaobao();
        // Without a long URL, Taobao is opened at the item page built from the coupon's itemid.
        assertEquals("https://item.taobao.com/item.htm?id=" + coupon(intent).itemid,
                shadowOf(detail).getNextStartedActivity().getDataString());

        // The next screen built from this intent is expected to load nothing, so this test relies
        // on the cleared h5 reaching it through that intent.
        coupon(intent).h5 = null;
        CouponsDetailActivity noPage = Robolectric.buildActivity(CouponsDetailActivity.class, intent).setup().get();
        // With no h5, no URL is loaded, the empty view is VISIBLE and the share button is GONE.
        assertEquals(null, shadowOf((WebView) noPage.findViewById(R.id.coupons_detail_webview)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, noPage.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, noPage.findViewById(R.id.img_share).getVisibility());

        CouponsDetailActivity fromModel = Robolectric.buildActivity(CouponsDetailActivity.class,
                intent.putExtra(CouponsDetailActivity.EXTRA_FROM, true)).setup().get();
        // With EXTRA_FROM set, the URL is built from the model: its level is 1 (this test stores
        // no level) and its data parameter holds the coupon as JSON with the same title.
        Uri url = Uri.parse(shadowOf((WebView) fromModel.findViewById(R.id.coupons_detail_webview)).getLastLoadedUrl());
        assertEquals("h5.shopassist.example", url.getHost());
        assertEquals("1", url.getQueryParameter("level"));
        CouponModel sent = new Gson().fromJson(url.getQueryParameter("data"), CouponModel.class);
        assertNotNull(sent);
        assertEquals(coupon(intent).getTitle(), sent.getTitle());
    }
}
