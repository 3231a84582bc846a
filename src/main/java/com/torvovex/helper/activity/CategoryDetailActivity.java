/*
 * Lists the coupons of one category in a pull-to-refresh list, two coupons per row. loadCoupons
 * sends a GET for one page, and the shared couponCallback reads the refreshing and loadingMore
 * flags to decide whether to build a fresh adapter, add a further page, or show the empty/retry
 * layout. onRefresh and onLoadMore set those flags before loading, and the callback clears them
 * once it has told the list view that the operation finished. The page field holds the next page
 * to request, and both load-more and the retry tap use it.
 */
package com.torvovex.helper.activity;

import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.app.taoquanbang.R;
import com.common.cliplib.network.http.SimpleCallback;
import com.google.gson.Gson;
import com.torvovex.helper.a.BaseCouponAdapter;
import com.torvovex.helper.a.CouponPairAdapter;
import com.torvovex.helper.network.data.CouponModel;
import com.torvovex.helper.network.http.CouponParams;
import com.torvovex.helper.network.http.CouponResponse;
import com.torvovex.helper.utils.LogUtils;
import com.torvovex.helper.utils.NetTools;
import com.torvovex.helper.utils.StatusBarUtils;
import com.torvovex.helper.view.PullToRefreshListView;
import com.yn.rebate.channel.ChannelHelper;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.x;

public class CategoryDetailActivity extends BaseActivity
        implements PullToRefreshListView.RefreshListener, PullToRefreshListView.RefreshTimeProvider {
    private static final int FIRST_PAGE = 1;
    public static final String EXTRA_CATEGORY = "cat";
    public static final String EXTRA_TITLE = "title";

    private int categoryId;
    private String title;

    private PullToRefreshListView listView;
    private RelativeLayout emptyLayout;
    private ProgressBar loadingBar;
    private TextView emptyText;
    private BaseCouponAdapter adapter;
    /**
     * Items assumed per page when the last page is computed from the server's total. This value is
     * not sent with the request.
     */
    public final int pageSize = 20;
    /**
     * Next page number to request. It is reset to 2 after every successful first-page load or
     * refresh.
     */
    private int page = FIRST_PAGE;

    /**
     * onRefresh and onLoadMore set these flags, and the callback reads them to tell which kind of
     * request a response belongs to.
     */
    private boolean refreshing = false;
    private boolean loadingMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -2 is used when no category extra was passed, and it is still sent to the server as
        // cat=-2.
        categoryId = getIntent().getIntExtra(EXTRA_CATEGORY, -2);
        title = getIntent().getStringExtra(EXTRA_TITLE);

        setContentView(R.layout.activity_category);
        StatusBarUtils.setStatusBarColor(this, (ViewGroup) getWindow().getDecorView(),
                true, R.color.colorPrimary);

        initViews();
        loadCoupons(FIRST_PAGE);
    }

    private void initViews() {
        listView = findViewById(R.id.coupon_list_refresh_lv);
        listView.setLoadMoreEnabled(true);
        listView.setRefreshEnabled(true);
        listView.setRefreshListener(this);
        listView.setRefreshingTime(this);

        emptyLayout = findViewById(R.id.wait_layout);
        loadingBar = findViewById(R.id.wait_progress_bar);
        emptyText = findViewById(R.id.wait_textview);
        ((TextView) findViewById(R.id.toolbar_tv)).setText(title);

        // Tapping the empty layout retries with the current page field, which stays 1 until the
        // first load succeeds.
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingBar.setVisibility(View.VISIBLE);
                emptyText.setText(R.string.loading_wait);
                loadCoupons(page);
            }
        });

        findViewById(R.id.search_edittext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchActivity.launch(
                        CategoryDetailActivity.this,
                        false,
                        categoryId,
                        null,
                        1,
                        true
                );
            }
        });

        // The list stays hidden behind the waiting layout until the first successful response
        // makes it visible.
        listView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void loadCoupons(final int page) {
        String url = "http://open.catalog.example/api.php?cat=" + categoryId;
        // The "精选" title adds an order=couponcount parameter to the request.
        if (title.equals("精选"))
            url += "&order=couponcount";
        CouponParams params = new CouponParams(url);
        params.setChannel(ChannelHelper.getChannel());
        params.setPage(page);

        LogUtils.log("分类 url  " + params.toString() + " title " + title);

        // The response arrives in couponCallback. The page parameter shadows the field, so this
        // call leaves the field unchanged.
        x.http().get(params, couponCallback);
    }

    private Callback.CommonCallback<CouponResponse> couponCallback = new SimpleCallback<CouponResponse>() {
        @Override
        public void onSuccess(CouponResponse result) {
            handleResponse(result);
        }

        public void handleResponse(CouponResponse result) {
            LogUtils.log("分类 result  " + (new Gson().toJson(result)) + " title " + title);

            if (result != null) {
                if (result.isState()) {
                    int total = result.getTotal();
                    List<CouponModel> couponList = result.getData();

                    // A response is shown when it has items or when the list already shows some.
                    // && binds tighter than ||, so an empty response on a fresh screen falls to
                    // the empty-layout branch.
                    if (couponList.size() > 0 || adapter != null && adapter.getCount() > 0) {
                        // A first load or a refresh replaces the adapter with the new rows and
                        // sets page to 2, the next page for load-more.
                        if (adapter == null || refreshing) {
                            adapter = new CouponPairAdapter(CategoryDetailActivity.this,
                                    toPairs(couponList), categoryId, true, false);
                            listView.setAdapter(adapter);

                            emptyLayout.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            page = FIRST_PAGE + 1;
                        } else if (loadingMore && couponList != null) {
                            adapter.setData(toPairs(couponList));
                            adapter.notifyDataSetChanged();

                            listView.onLoadMoreComplete();
                            loadingMore = false;
                            ++page;
                        }

                        // every page has been loaded
                        if (page > total / pageSize + 1) {
                            // With total 45 and pageSize 20, the limit is 45/20+1 = 3. After the
                            // first load page is 2, after one load-more it is 3, and after a
                            // second load-more it is 4. Since 4 exceeds 3, load-more is switched
                            // off. The no-more-data footer is skipped during a refresh, because
                            // refreshing is still set at this point.
                            if (page > FIRST_PAGE && !refreshing) {
                                listView.showNoMoreData();
                            }
                            listView.setLoadMoreEnabled(false);
                        }

                        // refreshing is cleared only after the last-page check above, so that
                        // check can still tell a refresh apart from a load-more.
                        if (refreshing) {
                            listView.onRefreshComplete();
                            refreshing = false;
                        }

                    } else {
                        // With nothing to show, the waiting layout becomes a tap-to-retry message.
                        emptyLayout.setVisibility(View.VISIBLE);
                        loadingBar.setVisibility(View.GONE);
                        emptyText.setText("暂时没有优惠券，点击重试");
                    }
                } else if (page == FIRST_PAGE) {
                    // The server reported failure while page is still 1, so there is no list to
                    // keep.
                    emptyLayout.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.GONE);
                    emptyText.setText("暂时没有优惠券...");
                } else if (refreshing) {
                    // For a failed refresh or load-more, the list keeps its rows and only its
                    // loading indicator is reset.
                    listView.onRefreshComplete();
                    refreshing = false;
                } else if (loadingMore) {
                    listView.onLoadMoreFailed(CategoryDetailActivity.this);
                    loadingMore = false;
                }

            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // No adapter means nothing has loaded yet. The error therefore hides the list and
            // shows a message chosen by whether any network is available.
            if (adapter == null) {
                listView.setVisibility(View.GONE);

                if (NetTools.NET_TYPE.TYPE_NONE == NetTools.getNetType(CategoryDetailActivity.this)) {
                    loadingBar.setVisibility(View.GONE);
                    emptyText.setText("网络异常，请检查网络后点击重试...");
                } else {
                    loadingBar.setVisibility(View.GONE);
                    emptyText.setText(R.string.ptrl_refresh_fail);
                }

            } else if (loadingMore) {
                listView.onLoadMoreFailed(CategoryDetailActivity.this);
                loadingMore = false;
            }
            // This runs after either branch, so a failed refresh still ends the list's refreshing
            // state.
            if (refreshing) {
                listView.onRefreshComplete();
                refreshing = false;
            }

        }
    };

    /**
     * Groups coupons two by two for the row adapter. With an odd count, the last pair's second
     * slot is null: 5 coupons give (0,1), (2,3), (4,null), and an empty list gives no pairs.
     */
    private List<Pair<CouponModel, CouponModel>> toPairs(List<CouponModel> coupons){
        List<Pair<CouponModel, CouponModel>> list = new ArrayList<Pair<CouponModel, CouponModel>>();
        int size = coupons.size();
        for (int i = 0; i < size; i += 2) {
            CouponModel left = coupons.get(i);
            CouponModel right = null;
            if (i + 1 < size) {
                right = coupons.get(i + 1);
            }
            list.add(new Pair<CouponModel, CouponModel>(left, right));
        }
        return list;
    }

    @Override
    public void onRefresh() {
        refreshing = true;
        // Reloads page 1 and re-enables load-more, which may have been switched off after the last
        // page.
        loadCoupons(FIRST_PAGE);
        listView.resetFooter();
        listView.setLoadMoreEnabled(true);
    }

    @Override
    public void onLoadMore() {
        // Requests the value in the page field, and the callback increments it on success.
        loadingMore = true;
        loadCoupons(page);
    }

    @Override
    public String getRefreshTimeKey() {
        // Returns the same constant key on every call for the list view's refresh-time lookup.
        return "1";
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        AlibcTradeSDK.destory();
    }

}
