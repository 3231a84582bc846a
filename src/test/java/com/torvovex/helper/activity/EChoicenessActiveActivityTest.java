/*
 * Tests the campaign screen, which is opened with a label and a title and turns categories into
 * pager tabs listing that label's coupons. The tab and shownList helpers find each tab by its
 * title, so the tab titles used here must match the page titles. It also checks that the label bar
 * stays hidden on campaign tabs, both after the first load and after a retry following a network
 * error.
 */
package com.torvovex.helper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.app.taoquanbang.R;
import com.torvovex.helper.CouponScreenCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class EChoicenessActiveActivityTest extends CouponScreenCase {

    /** As the list's 19.9 banner starts it. */
    private static EChoicenessActiveActivity campaign() {
        // The label extra selects the campaign's coupons and the title extra becomes the toolbar
        // text.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EChoicenessActiveActivity.class)
                .putExtra("label", "19k9").putExtra("title", "二十块封顶");
        return Robolectric.buildActivity(EChoicenessActiveActivity.class, intent).setup().get();
    }

    @Test
    public void categoriesBecomeTabsListingTheLabelsCoupons() throws Exception {
        EChoicenessActiveActivity campaign = campaign();
        assertEquals("二十块封顶", text(campaign, R.id.toolbar_tv));
        ListView women = shownList(campaign, "女装");
        // There are six category tabs. The women's tab holds a single coupon, so row 0's second
        // card slot is INVISIBLE and the label bar grid_view_tag is GONE.
        assertEquals(6, ((ViewPager) campaign.findViewById(R.id.select_view_pager)).getAdapter().getCount());
        assertEquals(1, rows(women));
        View only = row(women, 0);
        assertEquals("纯棉短袖T恤女宽松百搭", text(only.findViewById(R.id.coupon_list_item1), R.id.coupon_item_good_title));
        assertEquals(View.INVISIBLE, only.findViewById(R.id.coupon_list_item2).getVisibility());
        assertEquals(View.GONE, tab(campaign, "女装").getView().findViewById(R.id.grid_view_tag).getVisibility());

        // Search started from a campaign sets isEleven true, unlike search from a category screen.
        campaign.findViewById(R.id.select_search).performClick();
        Intent search = shadowOf(campaign).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertTrue(search.getBooleanExtra("isEleven", false));
    }

    @Test
    public void aRetryAfterANetworkErrorShowsNoLabelBarOnCampaignTabs() throws Exception {
        EChoicenessActiveActivity campaign = campaign();
        shownList(campaign, "女装");
        // Going offline before switching to tab 3 makes that tab's first load fail; the wait needs
        // the fragment, its view and a shown error view.
        offline();
        ((ViewPager) campaign.findViewById(R.id.select_view_pager)).setCurrentItem(3);
        waitUntil("net error", () -> tab(campaign, "数码") != null && tab(campaign, "数码").getView() != null
                && tab(campaign, "数码").getView().findViewById(R.id.net_error).isShown());
        online();
        View digital = tab(campaign, "数码").getView();
        // The retry is tapped once online; after one more second the label bar must still be GONE,
        // which checks the retry path apart from the first load.
        digital.findViewById(R.id.tv_neterror).performClick();
        shownList(campaign, "数码");
        pass(1);
        assertEquals(View.GONE, digital.findViewById(R.id.grid_view_tag).getVisibility());
    }
}
