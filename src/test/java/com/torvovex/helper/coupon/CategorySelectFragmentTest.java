/*
 * Runs the main screen's category tab under Robolectric. Categories load into pager tabs, and a
 * tab tap or a pick in the dropdown grid moves the pager. Failed loads show a retry row, and a
 * second load does not duplicate the static category list. The tab's search button and a repeated
 * tab tap are checked too. The open helper builds MainActivity, taps the category tab and polls
 * the fragment manager until the fragment has a view; view, pager and tabTexts then read from that
 * fragment.
 */
package com.torvovex.helper.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.taoquanbang.R;
import com.torvovex.helper.AppTestCase;
import com.torvovex.helper.activity.LoadingActivity;
import com.torvovex.helper.activity.MainActivity;
import com.torvovex.helper.activity.SearchActivity;
import com.torvovex.helper.utils.LogUtils;
import com.torvovex.helper.utils.PrefsUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class CategorySelectFragmentTest extends AppTestCase {

    /**
     * Category names in tab order; every load check compares against this list and its size.
     */
    private static final List<String> TABS = Arrays.asList("推荐", "女装", "男装", "家居", "数码", "美食", "美妆");

    /**
     * main and tab are reassigned by each open, so the helpers read the latest screen.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private CategorySelectFragment tab;

    /** A new process: the category list is static. */
    @Before
    public void freshProcess() {
        // Cleared before each test so tab counts reflect only the categories that test loads.
        CategorySelectFragment.categories.clear();
    }

    /** Opens the main screen as the app does after the welcome page and taps the category tab. */
    private void open() throws InterruptedException {
        PrefsUtil.put(LoadingActivity.WELCOME_KEY, true);
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        main.findViewById(R.id.main_tab_category).performClick();
        // Reset so the wait below cannot succeed on a fragment left from an earlier open.
        tab = null;
        waitUntil("category tab", () -> {
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                // Only a fragment whose view has been created counts; if several match, the last
                // one wins.
                if (fragment instanceof CategorySelectFragment && fragment.getView() != null) {
                    tab = (CategorySelectFragment) fragment;
                }
            }
            return tab != null;
        });
    }

    private View view(int id) {
        return tab.getView().findViewById(id);
    }

    private ViewPager pager() {
        return (ViewPager) view(R.id.select_view_pager);
    }

    private List<String> tabTexts() {
        // The tab strip's first child holds one TextView per tab.
        ViewGroup strip = (ViewGroup) ((ViewGroup) view(R.id.select_tabs)).getChildAt(0);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            texts.add(((TextView) strip.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private void waitForTabs() throws InterruptedException {
        // Waits for both the pager adapter and a non-empty tab strip, since the tests read both.
        waitUntil("category tabs", () -> pager().getAdapter() != null && !tabTexts().isEmpty());
    }

    @Test
    public void categoriesBecomeTabsAndThePageChosenIsReported() throws Exception {
        open();
        waitForTabs();
        assertEquals(TABS, tabTexts());
        assertEquals(TABS.size(), pager().getAdapter().getCount());
        // Category pages are CouponListFragment instances.
        assertTrue(((android.support.v4.app.FragmentPagerAdapter) pager().getAdapter()).getItem(1) instanceof CouponListFragment);

        // Debug logging is switched on so the analytics event line reaches the log, and switched
        // off in finally so later tests are unaffected.
        LogUtils.debug = true;
        try {
            ((ViewGroup) ((ViewGroup) view(R.id.select_tabs)).getChildAt(0)).getChildAt(2).performClick();
            assertEquals(2, pager().getCurrentItem());
            assertTrue(ShadowLog.getLogsForTag("TorvoVex").stream()
                    .anyMatch(log -> log.msg.equals("umeng event kind_click label 男装")));
        } finally {
            LogUtils.debug = false;
        }
    }

    @Test
    public void failedLoadOfflineShowsTheRetryRowWhichLoadsAgain() throws Exception {
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network and the backend down, the load fails; finally restores both, so a
        // failed wait leaves neither behind for other tests.
        shadowOf(network).setActiveNetworkInfo(null);
        backendDown();
        try {
            open();
            waitUntil("retry row", () -> view(R.id.line_neterror).getVisibility() == View.VISIBLE);
        } finally {
            backendBack();
            shadowOf(network).setActiveNetworkInfo(online);
        }
        // With the network back, the retry row reloads: the tabs appear and the row hides.
        view(R.id.tv_neterror).performClick();
        waitForTabs();
        assertEquals(TABS, tabTexts());
        assertEquals(View.GONE, view(R.id.line_neterror).getVisibility());
    }

    @Test
    public void failedLoadWithTheNetworkUpAlsoShowsTheRetryRow() throws Exception {
        backendDown();
        open();
        waitUntil("retry row", () -> view(R.id.line_neterror).getVisibility() == View.VISIBLE);
        // The waiting layout is gone once the retry row shows.
        assertEquals(View.GONE, view(R.id.wait_layout).getVisibility());
        backendBack();
        view(R.id.tv_neterror).performClick();
        waitForTabs();
        assertEquals(TABS, tabTexts());
    }

    @Test
    public void dropdownGridMovesThePagerToTheChosenCategory() throws Exception {
        open();
        waitForTabs();
        view(R.id.img_dropdown).performClick();
        PopupWindow dropdown = shadowOf(app).getLatestPopupWindow();
        GridView grid = (GridView) dropdown.getContentView().findViewById(R.id.grid_select_dropdown);
        assertEquals(TABS.size(), grid.getAdapter().getCount());
        // Position 4 selects the fifth category; the pager follows and the popup closes.
        grid.performItemClick(null, 4, 4);
        assertEquals(4, pager().getCurrentItem());
        assertFalse(dropdown.isShowing());
    }

    @Test
    public void categoriesLoadedAgainAreNotDuplicated() throws Exception {
        open();
        waitForTabs();
        // The main screen made again in the same process loads the categories once more.
        open();
        // The second load is over once the waiting layout is gone.
        waitUntil("second load", () -> view(R.id.wait_layout).getVisibility() == View.GONE);
        view(R.id.img_dropdown).performClick();
        GridView grid = (GridView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.grid_select_dropdown);
        assertEquals(TABS.size(), grid.getAdapter().getCount());
        // Both the grid and the static list still hold seven entries, so the second load did not
        // append a copy.
        assertEquals(TABS.size(), CategorySelectFragment.categories.size());
    }

    @Test
    public void searchButtonOpensTheElevenCardSearch() throws Exception {
        open();
        // The search button is tapped without waiting for the tabs to load.
        view(R.id.select_search).performClick();
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertTrue(search.getBooleanExtra("isEleven", false));
        // searchCat 0, no act, dstate 1 and card view are what the search screen receives from
        // here; SearchActivityTest launches with the same values.
        assertEquals(0, search.getIntExtra("searchCat", -1));
        assertNull(search.getStringExtra("act"));
        assertEquals(1, search.getIntExtra("dstate", -1));
        assertTrue(search.getBooleanExtra("iscardview", false));
    }

    @Test
    public void tappingTheCategoryTabAgainRefreshesTheCategoryShown() throws Exception {
        open();
        waitForTabs();
        // The first load records no refresh time under this key, so it reads as its default of 0.
        assertEquals(0, PrefsUtil.getLong("ptr_refresh_time", "1", 0));
        main.findViewById(R.id.main_tab_category).performClick();
        // A second tap on the category tab refreshes the shown page, which stores a time above 0.
        waitUntil("refresh done", () -> PrefsUtil.getLong("ptr_refresh_time", "1", 0) > 0);
    }
}
