/*
 * Lets the user import shop order numbers into the rebate service and shows their order tabs and
 * totals. Numbers come typed into a dialog, from an all-numeric clipboard value, or scraped from
 * the user's own order pages after an SDK login. For the scrape, a hidden WebView loads the orders
 * page and hands its HTML back through a JavaScript bridge; Jsoup parses out the ids, further
 * pages are loaded until the previously imported id appears, and then all ids go out in one
 * request. After a commit, a time-based percentage counts through a 13 or 15 minute window, using
 * a start time kept in per-user preferences so it survives leaving the screen. The percentage
 * view's visibility serves as the in-progress flag that blocks new imports.
 */
package com.yn.rebate.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ali.auth.third.core.model.Session;
import com.ali.auth.third.ui.context.CallbackContext;
import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcMyOrdersPage;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.app.taoquanbang.R;
import com.common.cliplib.network.http.CommitAllOrderParams;
import com.common.cliplib.network.http.CommitAllOrderResponse;
import com.common.cliplib.network.http.RbCommonParams;
import com.common.cliplib.network.http.SimpleCallback;
import com.common.cliplib.service.ClipboardService;
import com.common.cliplib.util.ChannelUtil;
import com.common.cliplib.util.ClipboardUtil;
import com.common.cliplib.util.GsonHolder;
import com.google.gson.reflect.TypeToken;
import com.yn.rebate.database.RebateDatabase;
import com.yn.rebate.fragment.OrderListFragment;
import com.yn.rebate.model.OrderOrGeneralModel;
import com.yn.rebate.network.data.UserInfo;
import com.yn.rebate.network.http.CheckOrderParams;
import com.yn.rebate.network.http.CheckOrderResponse;
import com.yn.rebate.network.http.UserResponseParams;
import com.yn.rebate.view.ConfirmDialog;
import com.yn.rebate.view.ImportOrderDialog;
import com.yn.rebate.view.ImportOrderErrorDialog;
import com.yn.rebate.view.ImportingOrderDialog;
import com.torvovex.helper.TorvoVexApp;
import com.torvovex.helper.activity.BaseActivity;
import com.torvovex.helper.utils.FloatWindowUtils;
import com.torvovex.helper.utils.LogUtils;
import com.torvovex.helper.utils.NetTools;
import com.torvovex.helper.utils.PrefsUtil;
import com.torvovex.helper.utils.StatusBarUtils;
import com.torvovex.helper.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xutils.x;

public class OrderActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Preference key under which the JSON list of the last committed ids is kept; getSavedOrders
     * reads it back for checkOrders.
     */
    private static final String importOrdersKey = "order_import_orders";
    /**
     * Per-user preferences file name built in initUserFiles, e.g. a wechat_id of "abc" gives
     * "abc_order_file"; all import state below is stored in it.
     */
    private static String orderFileName;
    /**
     * Prefix for the key holding the first id of the last automatic commit; showSource stops
     * paging once that id shows up on a page.
     */
    private final String lastImportedOrderPrefix = "last_auto_import_time_";
    /**
     * Prefix for the key holding the account nickname last used for importing, compared in
     * authorizeTaobao to detect an account switch.
     */
    private final String taobaoNamePrefix = "taobao_name_";
    /**
     * Prefix for a one-shot flag set after the user logs out to switch accounts; onResume consumes
     * it and shows the follow-up popup.
     */
    private final String newAuthorDialogPrefix = "is_show_new_author_dialog_";
    public static final String orderNumKey = "order_num";
    public static final String orderPriceKey = "order_price";
    public static final String importTimeKey = "order_import_time";
    public static final String autoImportListKey = "open_auto_import_list";
    public static String wechatId;
    /**
     * Stores which window calcPercent should use, so the batch or single choice outlives the
     * activity between onPause and onResume.
     */
    public static final String importWayBatchKey = "import_way_is_batch";
    /**
     * Ids being imported; automatic scrapes append to it across pages, while manual and clipboard
     * imports replace it with a single id.
     */
    private List<String> orderIds = new ArrayList<>();
    private TextView importPercentView;
    private WebView webView;
    /**
     * Progress window for a single manual or clipboard import, measured from the stored import
     * time.
     */
    private static final long normalImportWindowMs = 13 * 60 * 1000;// 13 分钟
    /**
     * Progress window for an automatic batch import started by startImport.
     */
    private static final long batchImportWindowMs = 15 * 60 * 1000;// 15 分钟

    private TextView orderNumberView;
    private String orderNum;
    private TextView encourageGoldView;
    private String orderPrice;
    private PagerSlidingTabStrip tabStrip;
    private List<Pair<String, OrderOrGeneralModel>> tabEntries;
    private ViewPager viewPager;
    private List<Fragment> fragments;
    private ConfirmDialog confirmDialog;
    private ImportingOrderDialog autoImportDialog;
    private ImportOrderDialog orderInputDialog;

    /**
     * Main-thread handler; every delayed step, and every hop back from the JavaScript bridge
     * thread, runs through it.
     */
    private Handler handler = new Handler();
    /**
     * Runs once a minute while registered and calls updatePercent with isSecond false, the only
     * periodic path that may call checkOrders.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.log("ACTION_TIME_TICK  " + action);
            if (action.equals(Intent.ACTION_TIME_TICK)) {
                LogUtils.log("ACTION_TIME_TICK  showImportPercent");
                updatePercent(batchImport, false);
            }
        }
    };
    /**
     * True while the current wait belongs to an automatic import, which selects the 15 minute
     * window instead of 13.
     */
    private boolean batchImport = false;
    /**
     * Cleared in onDestroy so server callbacks that arrive late do not refresh fragments of a
     * destroyed screen.
     */
    private boolean active = false;

    /**
     * Reloads the orders page every 10 seconds until PageLoadClient reports a finished load,
     * covering loads that never complete.
     */
    Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if (!pageFinished) {
                openMyOrdersPage();
                handler.postDelayed(pollRunnable, 10 * 1000);
            }
        }
    };

    /**
     * The 8-second progress updater; held so stopPolling and a repeated startPolling can remove
     * the pending post.
     */
    private Runnable tickRunnable;

    /**
     * Set by PageLoadClient.onPageFinished and cleared by startImport; it is the stop condition of
     * pollRunnable.
     */
    private boolean pageFinished = false;
    /**
     * True from the start of commitOrders until its callback runs; showSource drops page reads
     * while it is set.
     */
    private boolean committing = false;
    /**
     * Counts consecutive page reads that found no new ids; showSource allows two such retries
     * before committing.
     */
    private int retryCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        // Must run before anything reads orderFileName, since every import preference is stored in
        // that file.
        initUserFiles();
        orderNum = getIntent().getStringExtra(orderNumKey);
        orderPrice = getIntent().getStringExtra(orderPriceKey);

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

        // Each entry pairs a tab title with the model handed to its OrderListFragment; list order
        // is tab order.
        tabEntries = new ArrayList<>();
        tabEntries.add(new Pair<>("待提现",
                new OrderOrGeneralModel("1", 0)));
        tabEntries.add(new Pair<>("可提现",
                new OrderOrGeneralModel("11", 0)));
        tabEntries.add(new Pair<>("已失效",
                new OrderOrGeneralModel("3", 0)));
        tabEntries.add(new Pair<>("无返利",
                new OrderOrGeneralModel("0", 0)));
        initViews();
        setupPager();
        setupTabs();
        // Set last, once views and fragments exist, so refreshFragments can act on them.
        active = true;
    }

    private void initViews() {
        orderNumberView = this.findViewById(R.id.order_number);
        encourageGoldView = this.findViewById(R.id.order_encourage_gold);
        tabStrip = findViewById(R.id.order_tabs);
        viewPager = findViewById(R.id.order_view_pager);

        orderNumberView.setText(TextUtils.isEmpty(orderNum) ? "--" : orderNum);
        encourageGoldView.setText(TextUtils.isEmpty(orderPrice) ? "--" : orderPrice);

        importPercentView = findViewById(R.id.order_import_percent_tv);

        webView = findViewById(R.id.auto_import_webview);
        // Remote debugging of the WebView is turned on only for debuggable builds on KitKat or
        // later, where the call exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        // The name "local_obj" must match the window.local_obj calls injected in loadNextPage and
        // PageLoadClient.onPageFinished.
        webView.addJavascriptInterface(new JsSourceBridge(), "local_obj");

        Button order_manual_btn = findViewById(R.id.order_manual_btn);
        Button order_auto_btn = findViewById(R.id.order_auto_btn);
        order_manual_btn.setOnClickListener(this);
        order_auto_btn.setOnClickListener(this);
    }

    private void initUserFiles() {
        wechatId = PrefsUtil.getString("wechat_id", "");
        orderFileName = wechatId + "_order_file";
    }

    @Override
    public void onClick(View v) {
        // While the percentage is visible an import is still settling, so both buttons only show a
        // toast.
        if (importPercentView.getVisibility() != View.VISIBLE) {
            if (v.getId() == R.id.order_manual_btn) {
                showOrderInput();
            } else if (v.getId() == R.id.order_auto_btn) {
                onAutoImportClick();
            }
        } else {
            Toast.makeText(getApplicationContext(), "订单正在导入，请稍后再试...", Toast.LENGTH_SHORT).show();
        }
    }

    private void setupPager() {
        // Fragments are built once per activity from tabEntries and reused if setupPager runs
        // again.
        if (fragments == null) {
            fragments = new ArrayList<>();
            for (Pair<String, OrderOrGeneralModel> tabEntry : tabEntries) {
                OrderListFragment fragment = OrderListFragment.newInstance(tabEntry.first, tabEntry.second);
                fragments.add(fragment);
            }
        }
        viewPager.setAdapter(new OrderPagerAdapter(getSupportFragmentManager()));
    }

    private void registerTimeTick() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(timeTickReceiver, filter);
    }

    /**
     * Starts the 8-second display updates and the minute tick; an earlier pending tick is removed
     * first so two loops never run together.
     */
    private void startPolling() {
        if (tickRunnable != null) {
            handler.removeCallbacks(tickRunnable);
        }
        tickRunnable = new Runnable() {
            @Override
            public void run() {
                updatePercent(batchImport, true);

                // 对齐到下一个 8 秒整点
                long now = SystemClock.uptimeMillis();
                // Example: at uptime 12345 ms, 12345 % 8000 is 4345, so the next run is at 12345 +
                // 3655 = 16000; at exactly 16000 it waits a full 8 s to 24000.
                long next = now + (8000 - now % 8000);
                handler.postAtTime(tickRunnable, next);
            }
        };
        // The first update runs at once, then each run schedules the next on the 8-second grid.
        tickRunnable.run();

        // The tick receiver is what drives checkOrders, since the 8-second runs pass isSecond true
        // and return before it.
        registerTimeTick();
    }

    private void stopPolling() {
        if (tickRunnable != null) {
            handler.removeCallbacks(tickRunnable);
            tickRunnable = null;
        }
        try {
            // unregisterReceiver throws when the receiver is not registered, as after a stop with
            // no start.
            unregisterReceiver(timeTickReceiver);
        } catch (Exception e) {
            // 未注册时忽略
        }
    }

    /**
     * Shows the percentage in the dialog if it is showing, otherwise in the banner; at 100 it
     * stops polling and refreshes, below 100 it may ask the server early.
     */
    private void updatePercent(boolean isBatch, boolean isSecond) {
        LogUtils.log("aaaaaa", "isSecond : " + isSecond);
        int percent = calcPercent(isBatch);
        importPercentView.setText(String.format(getString(R.string.order_import_percent), percent + "%"));

        // While the dialog is showing, the banner's visibility is left unchanged and the dialog
        // alone is closed at 100.
        if (autoImportDialog != null && autoImportDialog.isShowing()) {
            autoImportDialog.setProgress(percent);
            if (percent == 100) {
                autoImportDialog.dismiss();
            }
        } else if (percent == 100) {
            importPercentView.setVisibility(View.GONE);
        } else {
            importPercentView.setVisibility(View.VISIBLE);
        }
        if (percent == 100) {
            stopPolling();
            if (isBatch) {
                // The batch flag passes to each fragment's refreshOrders so it can tell a batch
                // import from a single one.
                refreshFragments(true);
            } else {
                refreshFragments(false);
            }
        } else {
            // The 8-second runs only redraw; server checks are left to the minute tick, onResume
            // and the dialog button.
            if (isSecond) {
                return;
            }
            // Example: with the 13 minute window the value first exceeds 60 after about 7.9
            // minutes (60/99 of 780000 ms); with 15 minutes after about 9.1 minutes.
            if (percent > 60) {
                checkOrders();
            }
        }
    }

    /**
     * Maps time since the stored import time onto 1 to 99 within the window and 100 after it; a
     * stored time of 0, as set by handleNoOrders, always gives 100.
     */
    private int calcPercent(boolean isBatch) {
        long importTime = PrefsUtil.getLong(orderFileName, importTimeKey, 0L);
        float inWindowOffset = System.currentTimeMillis() - importTime;
        long window;
        if (isBatch) {
            window = batchImportWindowMs;
        } else {
            window = normalImportWindowMs;
        }
        // Example: 390000 ms into the 780000 ms window gives 0.5 * 99 + 1 = 50.5, cast to 50; at 0
        // ms it gives 1, at or past the window 100.
        int percent = inWindowOffset < window ? (int) ((inWindowOffset / window) * 99 + 1) : 100;
        return percent;
    }

    public List<String> getOrderIds() {
        return orderIds;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing has gone with its fragment in super.onDestroy().
        if (orderInputDialog != null && orderInputDialog.isAdded()) {
            orderInputDialog.dismiss();
        }
        if (autoImportDialog != null && autoImportDialog.isAdded()) {
            autoImportDialog.dismiss();
        }
        stopPolling();
        handler.removeCallbacks(pollRunnable);
        active = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Persisted here and read back in onResume, so a recreated activity resumes the same
        // window.
        PrefsUtil.put(orderFileName, importWayBatchKey, batchImport);
    }

    @Override
    public void onBackPressed() {
        if (orderInputDialog != null) {
            orderInputDialog.dismiss();
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Progress is recomputed from stored time on each resume, so a wait started earlier
        // continues where the clock now puts it.
        batchImport = PrefsUtil.getBoolean(orderFileName, importWayBatchKey, false);
        if (100 != calcPercent(batchImport)) {
            updatePercent(batchImport, false);
        }
        // updatePercent above sets this visibility, so polling restarts only for an import still
        // under 100.
        if (importPercentView.getVisibility() == View.VISIBLE) {
            startPolling();
        }
        String wechatId = PrefsUtil.getString("wechat_id", "");
        LogUtils.log("onResume authordialog " + PrefsUtil.getBoolean(newAuthorDialogPrefix + wechatId, false));
        // The flag is cleared before the popup is shown, so it appears once per logout; the
        // clipboard check is skipped that time and runs from the popup's close button instead.
        if (PrefsUtil.getBoolean(newAuthorDialogPrefix + wechatId, false)) {
            PrefsUtil.put(newAuthorDialogPrefix + wechatId, false);
            showNewAuthorPopup();
        } else {
            checkClipboard();
        }
    }

    private void showNewAuthorPopup() {
        showPopupDelayed(4, true);
    }

    /**
     * Skipped during an import; otherwise after 500 ms an all-numeric clipboard text, as judged by
     * ClipboardService.isNumeric, is offered for import.
     */
    private void checkClipboard() {
        if (importPercentView.getVisibility() != View.VISIBLE) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String clipboardText = ClipboardUtil.getText(OrderActivity.this).toString();
                    if (!TextUtils.isEmpty(clipboardText)) {
                        if (ClipboardService.isNumeric(clipboardText)) {
                            showConfirmDialog(clipboardText);
                        }
                    }
                }
            }, 500);
        }
    }

    /**
     * Enrolled users log in directly without enrolling again; others first see popup type 3, whose
     * button logs in and adds them to the list.
     */
    private void onAutoImportClick() {
        String openedList = PrefsUtil.getString(autoImportListKey, "");
        String wechatId = PrefsUtil.getString("wechat_id", "");
        // The list holds the enrolled ids, each after a comma.
        if (!TextUtils.isEmpty(wechatId) && ("," + openedList + ",").contains("," + wechatId + ",")) {
            authorizeTaobao(false, false);
        } else {
            showPopupDelayed(3, false);
        }
    }

    /**
     * The submitted id replaces orderIds and is committed as a manual import; the dialog stays
     * open until the commit callback dismisses it.
     */
    private void showOrderInput() {
        orderInputDialog = ImportOrderDialog.newInstance();
        orderInputDialog.setOnOrderSubmitListener(new ImportOrderDialog.OrderInputListener() {
            @Override
            public void onOrderSubmitted(String order) {
                orderIds.clear();
                orderIds.add(order);
                commitOrders(true, false);
            }
        });
        orderInputDialog.show(getSupportFragmentManager(), "tag");
    }

    /**
     * A new dialog is made only when none is showing; once it becomes visible it starts polling,
     * and its button forces an update.
     */
    private void showRefreshDialog() {
        if (autoImportDialog == null || !autoImportDialog.isShowing()) {
            autoImportDialog = ImportingOrderDialog.newInstance();
            autoImportDialog.setListener(new ImportingOrderDialog.ProgressDialogListener() {
                @Override
                public void onButtonClick(boolean confirmed) {
                    updatePercent(batchImport, false);
                }

                @Override
                public void onVisibilityChanged(boolean show) {
                    if (show) {
                        startPolling();
                    }
                }
            });
            autoImportDialog.show(getSupportFragmentManager(), "tag");
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must choose; either way the clipboard is cleared
     * so the same text is not offered again on the next resume.
     */
    private void showConfirmDialog(final String orderNumber) {
        if (confirmDialog == null || !confirmDialog.isShowing()) {
            confirmDialog = new ConfirmDialog(this, R.style.dialog, "是否导入以下订单？" + orderNumber,
                    new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm(Dialog dialog, boolean confirmed) {
                            dialog.dismiss();
                            if (confirmed) {
                                orderIds.clear();
                                orderIds.add(orderNumber);
                                commitOrders(true, true);
                            }
                            ClipboardUtil.setText(OrderActivity.this, "");
                        }
                    });
            confirmDialog.setConfirmText("导入");
            confirmDialog.setCanceledOnTouchOutside(false);
            confirmDialog.setCancelable(false);
            confirmDialog.show();
        }
    }

    private void setupTabs() {
        tabStrip.setViewPager(viewPager);
    }

    /**
     * Ends an import that found or accepted nothing: the stored time goes to 0 so calcPercent
     * reports 100 from then on, then the popup explains the result.
     */
    private void handleNoOrders() {
        if (autoImportDialog != null) {
            autoImportDialog.dismiss();
        }
        importPercentView.setVisibility(View.GONE);
        PrefsUtil.put(orderFileName, importTimeKey, 0L);
        stopPolling();
        showNoNewOrderPopup();
    }

    /**
     * Posts orderIds to the server; manual covers typed and clipboard ids and takes the
     * single-result path, while false is the scraped batch whose errors may offer a retry.
     */
    private void commitOrders(final boolean manual, final boolean fromClipboard) {
        committing = true;
        // An empty scrape counts as finding no new orders; an empty manual call just returns.
        if (orderIds.size() == 0) {
            if (!manual) {
                handleNoOrders();
            }
            committing = false;
            return;
        }

        final CommitAllOrderParams params = new CommitAllOrderParams("https://api.rebate.example/api.php/Order/addall");
        params.setSslSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
        params.orderid = orderIds;
        params.setRegistration_id(PrefsUtil.getString("jpush_id", ""));
        params.setClientweixinnumber(PrefsUtil.getString("wechat_id", ""));
        ChannelUtil.addChannel(params);
        x.http().post(params, new SimpleCallback<CommitAllOrderResponse>() {
            @Override
            public void onSuccess(CommitAllOrderResponse result) {
                handleResponse(result);
            }

            public void handleResponse(CommitAllOrderResponse response) {
                LogUtils.log("OrderActivity commitOrder onsuccess " + GsonHolder.getGson().toJson(response));
                committing = false;
                if (orderInputDialog != null) {
                    orderInputDialog.dismiss();
                }
                if (response.isState() && response.data != null) {
                    LogUtils.log("aaaaaa commitOrder", "size :" + response.data.orderlist.size() + "; " + response.data.orderlist.toString());
                    // The committed ids are saved here so checkOrders can later ask about them,
                    // even after the activity is recreated.
                    PrefsUtil.put(orderFileName, importOrdersKey, GsonHolder.getGson().toJson(orderIds));
                    List<CommitAllOrderResponse.ResultData> resultList = response.data.orderlist;
                    // Code 200 starts the 13 minute single-order wait with a fresh start time;
                    // code 201 only shows the popup.
                    if (manual && resultList.size() == 1) {
                        if (resultList.get(0).code == 200) {
                            batchImport = false;
                            PrefsUtil.put("isshow_order", false);
                            PrefsUtil.put(orderFileName, "order_service_time", response.data.add_time);
                            PrefsUtil.put(orderFileName, importTimeKey, System.currentTimeMillis());
                            showRefreshDialog();
                        } else if (resultList.get(0).code == 201) {
                            //重复订单
                            showRepeatPopup();
                        }
                    } else {
                        // 只要有一个导入成功即可
                        boolean imported = false;
                        for (CommitAllOrderResponse.ResultData resultData : resultList) {
                            if (resultData.code == 200) {
                                imported = true;
                            }
                        }
                        // The first committed id becomes the stop marker for the next scrape,
                        // whether or not any id was accepted.
                        PrefsUtil.put(lastImportedOrderPrefix + PrefsUtil.getString("wechat_id", ""), orderIds.get(0));
                        // In the batch case the start time set by startImport is kept, so the 15
                        // minute window keeps running.
                        if (imported) {
                            PrefsUtil.put("isshow_order", false);
                            PrefsUtil.put(orderFileName, "order_service_time", response.data.add_time);
                        } else {
                            handleNoOrders();
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), response.getMsg(), Toast.LENGTH_SHORT).show();
                    // Scraped ids are dropped after a refused commit so a later read starts empty;
                    // a manual id is kept.
                    if (!manual) {
                        orderIds.clear();
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LogUtils.log("OrderActivity commitOrder onError e  " + throwable);
                committing = false;
                // With no network the ids are kept: a clipboard import only toasts, the input
                // dialog shows its error and stays open, and a scrape offers showRetryDialog to
                // resend the same ids.
                if (!NetTools.isNetworkAvailable(OrderActivity.this)) {
                    if (manual) {
                        if (fromClipboard) {
                            Toast.makeText(getApplicationContext(), "网络出错，请稍后再试", Toast.LENGTH_SHORT).show();
                        } else {
                            if (orderInputDialog != null) {
                                orderInputDialog.showNetworkError();
                            }
                        }
                    } else {
                        showRetryDialog();
                    }
                } else {
                    // Any other failure closes the input dialog and, for a scrape, drops the ids.
                    if (orderInputDialog != null) {
                        orderInputDialog.dismiss();
                    }
                    if (!manual) {
                        orderIds.clear();
                    }
                }
            }
        });
    }

    /**
     * Full-screen popup with a dimmed background, dismissed only by its button since outside
     * touches are off.
     */
    private void showRepeatPopup() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.importorder_repeat_window, null, false);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.percent_black));
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        contentView.findViewById(R.id.btn_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Confirming resends the still-held orderIds as a batch commit.
     */
    private void showRetryDialog() {
        ImportOrderErrorDialog errorDialog = ImportOrderErrorDialog.newInstance();
        errorDialog.setListener(new ImportOrderErrorDialog.ConfirmListener() {
            @Override
            public void onButtonClick(boolean confirmed) {
                if (confirmed) {
                    commitOrders(false, false);
                }
            }
        });
        errorDialog.show(getSupportFragmentManager(), "tag");
    }

    /**
     * Asks the server about the saved ids; when every returned order has a non-empty moneytype
     * other than "-1", the wait ends early exactly as at 100.
     */
    private void checkOrders() {
        List<String> ids = getSavedOrders();
        // With no saved ids there is nothing to check; the time window alone then ends the wait.
        if (ids == null || ids.size() == 0) {
            return;
        }
        final CheckOrderParams params = new CheckOrderParams("https://api.rebate.example/api.php/Order/checkorder");
        params.setSslSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
        params.orderid = ids;
        ChannelUtil.addChannel(params);
        x.http().post(params, new SimpleCallback<CheckOrderResponse>() {
            @Override
            public void onSuccess(CheckOrderResponse result) {
                handleResponse(result);
            }

            public void handleResponse(CheckOrderResponse response) {
                if (response.isState() && response.data != null) {
                    LogUtils.log("aaaaaa checkOrder", "size : " + response.data.size() + "; " + response.data.toString());
                    boolean isAllHasPaidin = true;
                    for (CheckOrderResponse.NewOrderModel order : response.data) {
                        // 只要有一个没入账就是false
                        if (TextUtils.isEmpty(order.moneytype) || "-1".equals(order.moneytype)) {
                            isAllHasPaidin = false;
                            break;
                        }
                    }
                    if (isAllHasPaidin) {
                        PrefsUtil.put(orderFileName, importTimeKey, 0L);
                        importPercentView.setVisibility(View.GONE);
                        if (autoImportDialog != null && autoImportDialog.isShowing()) {
                            autoImportDialog.dismiss();
                        }
                        stopPolling();
                        refreshFragments(false);
                    }
                }
            }

            // Errors are ignored; the next minute tick or resume tries again.
            @Override
            public void onError(Throwable throwable, boolean b) {
            }
        });
    }

    /**
     * Reloads each tab and then the user totals in the header, only while the activity is alive.
     */
    private void refreshFragments(boolean batchResponse) {
        if (active) {
            LogUtils.log("aaaaaa", "refreshFragment");
            if (fragments != null && fragments.size() > 0) {
                for (int i = 0; i < fragments.size(); i++) {
                    ((OrderListFragment) fragments.get(i)).refreshOrders(batchResponse);
                }
            }
            requestUserInfo(PrefsUtil.getString("wechat_id", ""));
        }
    }

    /**
     * Prefers the stored JSON list and falls back to the live orderIds when nothing is stored or
     * it parses to an empty or null list.
     */
    private List<String> getSavedOrders() {
        String s = PrefsUtil.getString(orderFileName, importOrdersKey, "");
        List<String> list = orderIds;
        if (!TextUtils.isEmpty(s)) {
            list = GsonHolder.getGson().fromJson(s, new TypeToken<List<String>>(){}.getType());
            if (list == null || list.size() <= 0) {
                list = orderIds;
            }
        }
        return list;
    }

    /**
     * Only types 0 to 4 inflate a layout: 0 to 3 are login failures and the not-enrolled prompt, 4
     * asks the user to confirm the stored nickname after switching accounts.
     */
    private View createPopupView(int type) {
        View contentView = null;
        LayoutInflater inflater = LayoutInflater.from(this);
        TextView textView;
        switch (type) {
            case 0:
                contentView = inflater.inflate(R.layout.pop_auto_import_disable, null, false);
                break;
            case 1:
                contentView = inflater.inflate(R.layout.pop_auto_import_failure, null, false);
                break;
            case 2:
                contentView = inflater.inflate(R.layout.pop_auto_import_nowifi_disable, null, false);
                textView = contentView.findViewById(R.id.tv_second);
                textView.setText(String.format(getResources().getString(R.string.auto_import_not_read_info), getResources().getString(R.string.app_name)));
                break;
            case 3:
                contentView = inflater.inflate(R.layout.pop_auto_import, null, false);
                textView = contentView.findViewById(R.id.tv_second);
                textView.setText(String.format(getResources().getString(R.string.auto_import_not_read_info), getResources().getString(R.string.app_name)));
                break;
            case 4:
                String wechatId = PrefsUtil.getString("wechat_id", "");
                contentView = inflater.inflate(R.layout.pop_auto_import_new_author_two, null, false);
                String taobaoname = PrefsUtil.getString(this.taobaoNamePrefix + wechatId, "");
                TextView title = contentView.findViewById(R.id.title);
                title.setText("若您已确认切换淘宝账号为：\n"+taobaoname+"，授权后即可导入订单");
                break;
        }
        return contentView;
    }

    /**
     * Type 4 is delayed by 500 ms when shown from onResume; every other type appears at once.
     */
    private void showPopupDelayed(final int type, final boolean saveTaobaoName) {
        LogUtils.log("showPop " + type);
        if (type == 4) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPopup(type, saveTaobaoName);
                }
            }, 500);
        } else {
            showPopup(type, saveTaobaoName);
        }
    }

    /**
     * Closing the popup returns to the clipboard check when saveTaobaoName is set; its main button
     * runs the login again and enrolls the user.
     */
    private void showPopup(final int type, final boolean saveTaobaoName) {
        View contentView = createPopupView(type);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.percent_black));

        popupWindow.showAtLocation(this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        contentView.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                if (saveTaobaoName) checkClipboard();
            }
        });
        contentView.findViewById(R.id.btn_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                authorizeTaobao(true, saveTaobaoName);
            }
        });
    }

    public void showNoNewOrderPopup() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_auto_import_no_neworder, null, false);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.percent_black));
        popupWindow.showAtLocation(this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        contentView.findViewById(R.id.btn_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Starts a batch import: clears pageFinished for pollRunnable, stamps the start time, shows
     * progress and loads the orders page, with a reload every 10 s until a load finishes.
     */
    private void startImport(boolean addToAutoList) {
        pageFinished = false;
        PrefsUtil.put(orderFileName, importTimeKey, System.currentTimeMillis());
        batchImport = true;
        showRefreshDialog();
        openMyOrdersPage();
        if (addToAutoList) {
            // Appends ",<wechat_id>" to the list, the format onAutoImportClick matches; it is not
            // checked for an existing entry.
            PrefsUtil.put(autoImportListKey, PrefsUtil.getString(autoImportListKey, "") + "," + PrefsUtil.getString("wechat_id", ""));
        }
        handler.postDelayed(pollRunnable, 10 * 1000);
    }

    /**
     * Logs in through the trade SDK, then starts the import unless the nickname differs from the
     * one stored for this user, in which case showNewAuthorFirstDialog asks first.
     */
    public void authorizeTaobao(final boolean addToAutoList, final boolean saveTaobaoName) {
        AlibcLogin.getInstance().showLogin(new AlibcLoginCallback() {
            @Override
            public void onSuccess(int loginResult) {
                Session session = AlibcLogin.getInstance().getSession();
                LogUtils.log("获取淘宝用户信息: " + session + " userid: " + session.userid + " nick " + session.nick);
                String wechatId = PrefsUtil.getString("wechat_id", "");
                String tbPrefKey = taobaoNamePrefix + wechatId;
                // With saveTaobaoName the new nickname is written before the comparison below, so
                // that path always reaches startImport.
                if (saveTaobaoName) PrefsUtil.put(tbPrefKey, session.nick);
                String oldtbName = PrefsUtil.getString(tbPrefKey, "");
                if (TextUtils.isEmpty(oldtbName)) {//判断原来有没存储
                    //如果没存就存下来
                    PrefsUtil.put(tbPrefKey, session.nick);
                    startImport(addToAutoList);
                } else if (!oldtbName.equals(session.nick)) {//如果存储了的昵称和,现在的昵称不一致
                    showNewAuthorFirstDialog(addToAutoList, session.nick);
                } else {
                    startImport(addToAutoList);
                }
            }

            @Override
            public void onFailure(int i, String s) {
                LogUtils.log("淘宝授权失败");
                // A failed login with network shows popup 0 for enrolled users and 1 during
                // enrollment; with no network it shows popup 2.
                if (NetTools.isNetworkAvailable(OrderActivity.this)) {
                    if (!addToAutoList)
                        showPopupDelayed(0, saveTaobaoName);
                    else
                        showPopupDelayed(1, saveTaobaoName);
                } else {
                    showPopupDelayed(2, saveTaobaoName);
                }
            }
        });
    }

    /**
     * 淘宝授权的昵称和原来的不一致
     *
     * @param addToAutoList
     */
    private void showNewAuthorFirstDialog(final boolean addToAutoList, final String nick) {
        // The stored and new nicknames fill the description; the user may accept the new account,
        // close, or log out to switch accounts.
        String oldtbName = PrefsUtil.getString(taobaoNamePrefix + PrefsUtil.getString("wechat_id", ""), "");
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_auto_import_new_author_first, null, false);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView descText = contentView.findViewById(R.id.desc);
        descText.setText(String.format(getResources().getString(R.string.new_author_dialog_desc), nick, oldtbName));
        TextView tv = contentView.findViewById(R.id.tv_first);
        tv.setText(String.format(getResources().getString(R.string.new_author_dialog_first_tv), getResources().getString(R.string.app_name)));
        TextView secondText = contentView.findViewById(R.id.tv_second);
        secondText.setText(String.format(getResources().getString(R.string.new_author_dialog_second_tv), nick));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.percent_black));

        popupWindow.showAtLocation(this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        //关闭
        contentView.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        //知道了
        contentView.findViewById(R.id.btn_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Accepting stores the new nickname first, so the next login with it goes straight
                // to startImport.
                PrefsUtil.put(taobaoNamePrefix + PrefsUtil.getString("wechat_id", ""), nick);
                startImport(addToAutoList);
            }
        });
        //取消
        //注销淘宝
        contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlibcLogin.getInstance().logout(new AlibcLoginCallback() {
                    @Override
                    public void onSuccess(int i) {
                        String wechatId = PrefsUtil.getString("wechat_id", "");
                        // This flag makes the next onResume show popup type 4 once the user has
                        // switched account and come back.
                        PrefsUtil.put(newAuthorDialogPrefix + wechatId, true);
                        LogUtils.log("showCutDialog cancel authordialog " + PrefsUtil.getBoolean(newAuthorDialogPrefix + wechatId, false));
                        if (FloatWindowUtils.isAppInstalled(OrderActivity.this, "com.taobao.taobao")) {
                            Toast.makeText(getApplicationContext(), "请切换淘宝账号后再导入订单", Toast.LENGTH_LONG).show();
                        }else{
                            Toast.makeText(getApplicationContext(), "请打开淘宝手动切换账号", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        Toast.makeText(getApplicationContext(), "请打开淘宝手动切换账号", Toast.LENGTH_LONG).show();
                    }
                });
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Clears orderIds so each page load starts a fresh scrape, then shows the orders page in the
     * hidden WebView with the clients below.
     */
    private void openMyOrdersPage() {
        LogUtils.log("getAutoOrder");
        orderIds.clear();
        AlibcTaokeParams taokeParams = new AlibcTaokeParams();
        AlibcMyOrdersPage alibcMyOrdersPage = new AlibcMyOrdersPage(0, true);
        AlibcShowParams showParams = new AlibcShowParams(OpenType.H5, false);
        AlibcTrade.show(this, webView, new PageLoadClient(), new OrderWebChromeClient(), alibcMyOrdersPage, showParams, taokeParams, null,
                new AlibcTradeCallback() {
                    @Override
                    public void onTradeSuccess(AlibcTradeResult tradeResult) {
                        LogUtils.log("aaaaa电商SDK success");
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        LogUtils.log("aaaaa电商SDK出错,错误码=" + code + " / 错误消息=" + msg);

                    }
                });
    }

    /**
     * After 800 ms clicks the element matched by TorvoVexApp.loadMoreRule using the page's $
     * function, then 1300 ms later reads the HTML again through the bridge.
     */
    public void loadNextPage() {
        LogUtils.log("aaaaa", "下一页");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:$(\"" + TorvoVexApp.loadMoreRule + "\").click();");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('html')[0].innerHTML);");
                    }
                }, 1300);
            }
        }, 800);
    }

    /**
     * Receives the page HTML from injected JavaScript; this runs on a WebView background thread,
     * which is why UI work is posted to the handler.
     */
    final class JsSourceBridge {
        @JavascriptInterface
        public void showSource(String html) {
            // Reads that arrive while a commit is in flight are dropped, so the same ids are not
            // sent twice.
            if (committing) {
                return;
            }
            List<String> orderlist = new ArrayList<>();
            Elements elementOrderList;
            LogUtils.log("aaaaa", "showSource: " + html.length());
            Document doc = Jsoup.parse(html);//JSoup以字符串的形式加载一个html链接，获取到Document对象。
            elementOrderList = doc.select("ul.order-list");//利用Document 获得dom中的 ul.order-list

            //订单号，并除去尾数
            Pattern pattern = Pattern.compile("[0-9]{15,24}");

            LogUtils.log("aaaaa", "elementOrderList: " + elementOrderList.size());
            // A page with no ul.order-list element is taken as having no orders and ends the
            // import.
            if (elementOrderList.size() == 0) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleNoOrders();
                    }
                });
                return;
            }
            if (elementOrderList.size() > 0) {
                for (Element elementOrderDetail : elementOrderList) {//遍历
                    Elements xmlOrder = elementOrderDetail.select(".storage");
                    // j runs from 1 to the element count, so xmlOrder.get(j - 1) visits each
                    // element once, in page order.
                    for (int j = 1; j < xmlOrder.size() + 1; j++) {
                        String s = xmlOrder.get(j - 1).className();
                        LogUtils.log("aaaaa", "className: " + s);
                        try {
                            Matcher matcher = pattern.matcher(s);
                            String orderNum = null;
                            // The last run of 15 to 24 digits in the class name is kept.
                            while (matcher.find()) {
                                orderNum = matcher.group(0);
                            }
                            if (!TextUtils.isEmpty(orderNum)) {
                                int index = 1;
                                // As many trailing characters are cut as j has decimal digits: one
                                // below 10, two from 10 up.
                                if (j < 10) {
                                    index = 1;
                                } else {
                                    index = 2;
                                }
                                orderNum = orderNum.substring(0, orderNum.length() - index);
                                // orderIds keeps ids across pages, while orderlist holds only
                                // those new on this page and drives the paging choice.
                                if (!orderIds.contains(orderNum)) {
                                    orderIds.add(orderNum);
                                    orderlist.add(orderNum);
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.log("aaaaa", Log.getStackTraceString(e));
                        }
                    }
                }
            }
            LogUtils.log("aaaaa", "final orderlist : orderlist size : " + orderIds.size() + "; " + orderIds.toString() + " elementOrderList.size() " + orderlist.size());
            //列表中不含上次导入的订单且数量达到每页数量时翻到下一页
            String s = PrefsUtil.getString(lastImportedOrderPrefix + PrefsUtil.getString("wechat_id", ""), "10");
            boolean notContains = !orderlist.contains(s);
            // Example: a full page of new ids without the stop marker loads the next page; a page
            // containing the marker, or with fewer ids, commits.
            if (notContains && orderlist.size() >= TorvoVexApp.pageSize) {
                retryCount = 0;
                loadNextPage();
            } else {
                // A page with no new ids is read again up to two times through loadNextPage before
                // whatever has been collected is committed.
                if (orderlist.size() == 0 && retryCount < 2) {
                    //重试机制
                    retryCount++;
                    loadNextPage();
                } else {
                    retryCount = 0;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            commitOrders(false, false);
                        }
                    });
                }
            }
        }
    }

    /**
     * Only onPageFinished adds behaviour; the other overrides log or delegate.
     */
    private class PageLoadClient extends WebViewClient {
        public PageLoadClient() {

        }

        @Override
        public void onPageStarted(WebView webView, final String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            LogUtils.log("aaaaa override Url : ", url);
            return super.shouldOverrideUrlLoading(webView, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Stops pollRunnable from reloading the page.
            pageFinished = true;
            LogUtils.log("aaaaa加载Url : ", url);
            //通过js代码读取页面源码
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('html')[0].innerHTML);");
                }
            }, 1000);
        }
    }

    /**
     * Every override defers to the default behaviour.
     */
    private class OrderWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView webView, int i) {
            super.onProgressChanged(webView, i);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }


        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }

    /**
     * Serves the fragments built in setupPager, titled from tabEntries in the same order.
     */
    private class OrderPagerAdapter extends FragmentPagerAdapter {
        public OrderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabEntries.get(position).first;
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
            // A NullPointerException from the base class during a page update is ignored so paging
            // carries on.
            try {
                super.finishUpdate(container);
            } catch (NullPointerException e) {
                // ignored
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands each activity result to the login SDK's CallbackContext, so screens opened by
        // showLogin can deliver their result.
        CallbackContext.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 请求用户信息并更新页面
     *
     * @param wechatId
     */
    private void requestUserInfo(String wechatId) {
        // Fetches the user record after a refresh and, when the state is true and data is present,
        // updates stored values and the header.
        RbCommonParams params = new RbCommonParams("https://api.rebate.example/api.php/User/getuser");
        params.setSslSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
        params.setAccount(wechatId);
        ChannelUtil.addChannel(params);
        x.http().post(params, new SimpleCallback<UserResponseParams>() {
            public void onSuccess(UserResponseParams result) {
                handleResponse(result);
            }

            public void onError(Throwable e, boolean isOnCallback) {

            }

            public void handleResponse(UserResponseParams response) {
                LogUtils.log("OrderActivity requestUserInfo result " + GsonHolder.getGson().toJson(response));
                Log.i("test", GsonHolder.getGson().toJson(response));
                if (response.isState()) {
                    UserInfo userInfo = response.getData();
                    if (userInfo != null) {
                        applyUserInfo(userInfo);
                    }
                }
            }
        });
    }

    /* 更新用户个人信息 */
    private void applyUserInfo(UserInfo userInfo) {
        saveUserInfo(userInfo);
        // The price is divided by 100 for display, e.g. a value of 1234 shows as 12.34.
        String gen = "" + userInfo.getGeneralprice() / 100F;
        String orderNum = "" + userInfo.getOrdernum();
        orderNumberView.setText(orderNum);
        encourageGoldView.setText(gen);
    }

    /**
     * Keeps what the other screens read of the user: the own and superior codes, the QR image,
     * the level, the superior and the withdraw limit.
     */
    public static void saveUserInfo(UserInfo userInfo) {
        LogUtils.log("wachatid" + PrefsUtil.getString("wechat_id", "") + " code: " + userInfo.getCode());
        LogUtils.log("codeImg " + userInfo.getCodeimg());
        RebateDatabase rebateDatabase = RebateDatabase.getInstance();
        rebateDatabase.saveGeneralActiveCode(PrefsUtil.getString("wechat_id", ""), userInfo.getCode());
        PrefsUtil.put("qrcode_img", userInfo.getCodeimg());
        PrefsUtil.put("firstCl", userInfo.getChannel());
        // The superior code is skipped when empty or when it is the literal text "null".
        if (!TextUtils.isEmpty(userInfo.getSuperiorcode()) && !userInfo.getSuperiorcode().equals("null")) {
            // 保存上级激活码
            rebateDatabase.saveActiveCode(PrefsUtil.getString("wechat_id", ""), userInfo.getSuperiorcode());
        }
        //用户等级
        PrefsUtil.put("user_level", userInfo.getUserlevel());
        //上级
        PrefsUtil.put("user_super", userInfo.getSuperior());
        //提现门槛
        PrefsUtil.put("withdraw_limit", userInfo.getTxmoney());
    }
}
