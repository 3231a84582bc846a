/*
 * Shows a promotion center whose header shows the order count and price passed as intent extras.
 * Below it, three tabs each hold an OrderListFragment built from a title and an
 * OrderOrGeneralModel pair. onCreate fills tabs, then initViews finds the views, setupPager builds
 * one fragment per tab, and setupTabs binds the tab strip to the pager. TabPagerAdapter reads
 * titles from tabs and pages from fragments by the same index, so both lists must stay in the same
 * order and length.
 */
package com.yn.rebate.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.taoquanbang.R;
import com.yn.rebate.fragment.OrderListFragment;
import com.yn.rebate.model.OrderOrGeneralModel;
import com.torvovex.helper.activity.BaseActivity;
import com.torvovex.helper.utils.StatusBarUtils;
import com.torvovex.helper.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:推广中心
 */
public class GeneralizeActivity extends BaseActivity {

    private  TextView numberText;
    private TextView goldText;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    /**
     * Callers put the order count under this key; the string is shown directly in the header.
     */
    public static final String EXTRA_ORDER_NUM = "order_num";
    public static final String EXTRA_ORDER_PRICE = "order_price";
    private String orderNum;
    private String orderPrice;

    private List<Fragment> fragments;
    private List<Pair<String, OrderOrGeneralModel>> tabs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generalize);
        orderNum = getIntent().getStringExtra(EXTRA_ORDER_NUM);
        orderPrice = getIntent().getStringExtra(EXTRA_ORDER_PRICE);
        StatusBarUtils.setStatusBarColor(this, (ViewGroup) getWindow().getDecorView(), true, R.color.color_ff3b5b);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The status strings "2", "22" and "44" are the codes OrderAdapter switches on. "2" shows
        // the confirm-receipt hint, "22" hides the status, and "44" hides the price and marks the
        // order invalid. Their insertion order sets tab positions 0 to 2.
        tabs = new ArrayList<Pair<String, OrderOrGeneralModel>>();
        tabs.add(new Pair<>("待提现",new OrderOrGeneralModel("2", 1)));
        tabs.add(new Pair<>("可提现",new OrderOrGeneralModel("22", 1)));
        tabs.add(new Pair<>("已失效",new OrderOrGeneralModel("44", 1)));

        // initViews must run first because setupPager and setupTabs use the viewPager and tabStrip
        // fields it assigns. The tab strip is bound after the adapter is set so it can read the
        // page titles.
        initViews();
        setupPager();
        setupTabs();
    }

    private void initViews() {
       //信息区域的展示
        numberText = findViewById(R.id.general_number);
        goldText = findViewById(R.id.general_encourage_gold);
        tabStrip = findViewById(R.id.order_tabs);
        viewPager = findViewById(R.id.order_view_pager);
        numberText.setText(orderNum);
        goldText.setText(orderPrice);
    }

    private void setupPager() {
        // Fragments are built only once, so a second setupPager call reuses the same instances
        // with a new adapter.
        if (fragments == null) {
            fragments = new ArrayList<Fragment>();
            for (Pair<String, OrderOrGeneralModel> tab : tabs) {

                Fragment fragment = OrderListFragment.newInstance(tab.first,tab.second);
                fragments.add(fragment);
            }
        }
        viewPager.setAdapter(new GeneralizeActivity.TabPagerAdapter(getSupportFragmentManager()));
    }

    private void setupTabs() {
        tabStrip.setViewPager(viewPager);
    }
    private class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title comes from the tabs pair at the same index as the fragment returned by
            // getItem.
            return tabs.get(position).first;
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
            // Any NullPointerException from the base finishUpdate is caught and ignored, so the
            // pager continues instead of crashing.
            try {
                super.finishUpdate(container);
            } catch(NullPointerException nullPointerException){}
        }
    }
}
