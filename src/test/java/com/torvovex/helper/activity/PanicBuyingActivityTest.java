/*
 * Tests the panic-buying list screen. It checks which sales start checked and how the OK button
 * counts and saves the selection. It covers the overlay permission path that shows the float
 * window. It also checks how refresh failures end without breaking load-more. CouponScreenCase
 * helpers locate the shown list and its rows, and one test reaches the screen's private callback
 * field by reflection to feed it a response directly.
 */
package com.torvovex.helper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.app.taoquanbang.R;
import com.google.gson.Gson;
import com.torvovex.helper.CouponScreenCase;
import com.torvovex.helper.network.data.PanicBuyingModel;
import com.torvovex.helper.network.http.PanicBuyingResponse;
import com.torvovex.helper.utils.PrefsUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.common.Callback;

public class PanicBuyingActivityTest extends CouponScreenCase {

    @Test
    public void soonOrRunningSalesArePreselectedAndOkHandsTheChoiceToTheFloatWindow() throws Exception {
        PanicBuyingActivity panic = Robolectric.buildActivity(PanicBuyingActivity.class).setup().get();
        ListView list = shownList(panic, R.id.panic_buy_list_refresh_lv);
        assertEquals(8, rows(list));
        long now = System.currentTimeMillis();
        int soon = 0;
        for (int i = 0; i < 8; i++) {
            // Adapter positions run one ahead of row indexes here, so position i + 1 is the sale
            // drawn in row i.
            PanicBuyingModel sale = (PanicBuyingModel) list.getItemAtPosition(i + 1);
            // Preselected means starting within the next two hours (7200000 ms) or running now. A
            // sale starting 30 minutes ahead is 1800000 ms away, under the limit, so it is
            // checked; one starting in three hours is not.
            boolean expected = sale.getStarttime() > now && sale.getStarttime() - now < 7200000L
                    || sale.getStarttime() < now && now < sale.getEndtime();
            // The sale id is the assertion message, so a mismatch names the sale.
            assertEquals(sale.getId(), expected, ((CheckBox) row(list, i).findViewById(R.id.panic_item_cb)).isChecked());
            soon += expected ? 1 : 0;
        }
        assertEquals("开始抢购（" + soon + "）", text(panic, R.id.panic_buy_ok));
        // The saved selection is counted by its quoted id keys: text holding two keys splits into
        // three pieces, and length minus one gives two.
        assertEquals(soon, PrefsUtil.getString("panic_cache", "default_list", "").split("\"id\"").length - 1);
        // Tapping each checked row unchecks it, leaving nothing selected, so OK is refused with a
        // toast.
        for (int i = 0; i < 8; i++) {
            if (((CheckBox) row(list, i).findViewById(R.id.panic_item_cb)).isChecked()) {
                row(list, i).performClick();
            }
        }
        panic.findViewById(R.id.panic_buy_ok).performClick();
        assertEquals("请选择需要抢购的宝贝", ShadowToast.getTextOfLatestToast());

        // With overlay drawing allowed, a single chosen row is enough for OK to open the float
        // window.
        ShadowSettings.setCanDrawOverlays(true);
        row(list, 0).performClick();
        assertEquals("开始抢购（1）", text(panic, R.id.panic_buy_ok));
        panic.findViewById(R.id.panic_buy_ok).performClick();
        assertEquals("请确保已打开悬浮窗权限，否则会影响功能使用！", ShadowToast.getTextOfLatestToast());
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        boolean shown = false;
        // The float window is found among the views added to the window manager by its label,
        // which starts with the chosen count.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            shown |= view instanceof TextView && ((TextView) view).getText().toString().startsWith("抢购(1件)");
        }
        assertTrue(shown);

        // The toolbar's right text opens the in-app browser.
        panic.findViewById(R.id.toolbar_right_tv).performClick();
        assertEquals(BrowserActivity.class.getName(), shadowOf(panic).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedRefreshEndsSoTheNextLoadMoreAppendsToTheList() throws Exception {
        PanicBuyingActivity panic = Robolectric.buildActivity(PanicBuyingActivity.class).setup().get();
        ListView list = shownList(panic, R.id.panic_buy_list_refresh_lv);
        // The refresh is pulled while offline so that it fails; the wait checks that the failure
        // still ends the refreshing state.
        offline();
        pull(list);
        assertTrue(refreshing(list));
        waitUntil("refresh ended", () -> !refreshing(list));
        pass(1);
        online();
        scrollToEnd(list);
        // Load-more may already have failed before the network came back; in that case its footer
        // shows the retry text, and tapping the footer content's parent retries it.
        if ("加载失败，点击重试".equals(footer(list))) {
            ((View) list.findViewById(R.id.ptr_footer_content).getParent()).performClick();
        }
        waitUntil("end of list", () -> "没有更多数据了".equals(footer(list)));
        assertEquals(8, rows(list));
    }

    @Test
    public void aRefreshAnsweredWithAFailureEndsAndKeepsTheList() throws Exception {
        PanicBuyingActivity panic = Robolectric.buildActivity(PanicBuyingActivity.class).setup().get();
        ListView list = shownList(panic, R.id.panic_buy_list_refresh_lv);
        // The private callback is taken by reflection so a response can be delivered at once, with
        // no request in between.
        Callback.CommonCallback<PanicBuyingResponse> answer = ReflectionHelpers.getField(panic, "callback");
        pull(list);
        // A body with success false must end the refresh, keep all eight rows and leave the list
        // not marked as fully loaded.
        answer.onSuccess(new Gson().fromJson("{\"success\":false}", PanicBuyingResponse.class));
        assertFalse(refreshing(list));
        assertNotEquals("没有更多数据了", footer(list));
        assertEquals(8, rows(list));
    }
}
