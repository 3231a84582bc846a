/*
 * Shows a paged, pull-to-refresh list of timed flash-sale items and lets the user pick some to
 * hand to a floating-window buyer. Pages are requested with `x.http().get`, and every response
 * goes through the single shared `callback`. That callback reads the `refreshing` and
 * `loadingMore` flags to decide whether to build a new adapter or append to the current one, and
 * it advances `currentPage`. Items that start within two hours or are running now are
 * pre-selected. After each successful load, the selectable items are cached as JSON in
 * preferences.
 */
package com.torvovex.helper.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.app.taoquanbang.R;
import com.common.cliplib.network.http.SimpleCallback;
import com.common.cliplib.util.GsonHolder;
import com.torvovex.helper.a.PanicBuyingAdapter;
import com.torvovex.helper.network.data.PanicBuyingModel;
import com.torvovex.helper.network.http.PanicBuyingParams;
import com.torvovex.helper.network.http.PanicBuyingResponse;
import com.torvovex.helper.utils.FloatWindowManager;
import com.torvovex.helper.utils.NetTools;
import com.torvovex.helper.utils.PrefsUtil;
import com.torvovex.helper.utils.StatusBarUtils;
import com.torvovex.helper.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class PanicBuyingActivity extends BaseActivity implements PullToRefreshListView.RefreshListener {

    public static void launch(Context context) {
        Intent intent = new Intent(context, PanicBuyingActivity.class);
        context.startActivity(intent);
    }

    /**
     * Page numbers start at 1, and both the first load and every refresh ask for this page.
     */
    private static final int FIRST_PAGE = 1;

    private RelativeLayout waitLayout;
    private ProgressBar progressBar;
    private TextView waitText;
    private PullToRefreshListView listView;
    private PanicBuyingAdapter adapter;
    private Button okButton;
    private ImageView toTopButton;

    /**
     * Used only to estimate the last page from the server's total; it is not sent with the
     * request.
     */
    public final int PAGE_SIZE = 20;//一页的大小，默认是20
    /**
     * Holds the next page to request, not the page last shown: a first load or refresh sets it to
     * 2, and each appended page adds one.
     */
    private int currentPage = FIRST_PAGE;//当前页，默认是1
    /**
     * `refreshing` and `loadingMore` tell the shared callback which request is in flight, so it
     * knows whether to replace the list or append to it. Each flag is cleared once its request
     * finishes.
     */
    private boolean refreshing = false;
    private boolean loadingMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panic_buying);
        // The status bar is tinted before the views are found; `initViews` must run before the
        // first load, because the callback touches `listView` and `waitLayout`.
        StatusBarUtils.setStatusBarColor(this, (ViewGroup) getWindow().getDecorView(), true, R.color.colorPrimary);
        initViews();
        loadPanicBuyingData(FIRST_PAGE);
    }

    private void initViews() {
        listView = findViewById(R.id.panic_buy_list_refresh_lv);
        listView.setLoadMoreEnabled(true);
        listView.setRefreshEnabled(true);
        listView.setRefreshListener(this);

        waitLayout = findViewById(R.id.wait_layout);
        progressBar = findViewById(R.id.wait_progress_bar);
        waitText = findViewById(R.id.wait_textview);

        //设置标题
        TextView toolbar_title = findViewById(R.id.toolbar_tv);
        toolbar_title.setText("抢购秒杀");
        //设置使用教程
        TextView toolbar_tutorials = findViewById(R.id.toolbar_right_tv);
        toolbar_tutorials.setText("介绍");
        toolbar_tutorials.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BrowserActivity.start(PanicBuyingActivity.this, "https://mp.weixin.qq.com/s/6NZKSqGA4NcYuk-0v4DaWg", "抢购秒杀介绍");
            }
        });

        //显示等待布局
        listView.setVisibility(View.GONE);
        // Until the first page arrives, the wait layout stands in for the list; it also shows
        // failure text and acts as the retry button.
        waitLayout.setVisibility(View.VISIBLE);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //回到顶部
        toTopButton = findViewById(R.id.to_top_iv);
        // Must follow the `findViewById` for `toTopButton`, since `initListeners` attaches a click
        // listener to it.
        initListeners();
    }

    private void initListeners() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The jump-to-top button appears once the first visible row index passes 10, that
                // is from the twelfth row down.
                if (firstVisibleItem > 10) {
                    toTopButton.setVisibility(View.VISIBLE);
                } else {
                    toTopButton.setVisibility(View.GONE);
                }
            }
        });

        waitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry shows the spinner again and reloads `currentPage`, which is still 1 if no
                // page has ever loaded.
                progressBar.setVisibility(View.VISIBLE);
                waitText.setText(R.string.loading_wait);
                loadPanicBuyingData(currentPage);
            }
        });

        toTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Jumps to the first row without animation.
                listView.setSelection(0);
            }
        });

        okButton = findViewById(R.id.panic_buy_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs at least one checked item; the selected list and the id of its first entry
                // are passed to the floating-window manager, which runs the purchase flow.
                if (adapter != null && adapter.getSelectedList().size() != 0) {
                    FloatWindowManager.getInstance().startPanicBuying(adapter.getSelectedList(), adapter.getSelectedList().get(0).getId());
                    Toast.makeText(getApplicationContext(), "请确保已打开悬浮窗权限，否则会影响功能使用！", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(PanicBuyingActivity.this, "请选择需要抢购的宝贝", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * The parameter shadows the field `currentPage`, so this method never changes the page
     * counter; only the callback advances it.
     */
    private void loadPanicBuyingData(int currentPage) {
        PanicBuyingParams params = new PanicBuyingParams("qiangGou");
        params.setPage(currentPage);

        x.http().get(params, callback);
    }

    /**
     * Pre-checks items on the fetched page in place and never unchecks anything. For example, with
     * now = T, an item starting at T + 7,000,000 ms qualifies because it is under 2 h (7,200,000
     * ms) away; one starting at T + 8,000,000 ms does not.
     */
    private void markSelectedModels(List<PanicBuyingModel> data) {
        for (PanicBuyingModel model : data) {
            // The clock is read once per item, so items in one pass may be compared against
            // slightly different times.
            long currentTime = System.currentTimeMillis();//当前时间
            boolean beforeOnHour = (model.getStarttime() > currentTime && model.getStarttime() - currentTime < 2 * 60 * 60 * 1000);//在两个小时之内
            // Both comparisons are strict, so an item whose start time equals the current
            // millisecond matches neither case.
            boolean ing = (model.getStarttime() < currentTime && model.getEndtime() > currentTime);//正在秒杀中
            if (beforeOnHour || ing) {
                model.setSelect(true);
            }
        }
    }

    /**
     * Returns a new list holding only the items that are running or start within two hours, using
     * the same test as `markSelectedModels`. As a side effect it also sets `select` to true on
     * those same objects, which are the adapter's own items.
     */
    private List<PanicBuyingModel> filterAvailableModels(List<PanicBuyingModel> data) {
        List<PanicBuyingModel> availableData = new ArrayList<>();

        for (PanicBuyingModel model : data) {
            long currentTime = System.currentTimeMillis();//当前时间
            boolean beforeOnHour = (model.getStarttime() > currentTime && model.getStarttime() - currentTime < 2 * 60 * 60 * 1000);//在两个小时之内
            boolean ing = (model.getStarttime() < currentTime && model.getEndtime() > currentTime);//正在秒杀中
            if (beforeOnHour || ing) {
                model.setSelect(true);
                availableData.add(model);
            }
        }

        return availableData;
    }

    /**
     * One callback instance serves every page request, so overlapping requests share the same
     * flags and page counter.
     */
    private org.xutils.common.Callback.CommonCallback<PanicBuyingResponse> callback = new SimpleCallback<PanicBuyingResponse>() {
        @Override
        public void onSuccess(PanicBuyingResponse result) {
            handleResponse(result);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // With no adapter yet, the error is shown on the wait layout, and the text depends on
            // whether any network is present. Once a list exists, a failed load-more resets the
            // footer, and any refresh in progress is ended.
            if (adapter == null) {
                listView.setVisibility(View.GONE);
                if (NetTools.NET_TYPE.TYPE_NONE == NetTools.getNetType(PanicBuyingActivity.this)) {
                    progressBar.setVisibility(View.GONE);
                    waitText.setText("网络异常，请检查网络后点击重试...");
                } else {
                    progressBar.setVisibility(View.GONE);
                    waitText.setText(R.string.ptrl_refresh_fail);
                }
            } else {
                if (loadingMore) {
                    listView.onLoadMoreFailed(PanicBuyingActivity.this);
                    loadingMore = false;
                }
            }
            if (refreshing) {
                listView.onRefreshComplete();
                refreshing = false;
            }
        }

        // A null response is ignored, so the spinner and flags stay as they were.
        public void handleResponse(PanicBuyingResponse response) {
            if (response != null) {
                if (response.isSuccess()) {
                    // The server's total item count; the last-page check below derives the page
                    // limit from it.
                    int total = response.getTotal();
                    final List<PanicBuyingModel> data = response.getData();

                    // An empty first result leaves the list hidden and shows the no-data message
                    // instead.
                    if (data.size() == 0 && adapter == null) {
                        waitLayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        waitText.setText(R.string.no_panic_data_found);
                    } else {
                        // Selection is marked before the data reaches the adapter, so pre-checked
                        // items appear checked right away.
                        markSelectedModels(data);
                        // Both a first load and a refresh build a fresh adapter from page 1,
                        // dropping anything appended earlier, and set the next page to 2.
                        if (adapter == null || refreshing) {
                            adapter = new PanicBuyingAdapter(PanicBuyingActivity.this, data, okButton);
                            listView.setAdapter(adapter);

                            waitLayout.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            currentPage = 2;
                        } else {
                            // Appends only when a load-more is pending; a success that is neither
                            // a refresh nor a load-more changes nothing in the list.
                            if (loadingMore && data != null) {
                                adapter.addData(data);
                                adapter.notifyDataSetChanged();
                                listView.onLoadMoreComplete();
                                loadingMore = false;
                                currentPage++;
                            }
                        }
                        //缓存可显示的数据
                        List<PanicBuyingModel> panicCatchData = adapter.getData();
                        // The cache is rebuilt from all items the adapter holds after this
                        // response, keeping only the currently available ones.
                        PrefsUtil.put("panic_cache", "default_list", GsonHolder.getGson().toJson(filterAvailableModels(panicCatchData)));

                        // For example, total 45 gives 45 / 20 + 1 = 3, so loading stops once
                        // `currentPage` reaches 4, after the third page. With total 15, the limit
                        // is 1 and `currentPage` is already 2 after the first load.
                        if (currentPage > (total / PAGE_SIZE + 1)) {
                            // The "no more data" footer shows only after at least one extra page
                            // was loaded; a list that fits on page 1 just disables loading more.
                            if (currentPage > 2) {
                                listView.showNoMoreData();
                            }
                            listView.setLoadMoreEnabled(false);
                        }

                        if (refreshing) {
                            listView.onRefreshComplete();
                            refreshing = false;
                        }
                    }
                } else {
                    // A failed status with nothing loaded yet shows the no-data text. A refresh
                    // ends and keeps the list; later pages treat it as the end of the list.
                    if (currentPage == FIRST_PAGE) {
                        waitLayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        waitText.setText(R.string.no_panic_data_found);
                    } else if (refreshing) {
                        listView.onRefreshComplete();
                        refreshing = false;
                    } else {
                        listView.onLoadMoreComplete();
                        loadingMore = false;
                        listView.showNoMoreData();
                        listView.setLoadMoreEnabled(false);
                    }
                }
            }
        }
    };

    @Override
    public void onRefresh() {
        // The flag must be set before the request, since the callback reads it to replace rather
        // than append.
        refreshing = true;
        loadPanicBuyingData(FIRST_PAGE);
        // The footer is reset and load-more re-enabled, because a previous end-of-list check may
        // have turned it off.
        listView.resetFooter();
        listView.setLoadMoreEnabled(true);
    }

    @Override
    public void onLoadMore() {
        // Asks for `currentPage`, which already points one past the last page loaded.
        loadingMore = true;
        loadPanicBuyingData(currentPage);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tears down the trade SDK when this screen is destroyed.
        AlibcTradeSDK.destory();
    }
}
