package com.torvovex.helper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.taoquanbang.R;
import com.torvovex.helper.a.CategoryAdapter;
import com.torvovex.helper.activity.CategoryDetailActivity;
import com.torvovex.helper.coupon.CouponListFragment;
import com.torvovex.helper.network.data.AllTypeBean;

import java.util.Collections;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The coupon screens' tests: a network that can be taken away, list gestures, finding lists. */
public abstract class CouponScreenCase extends AppTestCase {

    private static NetworkInfo network;

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService("connectivity");
    }

    /** No active network, and every request refused. */
    public static void offline() throws Exception {
        backendDown();
        network = connectivity().getActiveNetworkInfo();
        shadowOf(connectivity()).setActiveNetworkInfo(null);
    }

    @After
    public void online() {
        if (network != null) {
            backendBack();
            shadowOf(connectivity()).setActiveNetworkInfo(network);
            network = null;
        }
    }

    /** Taps the category's cell in a CategoryAdapter grid and opens the screen it starts. */
    public static CategoryDetailActivity openCategory(String title, int cat) {
        Activity grid = Robolectric.buildActivity(Activity.class).setup().get();
        new CategoryAdapter(grid, Collections.singletonList(new AllTypeBean(title, cat, R.drawable.coupon_woman)))
                .getView(0, null, null).findViewById(R.id.gridview_all_layout).performClick();
        return Robolectric.buildActivity(CategoryDetailActivity.class, shadowOf(grid).getNextStartedActivity()).setup().get();
    }

    /** Scrolls the list to its top, pulls it down and lets go. */
    public static void pull(ListView list) {
        for (int i = 0; i < list.getCount() && list.getFirstVisiblePosition() > 0; i++) {
            list.scrollListBy(-list.getHeight());
        }
        for (int y = 0; y <= 850; y += 170) {
            int action = y == 0 ? MotionEvent.ACTION_DOWN : y == 850 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(0, y, action, 50, y, 0));
        }
    }

    /** Scrolls to the list's end (its footer) and lets it lay out. */
    public static void scrollToEnd(ListView list) throws InterruptedException {
        list.setSelection(list.getCount() - 2);
        pass(0.2);
        list.scrollListBy(list.getHeight());
        pass(0.2);
    }

    /** Rows of the list's own adapter. */
    public static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** The view of the given row (0 = first row of data), scrolled into view. */
    public static View row(ListView list, int position) throws InterruptedException {
        int index = position + list.getHeaderViewsCount();
        list.setSelection(index);
        pass(0.3);
        return list.getChildAt(index - list.getFirstVisiblePosition());
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The load-more footer's text, or null while it is hidden. */
    public static String footer(ListView list) {
        View footer = list.findViewById(R.id.ptr_footer_content);
        return footer.getVisibility() == View.VISIBLE ? text(footer, R.id.ptr_footer_text) : null;
    }

    /** Whether the pull-to-refresh header shows its spinner. */
    public static boolean refreshing(ListView list) {
        return list.findViewById(R.id.ptr_header_progress).getVisibility() == View.VISIBLE;
    }

    /** Waits for the activity's list of that id to show rows and returns it. */
    public static ListView shownList(Activity activity, int id) throws InterruptedException {
        ListView list = (ListView) activity.findViewById(id);
        waitUntil("list", () -> list.getVisibility() == View.VISIBLE && rows(list) > 0);
        return list;
    }

    /** The coupon list tab of that name at any depth, or null. */
    public static CouponListFragment tab(FragmentActivity activity, String name) {
        return tab(activity.getSupportFragmentManager(), name);
    }

    private static CouponListFragment tab(FragmentManager manager, String name) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof CouponListFragment
                    && name.equals(fragment.getArguments().getString(CouponListFragment.keyArgsFirst))) {
                return (CouponListFragment) fragment;
            }
            CouponListFragment inner = fragment.isAdded() ? tab(fragment.getChildFragmentManager(), name) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** Waits for that tab's list to show rows and returns it. */
    public static ListView shownList(FragmentActivity activity, String name) throws InterruptedException {
        waitUntil(name, () -> tab(activity, name) != null && tab(activity, name).getView() != null
                && rows(tab(activity, name).getListView()) > 0 && tab(activity, name).getListView().isShown());
        return tab(activity, name).getListView();
    }
}
