/*
 * Shows one category's coupons as a paged, pull-to-refresh list, optionally with a horizontal bar
 * of filter labels above it. newInstance stores the tab name, the CouponListModel, card mode and
 * search mode in the arguments. onActivityCreated reads them once, requests page 1 and, outside
 * search mode, the labels. Every coupon request shares couponCallback, which builds or updates the
 * adapter from the fields page, refreshing and loadingMore and switches between the empty, list
 * and waiting views through setViewState. Choosing a label clears the adapter and page, then
 * refreshes with that label's value.
 */
package com.torvovex.helper.coupon;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.app.taoquanbang.R;
import com.common.cliplib.network.http.SimpleCallback;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.yn.rebate.channel.ChannelHelper;
import com.torvovex.helper.a.BaseCouponAdapter;
import com.torvovex.helper.a.CouponPairAdapter;
import com.torvovex.helper.a.LabelAdapter;
import com.torvovex.helper.a.SingleCouponAdapter;
import com.torvovex.helper.network.data.CouponListModel;
import com.torvovex.helper.network.data.CouponModel;
import com.torvovex.helper.network.data.CouponnLabelModel;
import com.torvovex.helper.network.http.CouponLabelResponse;
import com.torvovex.helper.network.http.CouponParams;
import com.torvovex.helper.network.http.CouponResponse;
import com.torvovex.helper.network.http.EncryptCommonParams;
import com.torvovex.helper.network.http.NewCouponParms;
import com.torvovex.helper.utils.LogUtils;
import com.torvovex.helper.utils.NetTools;
import com.torvovex.helper.view.HorizontalListView;
import com.torvovex.helper.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.x;

public class CouponListFragment extends Fragment
        implements PullToRefreshListView.RefreshListener, PullToRefreshListView.RefreshTimeProvider {

    /**
     * Number of the first page the server is asked for; the field page returns to it whenever the
     * list is rebuilt.
     */
    private static final int firstPage = 1;

    /**
     * Bundle key for the tab name, which becomes categoryPair.first in onActivityCreated.
     */
    public static final String keyArgsFirst = "key_args_f";

    public static final String keyArgsSecond = "key_args_s";

    public static final String isElevenKey = "is_eleven";

    public static final String isCardKey = "is_card";

    public static final String searchCatKey = "search_cat";

    public static final String isSearchKey = "issearch";

    /**
     * When true, coupons are shown two per row through CouponPairAdapter; when false, one per row
     * through SingleCouponAdapter.
     */
    public boolean isCardMode = true;

    /**
     * Page size assumed when deciding from the server's total whether another page exists.
     */
    public final int pageSize = 20;

    private View rootView;

    /**
     * Guards onActivityCreated so that arguments are read and the first requests are sent only
     * once per instance, even if the view is built again.
     */
    private boolean loaded = false;

    /**
     * Set while a pull-to-refresh or label change is pending; the callback then replaces the
     * adapter instead of adding to it, and clears the flag.
     */
    private boolean refreshing = false;

    /**
     * Set while a load-more request is pending; only then does a success hand new rows to the
     * existing adapter.
     */
    private boolean loadingMore = false;

    /**
     * Number of the next page to request: 2 after the first page succeeds, then raised by one
     * after each successful load-more.
     */
    private int page = firstPage;

    private TextView netErrorText;

    private HorizontalListView tagListView;

    private LinearLayout netErrorView;

    private LinearLayout emptyView;

    private ImageView toTopView;

    /**
     * Null until the first non-empty page arrives; onError and the label click use null to mean
     * that no list is on screen yet.
     */
    private BaseCouponAdapter adapter;

    /**
     * Label filter sent as the label query value for request types 0 and 1; it starts from the
     * model's label and is replaced by the data of the clicked label.
     */
    public String labelValue = "";

    private PullToRefreshListView couponListView;

    private Activity activity;

    /**
     * Tab name paired with its CouponListModel; loadCoupons and loadLabels read it, so it must be
     * set from arguments before either runs.
     */
    private Pair<String, CouponListModel> categoryPair;

    /**
     * In search mode no label request is sent, neither at start nor on the error retry.
     */
    public boolean searchMode = false;

    private RelativeLayout waitLayout;

    private ProgressBar waitProgressBar;

    private TextView waitText;

    private LabelAdapter tagAdapter;

    /**
     * Title of the chosen label, used only in the analytics event.
     */
    private String currentLabel;

    /**
     * Label bar entries: an "All" entry with empty data first, then the server's labels.
     */
    private List<CouponnLabelModel> labels = new ArrayList<>();

    /**
     * Builds the fragment without a search flag, so searchMode reads back as false, the Bundle
     * default for a missing boolean.
     */
    public static CouponListFragment newInstance(String tabName, CouponListModel tabType, boolean isCardCoupon) {
        CouponListFragment fragment = new CouponListFragment();
        Bundle args = new Bundle();
        args.putString(keyArgsFirst, tabName);
        args.putSerializable(keyArgsSecond, tabType);
        args.putBoolean(isCardKey, isCardCoupon);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the other factory, but also stores whether the fragment runs in search mode.
     */
    public static CouponListFragment newInstance(String tabName, CouponListModel tabType, boolean isCardCoupon, boolean isSearchMode) {
        CouponListFragment fragment = new CouponListFragment();
        Bundle args = new Bundle();
        args.putString(keyArgsFirst, tabName);
        args.putSerializable(keyArgsSecond, tabType);
        args.putBoolean(isCardKey, isCardCoupon);
        args.putBoolean(isSearchKey, isSearchMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for analytics calls, adapter construction and string lookups in the callbacks.
        this.activity = activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view widgets already exist here, since onCreateView runs before this method, which
        // loadLabels needs to hide the label bar.
        if (!loaded) {
            loaded = true;
            Bundle arg = getArguments();
            if (arg != null) {
                categoryPair = new Pair<>(arg.getString(keyArgsFirst), (CouponListModel) arg.getSerializable(keyArgsSecond));
                isCardMode = arg.getBoolean(isCardKey);
                searchMode = arg.getBoolean(isSearchKey);
                // The model's own label is the initial filter until the user picks one from the
                // bar.
                labelValue = categoryPair.second.label;
            }
            loadCoupons(firstPage);
            if (!searchMode) {
                loadLabels();
            }
        }
    }


    /**
     * Only type 1 categories have labels; for other types the bar is hidden and nothing is
     * requested.
     */
    public void loadLabels() {
        if (categoryPair.second.getType() == 1) {
            EncryptCommonParams params = new EncryptCommonParams("http://api.example/api.php");
            params.setChannel(ChannelHelper.getChannel());
            params.setAction("getCouponLabel");
            x.http().post(params, labelCallback);
        } else {
            tagListView.setVisibility(View.GONE);
        }

    }

    /**
     * 优惠券标签请求回调
     */
    private Callback.CommonCallback<CouponLabelResponse> labelCallback = new SimpleCallback<CouponLabelResponse>() {
        // Label request success path; the result is checked and merged into labels before the bar
        // is shown.
        @Override
        public void onSuccess(CouponLabelResponse result) {
            handleLabelResponse(result);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // A failed label request leaves the coupon list usable and just hides the bar.
            tagListView.setVisibility(View.GONE);
            super.onError(ex, isOnCallback);
        }

        private void handleLabelResponse(CouponLabelResponse response) {
            if (response.isSuccess()) {
                if (response.isSuccess()) {
                    // The synthetic "All" entry starts checked and carries empty data, so choosing
                    // it sends an empty label filter.
                    CouponnLabelModel allNode = new CouponnLabelModel();
                    allNode.ischeck = true;
                    allNode.title = "全部";
                    allNode.data = "";
                    labels.add(allNode);
                    MobclickAgent.onEvent(activity,"screen_click",categoryPair.first+"-"+allNode.title);
                    // With no server labels the bar stays hidden, although the "All" entry has
                    // already been added to labels.
                    if (response.data.size() > 0) {
                        tagListView.setVisibility(View.VISIBLE);
                        labels.addAll(response.data);
                        tagAdapter.setLabels(labels);
                        tagAdapter.notifyDataSetChanged();
                    } else {
                        tagListView.setVisibility(View.GONE);
                    }
                }
            } else {
                tagListView.setVisibility(View.GONE);
            }
        }
    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached and reused, so initViews and its listeners run only once per
        // instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_sub_couponlist, container, false);
            initViews(rootView);
        }

        // A cached view may still sit in its previous container; a View can have only one parent,
        // so it is detached before being returned.
        if (rootView.getParent() != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initViews(View v) {
        emptyView = v.findViewById(R.id.empty_view);
        toTopView = v.findViewById(R.id.to_top_iv);
        netErrorView = v.findViewById(R.id.net_error);
        netErrorText = v.findViewById(R.id.tv_neterror);
        couponListView = v.findViewById(R.id.coupon_list_refresh_lv);
        couponListView.setLoadMoreEnabled(true);
        couponListView.setRefreshEnabled(true);
        couponListView.setRefreshListener(this);
        couponListView.setRefreshingTime(this);

        tagListView = v.findViewById(R.id.grid_view_tag);

        waitLayout = v.findViewById(R.id.wait_layout);
        waitProgressBar = v.findViewById(R.id.wait_progress_bar);
        waitText = v.findViewById(R.id.wait_textview);
        waitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                waitProgressBar.setVisibility(View.VISIBLE);
                waitText.setText(R.string.loading_wait);
                loadCoupons(page);
            }
        });
        // Starts on the waiting layout until the first coupon response decides between list and
        // empty view.
        setViewState(3);

        tagAdapter = new LabelAdapter(activity, null);
        tagListView.setAdapter(tagAdapter);
        tagListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing the adapter and resetting page to 1 makes the next successful response
                // build a fresh list for the new label.
                adapter = null;
                page = firstPage;
                setViewState(3);
                waitProgressBar.setVisibility(View.VISIBLE);
                waitText.setText(getContext().getString(R.string.loading_wait));
                currentLabel = labels.get(position).title;
                MobclickAgent.onEvent(activity,"screen_click",categoryPair.first+"-"+currentLabel);
                // Only the clicked label stays checked; the adapter redraws the bar from these
                // flags.
                for (int i = 0; i < labels.size(); i++) {
                    labels.get(i).ischeck = false;
                }
                labels.get(position).ischeck = true;
                tagAdapter.notifyDataSetChanged();
                labelValue = labels.get(position).data;
                // onRefresh sets refreshing, so even a response that comes after the reset
                // replaces rather than extends the list.
                onRefresh();

            }
        });
        initListeners();
    }

    private void initListeners() {

        netErrorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                netErrorView.setVisibility(View.GONE);
                waitProgressBar.setVisibility(View.VISIBLE);
                waitText.setText(R.string.loading_wait);
                // Labels are requested again only when none were loaded before, which avoids a
                // second "All" entry.
                if (!searchMode && labels.isEmpty()) loadLabels();
                loadCoupons(page);
            }
        });

        couponListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Rows count differently in the two modes: in card mode each row holds two
                // coupons, so the to-top button shows after 6 rows instead of 10.
                int offset = isCardMode ? 6 : 10;
                toTopView.setVisibility(firstVisibleItem > offset ? View.VISIBLE : View.GONE);
            }
        });


        waitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                waitProgressBar.setVisibility(View.VISIBLE);
                waitText.setText(R.string.loading_wait);

                loadCoupons(page);
            }
        });

        toTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                couponListView.setSelection(0);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Requests page 1 with the refreshing flag set, so the callback rebuilds the adapter and
        // resets page to 2.
        refreshing = true;
        loadCoupons(firstPage);
        // Load-more may have been disabled when the last page was reached; a refresh starts paging
        // over.
        couponListView.resetFooter();
        couponListView.setLoadMoreEnabled(true);
    }

    @Override
    public void onLoadMore() {
        loadingMore = true;
        // page already holds the next unloaded page number, for example 3 after pages 1 and 2 are
        // shown.
        loadCoupons(page);
    }

    @Override
    public String getRefreshTimeKey() {
        // Every instance returns the same key to the list view's refresh-time lookup.
        return "1";
    }

    /**
     * The parameter page shadows the field. The category type picks the request, and all of them
     * answer into couponCallback. Types 0 and 1 send the same category request with the label
     * filter. Types 2 and 3 search using the tab name as keyword. Any other type sends nothing, so
     * the waiting view stays.
     */
    private void loadCoupons(int page) {
        if (categoryPair.second.getType() == 0) {
            CouponParams params = new CouponParams("http://open.example/api.php/index/Index/indexNew?cat=" + categoryPair.second.getAct() + "&label=" + labelValue);
            params.setChannel(ChannelHelper.getChannel());
            // A dstate of 1 is left out of the request; any other value is sent.
            if (categoryPair.second.getDstate() != 1) {
                params.setDstate(categoryPair.second.getDstate());
            }
            params.setPage(page);
            LogUtils.log("type0  " + params.toString());
            x.http().get(params, couponCallback);
        } else if (categoryPair.second.getType() == 1) {
            CouponParams params = new CouponParams("http://open.example/api.php/index/Index/indexNew?cat=" + categoryPair.second.getAct() + "&label=" + labelValue);
            params.setChannel(ChannelHelper.getChannel());
            if (categoryPair.second.getDstate() != 1) {
                params.setDstate(categoryPair.second.getDstate());
            }
            params.setPage(page);
            LogUtils.log("type1  " + params.toString());
            x.http().get(params, couponCallback);
        } else if (categoryPair.second.getType() == 2) {
            // The cat query value is added only when the model's cat is non-zero.
            String url = "http://open.example/api.php/index/index/search";
            if (categoryPair.second.getCat() != 0) {
                url = "http://open.example/api.php/index/index/search?cat=" + categoryPair.second.getCat();
            }

            CouponParams params = new CouponParams(url);
            params.setKeyword(categoryPair.first);
            if (categoryPair.second.getDstate() != 1) {
                params.setDstate(categoryPair.second.getDstate());
            }
            params.setChannel(ChannelHelper.getChannel());
            params.setPage(page);
            LogUtils.log("type2  " + params.toString());
            x.http().get(params, couponCallback);
        } else if (categoryPair.second.getType() == 3) {
            String url = "http://open.example/api.php/index/index/search";
            if (categoryPair.second.getCat() != 0) {
                url = "http://open.example/api.php/index/index/search?cat=" + categoryPair.second.getCat();
            }

            // Type 3 uses NewCouponParms, adds act only when it is non-empty and never sends
            // dstate.
            NewCouponParms params = new NewCouponParms(url);

            if (!TextUtils.isEmpty(categoryPair.second.getAct())) {
                params.setAct(categoryPair.second.getAct());
            }
            params.setChannel(ChannelHelper.getChannel());
            params.setKeyword(categoryPair.first);
            params.setPage(page);
            LogUtils.log("type3  " + params.toString() + "" + " mPair.second.getCat() " + categoryPair.second.getCat());
            x.http().get(params, couponCallback);
        }
    }

    /**
     * 优惠券请求回调
     */
    private Callback.CommonCallback<CouponResponse> couponCallback = new SimpleCallback<CouponResponse>() {
        @Override
        public void onSuccess(CouponResponse result) {
            handleCouponResponse(result);
        }

        @SuppressWarnings("unchecked")
        private void handleCouponResponse(CouponResponse response) {
            if (response != null) {
                netErrorView.setVisibility(View.GONE);
                tagAdapter.setLabels(labels);
                tagAdapter.notifyDataSetChanged();
                Gson gson = new Gson();
                String re = gson.toJson(response);
                LogUtils.log("mPair " + categoryPair.first + " re:  " + re);
                if (response.isState()) {

                    // total is the server's item count across all pages, used only for the
                    // last-page test.
                    int total = response.getTotal();
                    List<CouponModel> couponList = response.getData();
                    // An empty first result with no list shown yet gives the empty view and ends a
                    // pending refresh.
                    if (couponList.size() <= 0 && adapter == null) {
                        setViewState(1);
                        if (refreshing) {
                            couponListView.onRefreshComplete();
                            refreshing = false;
                        }
                    } else {
                        LogUtils.log("mPair totalPage：" + total);
                        // A new adapter is built from this page when none exists or when a refresh
                        // is pending.
                        if (adapter == null || refreshing) {
                            if (!isCardMode) {
                                adapter = new SingleCouponAdapter(getActivity(), couponList);
                            } else {
                                // The recommend tab, matched by its localized name, passes 11 to
                                // CouponPairAdapter; other tabs pass -10.
                                if (categoryPair.first.equals(activity.getString(R.string.recommend))) {
                                    adapter = new CouponPairAdapter(getActivity(), toPairs(couponList), 11, false, false);
                                } else {
                                    adapter = new CouponPairAdapter(getActivity(), toPairs(couponList), -10, false, false);
                                }

                            }
                            couponListView.setAdapter(adapter);
                            setViewState(2);
                            // The first page has just been shown, so page 2 is next.
                            page = 2;
                        } else if (loadingMore && couponList != null) {
                            if (!isCardMode) {
                                adapter.setData(couponList);
                            } else {
                                adapter.setData(toPairs(couponList));
                            }
                            adapter.notifyDataSetChanged();
                            couponListView.onLoadMoreComplete();
                            loadingMore = false;
                            page++;
                        }

                        // Paging stops when page passes total / pageSize + 1. With total 45 that
                        // limit is 45 / 20 + 1 = 3: after page 3 loads, page becomes 4 and
                        // load-more is disabled.
                        if (page > (total / pageSize) + 1) {

                            // The "no more data" footer appears only when the list is longer than
                            // 2 rows with the paired adapter or 9 rows with the single adapter,
                            // and not during a refresh.
                            int maxSize = adapter instanceof CouponPairAdapter ? 2 : 9;

                            if (page > firstPage && !refreshing && adapter.getCount() > maxSize) {
                                couponListView.showNoMoreData();
                            }
                            couponListView.setLoadMoreEnabled(false);
                        }

                        // The refresh indicator is closed only after the list and paging state are
                        // updated.
                        if (refreshing) {
                            couponListView.onRefreshComplete();
                            refreshing = false;
                        }
                    }
                } else {
                    // Because page becomes 2 after the first success, page 1 here means no list is
                    // shown yet, so the empty view is used. Otherwise the existing list stays, and
                    // paging stops unless this answers a refresh, which ends.
                    if (page == firstPage) {
                        setViewState(1);
                    } else if (!refreshing) {
                        loadingMore = false;
                        couponListView.showNoMoreData();
                        couponListView.setLoadMoreEnabled(false);
                    }
                    if (refreshing) {
                        couponListView.onRefreshComplete();
                        refreshing = false;
                    }

                }
            }

        }


        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // With no list on screen, the waiting layout shows a retry message and the network
            // error view. The message depends on whether NetTools reports no connection at all;
            // tapping either view requests page again.
            if (adapter == null) {
                setViewState(3);
                if (NetTools.NET_TYPE.TYPE_NONE == NetTools.getNetType(getActivity())) {
                    waitProgressBar.setVisibility(View.GONE);
                    waitText.setText("网络异常，请检查网络后点击重试...");
                    netErrorView.setVisibility(View.VISIBLE);
                } else {
                    waitProgressBar.setVisibility(View.GONE);
                    waitText.setText(R.string.ptrl_refresh_fail);
                    netErrorView.setVisibility(View.VISIBLE);
                }
            } else if (loadingMore) {
                couponListView.onLoadMoreFailed(activity);
                loadingMore = false;
            }
            // A pending refresh is ended in every error case, so the pull indicator does not stay
            // open.
            if (refreshing) {
                couponListView.onRefreshComplete();
                refreshing = false;
            }
        }

    };

    /**
     * 1: empty view, 2: coupon list, 3: waiting layout
     */
    private void setViewState(int state) {
        // Each handled state makes exactly one of list, waiting layout and empty view visible; any
        // other value changes nothing.
        if (state == 1) {
            couponListView.setVisibility(View.GONE);
            waitLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        if (state == 2) {
            couponListView.setVisibility(View.VISIBLE);
            waitLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }

        if (state == 3) {
            couponListView.setVisibility(View.GONE);
            waitLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @SuppressWarnings("unchecked")
    private List<Pair<CouponModel, CouponModel>> toPairs(List<CouponModel> coupons) {
        // Groups coupons two per row for the card adapter. Five coupons c0 to c4 give (c0, c1),
        // (c2, c3), (c4, null); an empty list gives no rows.
        ArrayList<Pair<CouponModel, CouponModel>> list = new ArrayList<>();
        int count = coupons.size();
        for (int i = 0; i < count; i += 2) {
            CouponModel first = coupons.get(i);
            CouponModel second = null;
            if (i + 1 < count) {
                second = coupons.get(i + 1);
            }
            Pair p = new Pair(first, second);
            list.add(p);
        }
        return list;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The trade SDK is torn down together with this fragment.
        AlibcTradeSDK.destory();
    }

    /**
     * Returns null before onCreateView has run.
     */
    public PullToRefreshListView getListView() {
        return couponListView;
    }


}
