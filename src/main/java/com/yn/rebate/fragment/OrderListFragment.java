/*
 * Pages through one account's orders of a single type and category, passed in as fragment
 * arguments, and shows them in a pull-to-refresh list with wait, empty and network-error views.
 * onActivityCreated reads the arguments once and loads page 1. Refresh, load-more, retry taps and
 * refreshOrders all go through loadOrders, which posts the request and handles the reply in one
 * callback. That callback tells the cases apart only by the refreshing and loadingMore flags and
 * by whether an adapter exists, and it moves currentPage forward.
 */
package com.yn.rebate.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.taoquanbang.R;
import com.common.cliplib.network.http.SimpleCallback;
import com.common.cliplib.util.GsonHolder;
import com.yn.rebate.adapter.OrderAdapter;
import com.yn.rebate.model.OrderOrGeneralModel;
import com.yn.rebate.network.data.OrderListModel;
import com.yn.rebate.network.http.OrderLResponseParams;
import com.yn.rebate.network.http.OrderListParams;
import com.torvovex.helper.utils.LogUtils;
import com.torvovex.helper.utils.NetTools;
import com.torvovex.helper.utils.PrefsUtil;
import com.torvovex.helper.view.PullToRefreshListView;

import java.util.List;

import org.xutils.x;

public class OrderListFragment extends Fragment implements PullToRefreshListView.RefreshListener,
        PullToRefreshListView.RefreshTimeProvider {

    private Activity activity;
    private View rootView;
    /**
     * Key for the last service time, read from a preferences file named after the account id.
     */
    public static final String SERVICE_TIME_KEY = "order_service_time";

    /**
     * Makes argument parsing and the first load happen once per fragment object, even if
     * onActivityCreated runs again.
     */
    private boolean loaded = false;
    /**
     * Next page to request: set to 2 when a first page or refresh builds the adapter, and raised
     * by one after each appended page.
     */
    private int currentPage = 1;
    private static final int FIRST_PAGE = 1;
    private OrderAdapter orderAdapter;

    /**
     * refreshing and loadingMore mark which kind of request is outstanding; the callback reads
     * them to choose between replacing rows, appending rows or ending paging, then clears them.
     */
    private boolean refreshing = false;
    private boolean loadingMore = false;
    private Pair<String, OrderOrGeneralModel> argsPair;
    private TextView retryText;
    private LinearLayout netErrorLayout;
    private TextView emptyTextView;
    private ImageView emptyImage;
    private LinearLayout emptyLayout;
    private PullToRefreshListView refreshListView;
    private RelativeLayout waitLayout;
    private ProgressBar waitProgress;
    private TextView waitText;
    /**
     * Used only in the end-of-paging test; the request sends no page size of its own.
     */
    public final int pageSize = 20;

    /**
     * Packs the key and the order model into the arguments; onActivityCreated unpacks them into
     * argsPair, whose model supplies the order type and category.
     */
    public static OrderListFragment newInstance(String key, OrderOrGeneralModel data) {
        OrderListFragment orderListFragment = new OrderListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key_args_f", key);
        bundle.putSerializable("key_args_s", data);
        orderListFragment.setArguments(bundle);
        return orderListFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!loaded) {
            loaded = true;
            Bundle args = getArguments();
            if (args != null) {
                argsPair = new Pair<>(args.getString("key_args_f"),
                        (OrderOrGeneralModel) args.getSerializable("key_args_s"));
            }
            // Without arguments argsPair stays null and loadOrders returns at once, so the wait
            // view stays up.
            loadOrders(FIRST_PAGE, false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_order_or_general, container, false);
            initViews(rootView);
        }

        if (rootView.getParent() != null) {
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    private void initViews(View rootView) {
        this.emptyImage = rootView.findViewById(R.id.img_empty);
        this.retryText = rootView.findViewById(R.id.tv_neterror);
        // Retry hides the empty and error views, shows the spinner again and asks for currentPage,
        // which is still 1 if no page has loaded.
        this.retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyLayout.setVisibility(View.GONE);
                netErrorLayout.setVisibility(View.GONE);
                waitProgress.setVisibility(View.VISIBLE);
                waitText.setText(R.string.loading_wait);
                loadOrders(currentPage, false);
            }
        });
        this.netErrorLayout = rootView.findViewById(R.id.net_error);
        this.emptyTextView = rootView.findViewById(R.id.tv_empty);
        this.emptyLayout = rootView.findViewById(R.id.empty_view);
        this.refreshListView = rootView.findViewById(R.id.refresh_lv);
        this.refreshListView.setLoadMoreEnabled(true);
        this.refreshListView.setRefreshEnabled(true);
        this.refreshListView.setRefreshListener(this);
        this.refreshListView.setRefreshingTime(this);
        this.waitLayout = rootView.findViewById(R.id.wait_layout);
        this.waitProgress = rootView.findViewById(R.id.wait_progress_bar);
        this.waitText = rootView.findViewById(R.id.wait_textview);
        this.waitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                waitProgress.setVisibility(View.VISIBLE);
                waitText.setText(R.string.loading_wait);
                loadOrders(currentPage, false);
            }
        });

        // Only the wait view shows until the first response decides what to display.
        this.refreshListView.setVisibility(View.GONE);
        this.waitLayout.setVisibility(View.VISIBLE);
        this.emptyLayout.setVisibility(View.GONE);
        this.netErrorLayout.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        // Set before the request so the callback builds a new adapter instead of appending; the
        // footer and load-more are reset because the list starts over.
        refreshing = true;
        loadOrders(FIRST_PAGE, false);
        refreshListView.resetFooter();
        refreshListView.setLoadMoreEnabled(true);
    }

    @Override
    public void onLoadMore() {
        // currentPage already points at the next page, so the callback appends whatever this
        // request returns.
        loadingMore = true;
        loadOrders(currentPage, false);
    }

    @Override
    public String getRefreshTimeKey() {
        // Every instance returns the same key, whatever its order type.
        return "1";
    }

    /**
     * True if at least one order's mtime is later than the stored service time; a null or empty
     * list gives false.
     */
    public boolean hasNewOrders(List<OrderListModel.OrderModel> list) {
        if (list == null || list.size() <= 0) {
            return false;
        }

        for (int i = 0; i < list.size(); i++) {
            if (isNewerThanLastService(list.get(i).mtime)) {
                return true;
            }
        }
        return false;
    }
    /**
     * updateTime is parsed as a long, so text that is not a number makes parseLong throw
     * NumberFormatException. With no stored time the default 0 makes any positive time new; mtime
     * 1500 against a stored 1200 gives 300, so true, and equal times give false.
     */
    private boolean isNewerThanLastService(String updateTime) {
        if (TextUtils.isEmpty(updateTime)) {
            return false;
        }

        String wechatId = PrefsUtil.getString("wechat_id", "");
        long serviceTime = PrefsUtil.getLong(wechatId + "_order_file", SERVICE_TIME_KEY, 0L);
        if ((Long.parseLong(updateTime) - serviceTime) > 0) {
            return true;
        }
        return false;
    }

    private void loadOrders(int page, final boolean isBatchImportFinish) {
        if (argsPair == null) {
            return;
        }

        // isBatchImportFinish only reaches the log; it changes neither the request nor how the
        // reply is handled.
        final OrderListParams orderListParams = new OrderListParams("http://rebate-server.example/api.php/Order/getuserorder");
        orderListParams.setOrdertype(argsPair.second.getType());
        orderListParams.setPage(page);
        orderListParams.setAccount(PrefsUtil.getString("wechat_id", ""));
        orderListParams.setPlatform("android");
        orderListParams.moneytype = argsPair.second.getCat();
        LogUtils.log("order moneytype " + orderListParams.moneytype
                + " isBatchImportFinish " + isBatchImportFinish);
        x.http().post(orderListParams, new SimpleCallback<OrderLResponseParams>() {
            @Override
            public void onSuccess(OrderLResponseParams o) {
                showOrders(o);
            }

            public void showOrders(OrderLResponseParams o) {
                LogUtils.log("order result " + GsonHolder.getGson().toJson(o));
                if (o != null) {
                    if (o.isState()) {
                        final OrderListModel data = o.getData();
                        int total = data.getTotal();
                        final List<OrderListModel.OrderModel> orderlist = data.getOrderlist();

                        // 当前页无新数据，且列表为空
                        if (orderlist.size() <= 0 && orderAdapter == null) {
                            // With no adapter and no rows, the empty view replaces the wait view
                            // and the handler returns before the paging test.
                            waitLayout.setVisibility(View.GONE);
                            waitProgress.setVisibility(View.GONE);
                            waitText.setText("暂无数据...");
                            emptyLayout.setVisibility(View.VISIBLE);
                            emptyTextView.setText(activity.getString(R.string.order_empty_view));
                            emptyImage.setVisibility(View.GONE);

                            netErrorLayout.setVisibility(View.GONE);
                            return;
                        }

                        // A first page or any refresh replaces the adapter and all rows with this
                        // page; currentPage becomes 2 so the next load-more asks for page 2.
                        if (orderAdapter == null || refreshing) {
                            orderAdapter = new OrderAdapter(getActivity(), orderlist, argsPair.second.getCat(),
                                    argsPair.second.getType());
                            refreshListView.setAdapter(orderAdapter);

                            waitLayout.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.GONE);
                            netErrorLayout.setVisibility(View.GONE);
                            refreshListView.setVisibility(View.VISIBLE);

                            currentPage = FIRST_PAGE + 1;
                        } else if (loadingMore) {
                            if (orderlist != null) {
                                orderAdapter.addList(orderlist);
                                orderAdapter.notifyDataSetChanged();
                                refreshListView.onLoadMoreComplete();
                                loadingMore = false;
                                currentPage += 1;
                            }
                        }

                        // Paging ends once currentPage passes total / pageSize + 1 (integer
                        // division). For total 45, 45/20 + 1 = 3, and loading pages 1 to 3 brings
                        // currentPage to 4, so load-more is switched off. The no-more-data footer
                        // needs a non-refresh and more than 9 rows; refreshing is still set here,
                        // so a refresh that reaches the end turns off load-more without the
                        // footer.
                        if (currentPage > (total / pageSize + 1)) {
                            if (currentPage > FIRST_PAGE && !refreshing) {
                                if (orderAdapter.getCount() > 9) {
                                    refreshListView.showNoMoreData();
                                }
                            }
                            refreshListView.setLoadMoreEnabled(false);
                        }
                        if (refreshing) {
                            refreshListView.onRefreshComplete();
                            refreshing = false;
                        }
                    } else {
                        // On the first page or a refresh a false state shows the empty view; on
                        // later pages paging stops. A refresh ends either way.
                        if (currentPage == FIRST_PAGE || refreshing) {
                            waitLayout.setVisibility(View.VISIBLE);
                            waitProgress.setVisibility(View.GONE);
                            netErrorLayout.setVisibility(View.GONE);
                            waitText.setText("暂无数据...");
                            emptyLayout.setVisibility(View.VISIBLE);
                            emptyTextView.setText(activity.getString(R.string.order_empty_view));
                            emptyImage.setVisibility(View.GONE);
                        } else {
                            loadingMore = false;
                            refreshListView.showNoMoreData();
                            refreshListView.setLoadMoreEnabled(false);
                        }
                        if (refreshing) {
                            refreshListView.onRefreshComplete();
                            refreshing = false;
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e, boolean isOnCallback) {
                LogUtils.log("order onError " + e);
                // With no list yet, the error view replaces everything, and the wait text says
                // whether NetTools finds no network or the request just failed. Once a list
                // exists, only a pending load-more is marked failed and the rows stay.
                if (orderAdapter == null) {
                    refreshListView.setVisibility(View.GONE);

                    if (NetTools.NET_TYPE.TYPE_NONE == NetTools.getNetType(getActivity())) {
                        waitProgress.setVisibility(View.GONE);
                        waitText.setText("网络异常，请检查网络后点击重试...");
                        netErrorLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    } else {
                        waitProgress.setVisibility(View.GONE);
                        waitText.setText(R.string.ptrl_refresh_fail);
                        netErrorLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    }

                } else if (loadingMore) {
                    refreshListView.onLoadMoreFailed(activity);
                    loadingMore = false;
                }
                // Any refresh ends here so the pull header closes after a failure too.
                if (refreshing) {
                    refreshListView.onRefreshComplete();
                    refreshing = false;
                }
            }
        });
    }

    /**
     * Reload called from outside: clears isshow_order, then refreshes from page 1. refreshListView
     * is checked because this may run before the view exists; loadOrders still needs argsPair from
     * onActivityCreated.
     */
    public void refreshOrders(boolean isBatchImportFinish) {
        PrefsUtil.put("isshow_order", false);
        refreshing = true;
        loadOrders(FIRST_PAGE, isBatchImportFinish);
        if (refreshListView != null) {
            refreshListView.resetFooter();
            refreshListView.setLoadMoreEnabled(true);
        }
    }

    @Override
    public void onDestroy() {
        // If the adapter recorded a new order, isshow_order is left true in preferences so the
        // flag outlives this fragment; refreshOrders sets it back to false.
        if (orderAdapter != null)
            if (orderAdapter.hasNewOrder) {
                PrefsUtil.put("isshow_order", true);
            }
        LogUtils.logWithTag("whOnde", "onDestroy:" + PrefsUtil.getBoolean("isshow_order", false));
        super.onDestroy();
    }
}
