/*
 * Shows eleven fixed coupon categories as tabs, each backed by its own CouponListFragment in a
 * ViewPager. onCreate fills the categories list in code, then binds the views, builds the pager
 * and connects the tab strip in that order. No network call happens here; each fragment gets its
 * CouponListModel directly from the list. The search bar opens SearchActivity with fixed
 * arguments.
 */
package com.torvovex.helper.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.app.taoquanbang.R;
import com.torvovex.helper.coupon.CouponListFragment;
import com.torvovex.helper.network.data.CouponListModel;
import com.torvovex.helper.utils.StatusBarUtils;
import com.torvovex.helper.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class ElevenCouponActivity extends BaseActivity implements View.OnClickListener {
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private List<Fragment> fragments;
    private LinearLayout searchLayout;
    /**
     * Tab titles with the model each tab's fragment loads; list order is tab order.
     */
    private List<Pair<String, CouponListModel>> categories;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eleven_coupon);
        StatusBarUtils.setStatusBarColor(this, (ViewGroup) getWindow().getDecorView(), true, R.color.colorPrimary);

        findViewById(R.id.title_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each model takes 0, then the category number 1 to 11 in tab order, then 2; the last
        // entry gets 11.
        categories = new ArrayList<>();
        categories.add(new Pair<String, CouponListModel>("女装", new CouponListModel(0, 1, 2)));
        categories.add(new Pair<String, CouponListModel>("男装", new CouponListModel(0, 2, 2)));
        categories.add(new Pair<String, CouponListModel>("家居", new CouponListModel(0, 3, 2)));
        categories.add(new Pair<String, CouponListModel>("数码", new CouponListModel(0, 4, 2)));
        categories.add(new Pair<String, CouponListModel>("美食", new CouponListModel(0, 5, 2)));
        categories.add(new Pair<String, CouponListModel>("内衣", new CouponListModel(0, 6, 2)));
        categories.add(new Pair<String, CouponListModel>("运动", new CouponListModel(0, 7, 2)));
        categories.add(new Pair<String, CouponListModel>("鞋包", new CouponListModel(0, 8, 2)));
        categories.add(new Pair<String, CouponListModel>("母婴", new CouponListModel(0, 9, 2)));
        categories.add(new Pair<String, CouponListModel>("美妆", new CouponListModel(0, 10, 2)));
        categories.add(new Pair<String, CouponListModel>("其他", new CouponListModel(0, 11, 2)));

        // Order matters: setupPager uses the viewPager found by bindViews, and bindTabStrip needs
        // the adapter that setupPager sets.
        bindViews();
        setupPager();
        bindTabStrip();
    }

    private void bindViews() {
        tabStrip = findViewById(R.id.select_tabs);
        viewPager = findViewById(R.id.select_view_pager);
        searchLayout = findViewById(R.id.select_search);
        searchLayout.setOnClickListener(this);
    }

    private void setupPager() {
        // Built only once; later calls reuse the same fragments.
        if (fragments == null) {
            fragments = new ArrayList<>();
            for (Pair<String, CouponListModel> pair : categories) {
                // Uses the three-argument newInstance with false, unlike the four-argument form
                // used for server categories.
                CouponListFragment fragment = CouponListFragment.newInstance(pair.first, pair.second, false);
                fragments.add(fragment);
            }
        }
        viewPager.setAdapter(new CouponTabAdapter(getSupportFragmentManager()));
    }

    private void bindTabStrip() {
        tabStrip.setViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        // Search opens with a null keyword and 2 as its fourth argument, unlike the category
        // screen's 1.
        SearchActivity.launch(this, false, 0, null, 2, false);
    }

    private class CouponTabAdapter extends FragmentPagerAdapter {
        public CouponTabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Indexes categories, which matches fragments because setupPager fills fragments in
            // the same order.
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
            // a NullPointerException while finishing the update is ignored
            try {
                super.finishUpdate(container);
            } catch (NullPointerException e) {
            }
        }
    }
}
