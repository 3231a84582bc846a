/*
 * Loads the coupon category list from the server and shows one CouponListFragment per category in
 * a ViewPager with a tab strip, plus a dropdown grid for jumping straight to a category.
 * loadCategories posts an encrypted request; on success it rebuilds the static categories list
 * with a fixed "推荐" entry first, then showCategories calls initPager and bindViewPager. The
 * fragments list is built from categories only once, and the pager adapter takes page count from
 * fragments but titles from categories. The root view is cached across view recreation, and when
 * categories is already filled, onCreateView builds the pager without waiting for a new request.
 */
package com.torvovex.helper.coupon;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.taoquanbang.R;
import com.common.cliplib.network.http.SimpleCallback;
import com.umeng.analytics.MobclickAgent;
import com.yn.rebate.channel.ChannelHelper;
import com.torvovex.helper.adapter.CategoryGridAdapter;
import com.torvovex.helper.activity.SearchActivity;
import com.torvovex.helper.fragment.BaseFragment;
import com.torvovex.helper.network.data.CouponListModel;
import com.torvovex.helper.network.http.CategroryResponse;
import com.torvovex.helper.network.http.EncryptCommonParams;
import com.torvovex.helper.utils.GsonUtils;
import com.torvovex.helper.utils.LogUtils;
import com.torvovex.helper.utils.NetTools;
import com.torvovex.helper.utils.StatusBarUtils;
import com.torvovex.helper.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

/**
 * 品类选择Fragment
 */
public class CategorySelectFragment extends BaseFragment implements OnClickListener{

    private LinearLayout searchLayout;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private LinearLayout searchButton;
    private Activity activity;
    private LinearLayout netErrorLayout;
    private TextView netErrorText;
    private RelativeLayout waitLayout;
    private ImageView dropdownIcon;

    private PopupWindow dropdownWindow;
    /**
     * Static, so it is shared by every instance of this fragment and outlives any single one;
     * index i is tab i, grid cell i and page i, and it is cleared and refilled on each successful
     * load.
     */
    public static List<Pair<String, CouponListModel>> categories = new ArrayList<>();
    /**
     * Filled once, on the first initPager call, and never rebuilt afterwards, even if categories
     * is reloaded.
     */
    private List<Fragment> fragments;

    private CategoryPagerAdapter pagerAdapter;
    /**
     * Set after the first onActivityCreated, so re-creating the activity for this same instance
     * does not request the categories again.
     */
    private boolean loaded = false;
    /**
     * Kept across onCreateView calls so the layout is inflated and initViews runs only once per
     * fragment instance.
     */
    private View rootView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!loaded) {
            loadCategories();
            loaded = true;
        }
    }

    public static CategorySelectFragment newInstance() {
        CategorySelectFragment categorySelectFragment = new CategorySelectFragment();
        Bundle args = new Bundle();
        categorySelectFragment.setArguments(args);
        return categorySelectFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate and wire up views only the first time; later calls reuse the same tree and the
        // listeners already set on it.
        if(rootView == null){
            rootView =  inflater.inflate(R.layout.fragment_sub_select, container, false);
            initViews(rootView);
        }

        // 复用已创建的View前，先从原父布局中移除
        if(rootView.getParent() != null){
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        }

        // Runs on every onCreateView, including when the cached root view is reused.
        StatusBarUtils.setStatusBarColor(activity, (ViewGroup) (activity.getWindow().getDecorView()), true, R.color.colorPrimary);

        // Categories can already be present from an earlier load, because the list is static, so
        // the pager is built at once instead of waiting for loadCategories.
        if (categories.size() > 0) {
            netErrorLayout.setVisibility(View.GONE);
            initPager();
            bindViewPager();
        }

        return rootView;
    }

    public void loadCategories() {
        LogUtils.log("whQQQ", "loadDataCat");

        // The action and channel are set as fields of the params object, and
        // EncryptCommonParamsBuilder turns them into an encrypted request body.
        EncryptCommonParams params = new EncryptCommonParams("http://api.shop-assistant.example/api.php");
        params.setAction("getCouponCat");
        params.setChannel(ChannelHelper.getChannel());
        x.http().post(params, new SimpleCallback<CategroryResponse>(){
            @Override
            public void onSuccess(CategroryResponse response) {
                LogUtils.log("whQQQ", "categroryResponse:"+ GsonUtils.getGson().toJson(response));
                // Both layouts are hidden before isSuccess is checked, so a response that is not
                // successful leaves neither the error nor the wait view showing.
                netErrorLayout.setVisibility(View.GONE);
                waitLayout.setVisibility(View.GONE);
                if(response.isSuccess()) {
                    categories.clear();
                    // add recommand
                    categories.add(new Pair<String, CouponListModel>("推荐", new CouponListModel(0, 11)));

                    // Example: a response holding 3 categories gives categories a size of 4, with
                    // "推荐" at index 0 and the server entries at 1 to 3 in response order.
                    for (int i = 0; i < response.data.size(); i++) {
                        categories.add(new Pair<String, CouponListModel>(response.data.get(i).catName, new CouponListModel(1, response.data.get(i).catID)));
                    }

                    showCategories();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                LogUtils.log("whQQQ", "categroryResponse:"+throwable.getMessage());
                waitLayout.setVisibility(View.GONE);

                // The error layout is made visible in both branches; tapping its text calls
                // loadCategories again.
                if(!NetTools.isNetworkAvailable(activity)){
                    netErrorLayout.setVisibility(View.VISIBLE);
                }else{
                    netErrorLayout.setVisibility(View.VISIBLE);
                }

                super.onError(throwable, isOnCallback);
            }
        });
    }

    private void showCategories(){
        // When reached from onSuccess the list holds at least the "推荐" entry, so only the network
        // check can send it to the error view.
        if (! NetTools.isNetworkAvailable(activity)||categories.size()<=0) {
            netErrorLayout.setVisibility(View.VISIBLE);
        } else {
            netErrorLayout.setVisibility(View.GONE);
            initPager();
            bindViewPager();
        }
    }

    private void initViews(View view){

        searchLayout = view.findViewById(R.id.line_search);
        tabStrip = view.findViewById(R.id.select_tabs);
        viewPager = view.findViewById(R.id.select_view_pager);
        searchButton = view.findViewById(R.id.select_search);
        searchButton.setOnClickListener(this);
        netErrorLayout=view.findViewById(R.id.line_neterror);
        netErrorText=view.findViewById(R.id.tv_neterror);
        // Retry path: each tap sends a fresh request and, on success, rebuilds the categories
        // list.
        netErrorText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCategories();
            }
        });
        waitLayout=view.findViewById(R.id.wait_layout);
        dropdownIcon = view.findViewById(R.id.img_dropdown);
        dropdownIcon.setOnClickListener(this);

    }

    private void bindViewPager() {
        tabStrip.setViewPager(viewPager);
        refreshTabs();
    }

    private void refreshTabs() {
    }

    private void initPager() {
        // Pages are created only on the first call; a later call reuses these same fragments, so
        // after a reload the page count stays at the first load's size.
        if (fragments == null) {
            fragments = new ArrayList<>();
            for (Pair<String, CouponListModel> category : categories) {
                CouponListFragment page = CouponListFragment.newInstance(category.first, category.second, true);
                fragments.add(page);
            }
        }

        // A new adapter is set on every call, but it serves the cached fragments list.
        pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageSelected(int position) {
                // The page count comes from fragments while titles come from categories, so the
                // position is bounds-checked before indexing categories.
                if (position < categories.size()) {
                    // Sends an analytics event carrying the selected category name.
                    MobclickAgent.onEvent(activity, "kind_click", categories.get(position).first);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_search:
                SearchActivity.launch(activity, true, 0,null,1,true);
                break;
            case R.id.img_dropdown:
                showDropdown();
                break;
        }
    }

    /**
     * 展示下拉框
     */
    private void showDropdown() {
        // Only one popup exists at a time; both dismiss handlers clear this field, so the next tap
        // on the dropdown icon builds a new one.
        if (dropdownWindow == null) {
            // 屏幕高度减去tab条的Y坐标作为高度
            int loc[] = new int[2];
            tabStrip.getLocationOnScreen(loc);
            int y = loc[1];
            // The popup fills the screen from the tab strip downwards; for example a 1920 px
            // screen with the tab strip at y = 300 gives a 1620 px high window.
            int windowHeight = getScreenHeight(getActivity()) - y;

            // 取得下拉框View
            View dropdownView = LayoutInflater.from(getActivity()).inflate(R.layout.select_dopdown_window, null, false);
            dropdownWindow = new PopupWindow(dropdownView, LinearLayout.LayoutParams.MATCH_PARENT, windowHeight);

            // 绑定GridView的数据
            GridView dropdownGrid = dropdownView.findViewById(R.id.grid_select_dropdown);
            CategoryGridAdapter adapter = new CategoryGridAdapter(getActivity(), categories);
            // Highlights the grid cell of the page now shown, since grid positions match
            // categories and pager indexes.
            adapter.setSelectedPosition(viewPager.getCurrentItem());
            dropdownGrid.setAdapter(adapter);

            // 绑定事件
            dropdownGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Works because the grid and the pager are both indexed by categories, so grid
                    // position n opens page n.
                    viewPager.setCurrentItem(position);

                    // 需要秒刷新？
                    pagerAdapter.notifyDataSetChanged();

                    dropdownWindow.dismiss();
                    // Cleared so that a later tap on the dropdown icon creates a fresh popup with
                    // the new selection highlighted.
                    dropdownWindow = null;
                }
            });

            dropdownView.findViewById(R.id.img_up_arrow).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dropdownWindow.dismiss();
                    dropdownWindow = null;
                }
            });

            // 设置Window外部不可点击
            dropdownWindow.setOutsideTouchable(false);
            // 显示黑色半透明背景
            dropdownWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.color.percent_black));
            // Anchored below the search bar, while its height was measured from the tab strip's Y
            // position.
            dropdownWindow.showAsDropDown(searchLayout);
        }
    }

    /**
     * 获取屏幕高度
     */
    public int getScreenHeight(Activity activity) {
        // Display.getSize gives the app's usable display size in pixels, and only the height is
        // returned.
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        return screenSize.y;
    }

    public void refreshCurrentFragment(){
        // The cast relies on every page being a CouponListFragment, as initPager creates them; it
        // refreshes only the visible page.
        if(fragments != null && viewPager!=null){
            ((CouponListFragment) fragments.get(viewPager.getCurrentItem())).onRefresh();
        }
    }

    /**
     * Titles come from the static categories list, while count and pages come from the fragments
     * list.
     */
    private class CategoryPagerAdapter extends FragmentPagerAdapter {
        public CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).first;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            // A NullPointerException thrown while the base class finishes a page update is
            // swallowed, so the pager keeps running.
            try {
                super.finishUpdate(container);
            } catch (NullPointerException nullPointer) {
            }
        }

    }

}
