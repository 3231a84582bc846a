/*
 * Shows coupon categories fetched from the server as tabs on one labelled activity page. onCreate
 * reads the title and label extras, binds the views and posts a getCouponCat request through
 * xUtils. The callback turns the returned categories into (name, id) pairs in catTabs, builds one
 * CouponListFragment per pair, sets the pager adapter and only then hands the pager to the tab
 * strip. A null, failed or errored response shows noDataText; a successful reply with an empty
 * list leaves the views as they are. The search bar opens SearchActivity.
 */
package com.torvovex.helper.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.taoquanbang.R;
import com.common.cliplib.network.http.SimpleCallback;
import com.yn.rebate.channel.ChannelHelper;
import com.torvovex.helper.coupon.CouponListFragment;
import com.torvovex.helper.network.data.CatItemModel;
import com.torvovex.helper.network.data.CouponListModel;
import com.torvovex.helper.network.http.CategroryResponse;
import com.torvovex.helper.network.http.EncryptCommonParams;
import com.torvovex.helper.utils.StatusBarUtils;
import com.torvovex.helper.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class EChoicenessActiveActivity extends BaseActivity implements View.OnClickListener {
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private List<Fragment> fragments;
    private LinearLayout searchLayout;
    private String searchKeyword;
    /**
     * Tab titles paired with numeric category ids, in server order; entry i lines up with fragment
     * i and page title i.
     */
    private List<Pair<String, Integer>> catTabs;
    /**
     * Label extra, passed unchanged into every tab's CouponListModel.
     */
    private String label;
    private TextView noDataText;

    public static final String ACTIVITY_KEY = "act";
    public static final String TITLE_KEY = "title";
    public static final String LABEL_KEY = "label";

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eleven_coupon);
        StatusBarUtils.setStatusBarColor(this, (ViewGroup) getWindow().getDecorView(), true, R.color.color_ff3b5b);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv = findViewById(R.id.toolbar_tv);
        tv.setText(getIntent().getStringExtra(TITLE_KEY));
        // Read before loadCategories so that setupPager can put it into each fragment's model once
        // the response arrives.
        label = getIntent().getStringExtra(LABEL_KEY);
        // Must exist before the response arrives, since addCategoryTabs appends to it.
        catTabs = new ArrayList<>();
        // Views are bound before the request goes out because every callback path touches
        // noDataText.
        bindViews();
        loadCategories();
    }

    public void loadCategories() {
        EncryptCommonParams params = new EncryptCommonParams("http://api.coupon-app.example/api.php");
        params.setAction("getCouponCat");
        params.setChannel(ChannelHelper.getChannel());
        x.http().post(params, categoryCallback);
    }

    /**
     * A field initialised at construction, so it already exists when onCreate calls
     * loadCategories.
     */
    private org.xutils.common.Callback.CommonCallback<CategroryResponse> categoryCallback = new SimpleCallback<CategroryResponse>() {
        @Override
        public void onSuccess(CategroryResponse result) {
            handleCategoryResponse(result);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            noDataText.setVisibility(View.VISIBLE);
        }

        void handleCategoryResponse(CategroryResponse response) {
            if (response == null) {
                noDataText.setVisibility(View.VISIBLE);
            } else {
                if (response.isSuccess()) {
                    // A successful reply with a null or empty list changes nothing: noDataText
                    // keeps its layout visibility and no tabs appear.
                    if (response.data != null && response.data.size() > 0) {
                        noDataText.setVisibility(View.GONE);
                        addCategoryTabs(response.data);
                        // The pager gets its adapter first, and bindTabStrip then hands that pager
                        // to the tab strip.
                        setupPager();
                        bindTabStrip();
                    }
                } else {
                    noDataText.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    private void addCategoryTabs(List<CatItemModel> allTabs) {
        for (int i = 0; i < allTabs.size(); i++) {
            CatItemModel model = allTabs.get(i);
            // Integer.parseInt throws NumberFormatException on a non-numeric catID such as "abc".
            // setupPager later turns the id back into text, so a catID of "07" reaches the
            // fragment as "7".
            catTabs.add(new Pair<String, Integer>(model.catName, Integer.parseInt(model.catID)));
        }
    }

    private void bindViews() {
        tabStrip = findViewById(R.id.select_tabs);
        viewPager = findViewById(R.id.select_view_pager);
        searchLayout = findViewById(R.id.select_search);
        noDataText = findViewById(R.id.no_data_tv);
        searchLayout.setOnClickListener(this);
    }

    private void setupPager() {
        // Fragments are built only once; a later call reuses them and only installs a fresh
        // adapter.
        if (fragments == null) {
            fragments = new ArrayList<>();
            for (Pair<String, Integer> pair : catTabs) {
                // The model gets page 1, the category id as text and the label; the two true flags
                // go to the four-argument newInstance.
                CouponListFragment fragment = CouponListFragment.newInstance(pair.first, new CouponListModel(1, String.valueOf(pair.second), label), true, true);
                fragments.add(fragment);
            }
        }
        viewPager.setAdapter(new ActiveTabAdapter(getSupportFragmentManager()));
    }

    private void bindTabStrip() {
        tabStrip.setViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        // Opens search with the fixed arguments shown, passing searchKeyword as the keyword.
        SearchActivity.launch(this, true, 0, searchKeyword, 1, true);
    }

    private class ActiveTabAdapter extends FragmentPagerAdapter {
        public ActiveTabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from catTabs, which matches fragments by index because setupPager builds
            // them in the same order.
            return catTabs.get(position).first;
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
