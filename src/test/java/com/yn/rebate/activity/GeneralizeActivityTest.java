/*
 * Opens the promotion centre from the main screen once the user info has arrived, and checks its
 * totals, its three order tabs, and that the withdrawable tab lists an order of a user bound to
 * this one. A recursive exact-text search over the whole window confirms the order row is actually
 * on screen.
 */
package com.yn.rebate.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.taoquanbang.R;
import com.torvovex.helper.AppTestCase;
import com.torvovex.helper.activity.MainActivity;
import com.torvovex.helper.utils.PrefsUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GeneralizeActivityTest extends AppTestCase {

    /**
     * Depth-first search for a TextView whose whole text equals the given text. isShown() requires
     * the view and all its ancestors to be visible, so a match sitting on a hidden page does not
     * count.
     */
    private static boolean shows(View view, String text) {
        if (view.isShown() && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void threeTabsListTheOrdersOfTheUsersBoundToThisOne() throws Exception {
        // wx_demo_002, bound to wx_demo_001, has an order credited yesterday (status 11).
        PrefsUtil.put("wechat_id", "wx_demo_001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The centre shows totals that main got from the server, so the user info must be in
        // before the button is tapped.
        waitUntil("the user info", () -> PrefsUtil.getString("qrcode_img", "").contains("TQB1001"));
        main.findViewById(R.id.main_generalize_bt).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        GeneralizeActivity centre = Robolectric.buildActivity(GeneralizeActivity.class, intent).setup().get();
        assertEquals("3", ((TextView) centre.findViewById(R.id.general_number)).getText().toString());
        assertEquals("21.6", ((TextView) centre.findViewById(R.id.general_encourage_gold)).getText().toString());

        // The pager adapter supplies the tabs, and their titles are checked by position.
        PagerAdapter tabs = ((ViewPager) centre.findViewById(R.id.order_view_pager)).getAdapter();
        assertEquals(3, tabs.getCount());
        assertEquals("待提现", tabs.getPageTitle(0));
        assertEquals("可提现", tabs.getPageTitle(1));
        assertEquals("已失效", tabs.getPageTitle(2));

        View strip = centre.findViewById(R.id.order_tabs);
        ((ViewGroup) ((ViewGroup) strip).getChildAt(0)).getChildAt(1).performClick();
        View root = centre.getWindow().getDecorView();
        // The row loads asynchronously, so both the order number and its ￥4.30 amount are polled
        // for among the views actually shown.
        waitUntil("the withdrawable promoted order",
                () -> shows(root, "淘宝订单：1380000000000000021") && shows(root, "￥4.30"));
    }
}
