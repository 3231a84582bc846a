/*
 * Runs a coupon-finding home screen: a pull list whose two header views hold the switches for
 * automatic search (accessibility service or Xposed) and manual (copy) search, the float window
 * row and shortcut links, with coupon rows below that load from a server one page at a time. Mode
 * state lives in PrefsUtil flags such as access_open, xposed_open, xposed_first, copy_open and
 * is_main_auto_open. Toggle handlers write these flags and then call refreshSwitchState, which
 * derives is_main_auto_open and repaints the switches, header background, status bar and title
 * bar. onResume checks the real accessibility and float window state and clears stale flags before
 * that repaint. Turning auto mode on can open a chain of full-screen popups: an accessibility
 * guide first, then a setting window for the float and protect permissions. Coupon pages arrive
 * through boutiqueCallback, which pairs items two per row and uses pageIndex and loadingMore to
 * replace or extend the list.
 */
package com.torvovex.helper.coupon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.accessib.coupon.lib.utils.AccessibilityUtils;
import com.accessib.coupon.lib.utils.XiaoMiUtils;
import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.app.taoquanbang.R;
import com.common.cliplib.network.http.SimpleCallback;
import com.common.cliplib.util.AppInstallUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.url.coupon.lib01.MainAgent;
import com.url.coupon.lib01.common.InterfaceReceiver;
import com.url.coupon.lib01.common.interfaze.ConfigUtil;
import com.url.coupon.lib01.xposed.XposedEnable;
import com.yn.rebate.activity.RebateCourseActivity;
import com.yn.rebate.channel.ChannelHelper;
import com.yn.rebate.view.ConfirmDialog;
import com.torvovex.helper.a.CategoryAdapter;
import com.torvovex.helper.a.CouponPairAdapter;
import com.torvovex.helper.a.GridCouponAdapter;
import com.torvovex.helper.activity.FunctionSettingActivity;
import com.torvovex.helper.activity.LoadingActivity;
import com.torvovex.helper.activity.ManualGuideDialogActivity;
import com.torvovex.helper.activity.OpenPermissionActivity;
import com.torvovex.helper.fragment.BaseFragment;
import com.torvovex.helper.network.data.AllTypeBean;
import com.torvovex.helper.network.data.CouponModel;
import com.torvovex.helper.network.http.CouponResponse;
import com.torvovex.helper.network.http.CouponsCatParams;
import com.torvovex.helper.network.http.CouponsCatResponse;
import com.torvovex.helper.utils.AppUpdater;
import com.torvovex.helper.utils.ConfigUtils;
import com.torvovex.helper.utils.FloatWindowUtils;
import com.torvovex.helper.utils.GsonUtils;
import com.torvovex.helper.utils.LogUtils;
import com.torvovex.helper.utils.NetTools;
import com.torvovex.helper.utils.NotificationHelper;
import com.torvovex.helper.utils.PackageSearcher;
import com.torvovex.helper.utils.PrefsUtil;
import com.torvovex.helper.utils.RomUtils;
import com.torvovex.helper.utils.StatusBarUtils;
import com.torvovex.helper.utils.TipPopupUtil;
import com.torvovex.helper.utils.XposedUtil;
import com.torvovex.helper.view.GuideHelper;
import com.torvovex.helper.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * Handles clicks for its own header views and the pull list's refresh and load-more callbacks; the
 * list's scroll listener is installed separately by initScrollListener.
 */
public class FunctionFragment extends BaseFragment implements View.OnClickListener, PullToRefreshListView.RefreshListener {
    /**
     * Preference keys. Several of them are also read and written below as string literals with the
     * same text, so renaming a constant alone does not move those uses.
     */
    public static final String KEY_MAIN_AUTO_OPEN = "is_main_auto_open";
    public static final String KEY_FLOAT_OPEN_FAIL = "float_open_fail";
    public static final String KEY_CHOICENESS_CACHE = "choiceness_cache";
    public static final String KEY_AUTO_GUIDE_VERSION = "auto_guide_version";
    public static final String KEY_FLOAT_GUIDE_VERSION = "float_guide_version";
    /**
     * Inflated once and kept for the fragment's lifetime, so later onCreateView calls return the
     * same view tree with its listeners and adapters intact.
     */
    protected View rootView;

    // views for main header
    private SwitchCompat autoSwitch, floatSwitch, copySwitch;
    private TextView permissionText;
    private TextView protectTextView, accessTextView, floatTextView;
    private LinearLayout permissionLayout;

    private TextView floatOpenButton, protectOpenButton;
    private TextView firstOpenAccessButton;
    private PullToRefreshListView refreshListView;
    private ImageView toTopImage;
    //view for open status
    private View topDivider, bottomDivider;
    private TextView openManualText, openStatusText;

    private FrameLayout titleLine;

    private LinearLayout functionLayout;
    private LinearLayout statusItem, statusSubItem;
    //popwindow
    private PopupWindow firstPermissionWindow, permissionPopup;
    private PopupWindow settingPermissionWindow;
    //jump
    private TextView jump01Text, jump02Text, jump03Text;

    private GridCouponAdapter cacheHelper;
    private CategoryAdapter categoryAdapter;
    private CouponPairAdapter couponAdapter;
    /**
     * Next page number to request on load-more. It starts at 1, becomes 2 after a first page is
     * shown, and goes up by one after each appended page.
     */
    private int pageIndex = 1;
    private TextView categoryTag;
    /**
     * Items per server page as assumed by the end-of-list check in the callbacks; loadCoupons does
     * not send it with the request.
     */
    public final int PAGE_SIZE = 40;

    private final int FIRST_PAGE = 1;
    /**
     * True from onLoadMore until a response ends that load; it tells the callbacks to extend the
     * list rather than replace it, and to finish the list footer's loading state.
     */
    private boolean loadingMore = false;
    /**
     * Handler created with the fragment; the delayed dialog, title and permission steps are posted
     * here so they run on its looper after the given delay.
     */
    private android.os.Handler uiHandler = new android.os.Handler();

    /**
     * True only when both automatic and manual search are on, as worked out at the end of
     * refreshSwitchState.
     */
    private boolean searchEnabled = false; //开启找券功能
    /**
     * Makes showAutoGuide run once each time the status header scrolls into view; the scroll
     * listener clears it when the header leaves the screen.
     */
    private boolean popChecked = false;   //已检查过弹出框
    /**
     * Read from LoadingActivity.WELCOME_KEY in initViews; when false, neither pulsing tip is
     * started.
     */
    private boolean guideEnabled = true; //是否开启引导
    /**
     * Pulsing "new" tips over the auto and float rows. floatPopImage is set to null once the float
     * switch is on, so later code checks it for null before touching it.
     */
    public ImageView popImage;
    public ImageView floatPopImage;
    private Activity activity;
    private RelativeLayout openStatusLayout, autoRl, floatRl, manualRl;
    private LinearLayout manualQImg;
    private GuideHelper guideHelper;
    private LinearLayout rebateCourseLayout;
    /**
     * Creates the fragment with an empty argument bundle; nothing in this class reads arguments.
     */
    public static FunctionFragment newInstance() {
        FunctionFragment fragment = new FunctionFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached here because initViews, every popup and every preference call below use it, and
        // initViews runs from onCreateView, after attach.
        activity = getActivity();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // At this point access_open still holds the value from the last session, since onResume,
        // which clears it when the service is off, runs later in the lifecycle.
        checkAccessibilityTip();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout and all headers, listeners and adapters are built only on the first call;
        // later calls reuse rootView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_sub_function_v2, container, false);
            initViews(inflater);
        }
        // A View can have only one parent, so the kept rootView is detached from the container of
        // an earlier view before being returned again; adding it while still attached would throw.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    public boolean isXposedReady() {
        LogUtils.debug("isMIUI() "+ XiaoMiUtils.isMIUI());
        // On API levels above 23 running MIUI, readiness needs only the support check and the
        // installed framework; elsewhere XposedEnable.isEnable() must also be true.
        if (isAndroidAboveM() && XiaoMiUtils.isMIUI()) {
            return XposedUtil.isSupport() && MainAgent.isXposedFrameInstall();
        } else {
            return XposedUtil.isSupport() && MainAgent.isXposedFrameInstall() && XposedEnable.isEnable();
        }
    }

    /**
     * Detects the case where access_open says the user enabled the service but the system reports
     * it off, and then shows the re-enable dialog.
     */
    private void checkAccessibilityTip() {
        LogUtils.debugWithTag("wh***", "SPHelperImpl.getBoolean(KEY_ACCESS_OPEN, false)" + PrefsUtil.getBoolean("access_open", false) + "\nisAccessibilityServiceEnabled(mActivity):" + AccessibilityUtils.isAccessibilityServiceEnabled(activity));
        if (PrefsUtil.getBoolean("access_open", false)) {
            if (!AccessibilityUtils.isAccessibilityServiceEnabled(activity)) {
                // Delayed by one second so the popup is shown after the activity window is up;
                // showAtLocation needs the decor view to be attached.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showAccessibilityDialog();
                    }
                }, 1000);
            }
        }
    }

    /**
     * Reuses the first-time accessibility layout with its three texts replaced by a "turned off by
     * the system, turn it back on" message, and keeps the window in permissionPopup so
     * refreshPermissionState can dismiss it once the service is on.
     */
    private void showAccessibilityDialog() {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.auto_permission_setting_first_window, null, false);
        TextView titleTextView = contentView.findViewById(R.id.textview1);
        titleTextView.setText("辅助功能被系统关了…");
        TextView titleTextView2 = contentView.findViewById(R.id.textview2);
        titleTextView2.setText("开启辅助功能，才能为您自动找券！");
        TextView accessOpenButton = contentView.findViewById(R.id.btn_open_access);
        accessOpenButton.setText("重新开启");
        // Fills the whole screen; with outside touches off and a translucent black background, the
        // screen behind is dimmed until the close button or refreshPermissionState dismisses it.
        permissionPopup = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        permissionPopup.setOutsideTouchable(false);
        permissionPopup.setBackgroundDrawable(activity.getResources().getDrawable(R.color.percent_black));
        permissionPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        View close = contentView.findViewById(R.id.img_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (permissionPopup != null && permissionPopup.isShowing()) {
                    permissionPopup.dismiss();
                }
            }
        });
        accessOpenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccessibilityUtils.goToAccessibilitySetting(activity);
                String hint = RomUtils.needsAccessibilityHint() ? "在「无障碍」中" : "";
                Toast.makeText(activity.getApplicationContext(), "请" + hint + "打开 「" +
                        activity.getString(R.string.app_name) + "」 辅助功能（无障碍）服务", Toast.LENGTH_LONG).show();
                // access_open is set as soon as the user is sent to settings, before the service
                // is actually enabled. The check in onResume resets it if the service is still off
                // on return.
                PrefsUtil.put("access_open", true);
            }
        });
    }

    /**
     * 更新手动开启和自动开启状态
     * 根据模式切换不同的布局
     */
    public void refreshSwitchState() {
        // Clears xposed_open first when Xposed is not usable, so the xposed_first branch below
        // cannot report auto mode as on from a stale flag.
        if (!isXposedReady()) {
            PrefsUtil.put("xposed_open", false);
        }
        //辅助模式开关
        boolean hasAccessOpen = PrefsUtil.getBoolean("access_open", false);
        boolean hasXposedOpen = PrefsUtil.getBoolean("xposed_open", false);
        boolean isCopyOpen = PrefsUtil.getBoolean("copy_open", true);
        // copy_open defaults to true, so manual search counts as on until the user turns it off;
        // xposed_first picks which flag below counts as auto mode.
        boolean isXposedFirst = PrefsUtil.getBoolean("xposed_first", false);

        if (isCopyOpen) {
            copySwitch.setChecked(true);
        } else {
            copySwitch.setChecked(false);
        }
        // With xposed_first set, auto mode follows xposed_open, otherwise access_open. For
        // example, xposed_first=false and access_open=true checks the switch, hides the auto tip
        // and stores is_main_auto_open=true.
        if (isXposedFirst) {
            if (hasXposedOpen) {
                autoSwitch.setChecked(true);
                //hide new tip
                popImage.clearAnimation();
                popImage.setVisibility(View.GONE);
                if (floatPopImage != null) {
                    floatPopImage.clearAnimation();
                    floatPopImage.setVisibility(View.GONE);
                }

                // Storing the current version name as auto_guide_version keeps showAutoGuide from
                // pulsing the auto tip again for this version; showFloatGuide then offers the next
                // step.
                PrefsUtil.put("is_main_auto_open", true);
                PrefsUtil.put("auto_guide_version", NetTools.getVersionName(activity));
                showFloatGuide();
            } else {
                autoSwitch.setChecked(false);
                PrefsUtil.put("is_main_auto_open", false);
            }
        } else {
            if (hasAccessOpen) {
                autoSwitch.setChecked(true);
                //hide new tip
                popImage.clearAnimation();
                popImage.setVisibility(View.GONE);

                PrefsUtil.put("is_main_auto_open", true);
                PrefsUtil.put("auto_guide_version", NetTools.getVersionName(activity));
                showFloatGuide();
            } else {
                autoSwitch.setChecked(false);
                PrefsUtil.put("is_main_auto_open", false);
            }
        }

        // Picks the header background and status bar colour: grey when both modes are off, the
        // auto colour whenever auto is on, and the manual colour when only copy mode is on.
        if (!PrefsUtil.getBoolean("is_main_auto_open", false) && !isCopyOpen) {
            openStatusLayout.setBackgroundResource(R.drawable.default_status_bg);
            StatusBarUtils.setStatusBarColor(activity, (ViewGroup) activity.getWindow().getDecorView(), true, R.color.color_979797);
        } else {
            if (PrefsUtil.getBoolean("is_main_auto_open", false)) {
                openStatusLayout.setBackgroundResource(R.drawable.open_status_bg);
                StatusBarUtils.setStatusBarColor(activity, (ViewGroup) activity.getWindow().getDecorView(), true, R.color.color_ed2d64);
            } else {
                openStatusLayout.setBackgroundResource(R.drawable.status_bg);
                StatusBarUtils.setStatusBarColor(activity, (ViewGroup) activity.getWindow().getDecorView(), true, R.color.color_ff8b4a);
            }
        }

        // The title update is delayed 300 ms and rereads is_main_auto_open when it runs, while
        // isCopyOpen is the value captured in this call.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateSlideTitle(isCopyOpen, PrefsUtil.getBoolean("is_main_auto_open", false));
            }
        }, 300);
        String copyContent;
        // Chooses the status message from the two modes: both off, auto only, manual only, or both
        // on; only the last sets searchEnabled to true.
        if (!PrefsUtil.getBoolean("is_main_auto_open", false) && !isCopyOpen) {
            copyContent = "开启找券功能，才能找到淘宝天猫隐藏优惠券";
            searchEnabled = false;

        } else if (PrefsUtil.getBoolean("is_main_auto_open", false) && !isCopyOpen) {
            copyContent = "开启手动找券，精准找到淘宝天猫隐藏优惠券";
            searchEnabled = false;
        } else if (!PrefsUtil.getBoolean("is_main_auto_open", false) && isCopyOpen) {
            copyContent = "开启自动找券，自动找到淘宝天猫隐藏优惠券";
            searchEnabled = false;
        } else {
            copyContent = "找券功能就位，快去淘宝天猫优惠购物吧～";
            searchEnabled = true;
        }
        final ArrayList<String> contents = new ArrayList<>();
        contents.add(copyContent);
        // notify_open defaults to true, so the notification is refreshed unless the user has
        // turned it off.
        if(PrefsUtil.getBoolean("notify_open", true)){
            NotificationHelper.getInstance(activity).refresh();
        }
    }

    /**
     * Builds both list headers from separate layouts, wires every click to onClick, adds the
     * headers and the pair adapter to the list, then starts the first coupon load and the update
     * check.
     */
    private void initViews(LayoutInflater inflater) {
        refreshListView = rootView.findViewById(R.id.fragment_func_pull_listview);
        // Only load-more is used; pull-to-refresh is off and onRefresh does nothing.
        refreshListView.setLoadMoreEnabled(true);
        refreshListView.setRefreshEnabled(false);
        refreshListView.setRefreshListener(this);

        topDivider = rootView.findViewById(R.id.view1);
        bottomDivider = rootView.findViewById(R.id.view2);
        //status bar
        openStatusText = rootView.findViewById(R.id.tv_open_function);
        openManualText = rootView.findViewById(R.id.tv_openmanual);
        openManualText.setOnClickListener(this);
        titleLine = rootView.findViewById(R.id.line_title);
        // An empty listener still makes the title bar clickable, so taps on it are consumed
        // instead of reaching the list items beneath it.
        titleLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Inflated without a parent because they are added to the list as header views, not to the
        // layout.
        statusItem = (LinearLayout) inflater.inflate(R.layout.fragment_sub_function_first_item, null);
        statusSubItem = (LinearLayout) inflater.inflate(R.layout.fragment_sub_function_first_item_sub, null);
        categoryTag = statusSubItem.findViewById(R.id.tv_tag);


        openStatusLayout = statusItem.findViewById(R.id.function_open_status_rl);
        functionLayout = statusSubItem.findViewById(R.id.buttom_function);

        floatSwitch = statusItem.findViewById(R.id.float_switch_bt);
        autoSwitch = statusItem.findViewById(R.id.auto_switch_bt);
        copySwitch = statusItem.findViewById(R.id.manual_switch_bt);
        popImage = statusItem.findViewById(R.id.pop_img);
        floatPopImage = statusItem.findViewById(R.id.float_pop_img);

        rebateCourseLayout = statusItem.findViewById(R.id.rebate_course_layout);
        rebateCourseLayout.setOnClickListener(this);
        //bottom button menu
        autoRl = statusItem.findViewById(R.id.function_auto_rl);
        autoRl.setOnClickListener(this);
        floatRl = statusItem.findViewById(R.id.function_float_rl);
        floatRl.setOnClickListener(this);
        manualRl = statusItem.findViewById(R.id.function_manual_rl);
        manualRl.setOnClickListener(this);
        manualQImg = statusItem.findViewById(R.id.function_manual_q_img);
        manualQImg.setOnClickListener(this);
        permissionText = statusItem.findViewById(R.id.function_open_permission_tv);
        permissionText.setOnClickListener(this);
        permissionLayout = statusItem.findViewById(R.id.function_permission_ll);
        permissionLayout.setOnClickListener(this);

        statusItem.findViewById(R.id.function_main_setting_iv).setOnClickListener(this);
        //jump text
        jump01Text = statusSubItem.findViewById(R.id.function_jump01);
        jump01Text.setOnClickListener(this);
        jump02Text = statusSubItem.findViewById(R.id.function_jump02);
        jump02Text.setOnClickListener(this);
        jump03Text = statusSubItem.findViewById(R.id.function_jump03);
        jump03Text.setOnClickListener(this);
        // Category grid filled from the fixed ten-entry list built by buildCategoryList.
        categoryAdapter = new CategoryAdapter(activity, buildCategoryList());
        ((GridView) statusSubItem.findViewById(R.id.function_category_grid)).setAdapter(categoryAdapter);
        //listView
        refreshListView.addHeaderView(statusItem);
        refreshListView.addHeaderView(statusSubItem);
        // The adapter starts without coupons; the first successful response fills it through
        // replaceData.
        couponAdapter = new CouponPairAdapter(activity, null, -10, false, true);
        refreshListView.setAdapter(couponAdapter);

        // Once the float switch turns on, the float tip is hidden for good: the field is set to
        // null so later code skips it, and the stored version stops showFloatGuide from offering
        // it again for this version.
        floatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (floatPopImage != null) {
                        floatPopImage.clearAnimation();
                        floatPopImage.setVisibility(View.GONE);
                        floatPopImage = null;
                        PrefsUtil.put("float_guide_version", NetTools.getVersionName(activity));
                    }
                }
            }
        });
        //load category
        loadDefaultCategories();
        //scroll top
        toTopImage = rootView.findViewById(R.id.to_top_iv);

        // The welcome flag decides whether guide tips pulse; it is read before initScrollListener,
        // whose first scroll callback may call showAutoGuide.
        guideEnabled = PrefsUtil.getBoolean(LoadingActivity.WELCOME_KEY, false);
        // toTopImage must be found before this call, because the listener set here shows, hides
        // and wires it.
        initScrollListener();

        // Starts the app update check with the same welcome flag; the callback only logs.
        loadFunctionConfig();
    }

    /**
     * 加载服务器端配置
     */
    private void loadFunctionConfig() {
        // The third argument passes the welcome flag to AppUpdater; what it changes is decided
        // inside AppUpdater.
        AppUpdater.checkAppUpdate(activity, new AppUpdater.UpdateCallback() {
            @Override
            public void onUpdateFinished() {
                LogUtils.debug("callBack onFinish");
            }
        }, PrefsUtil.getBoolean(LoadingActivity.WELCOME_KEY, false));
    }

    /**
     * Posts a category request for the given page with the channel id; the response, whether first
     * load or load-more, goes to boutiqueCallback, which reads loadingMore to tell the two apart.
     */
    private void loadCoupons(int page, int size) {
        String url = "http://api.shop-assistant.example/api.php";

        CouponsCatParams params = new CouponsCatParams(url);
        params.setAction("defaultCat");
        params.setChannel(ChannelHelper.getChannel());
        params.page = page;

        x.http().post(params, this.boutiqueCallback);
    }

    /**
     * 刷新权限状态
     */
    private void refreshFloatPermission() {
        AccessibilityUtils.isAccessibilityServiceEnabled(activity);
        FloatWindowUtils.hasPermission(activity);
    }

    private void initScrollListener() {
        refreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // The back-to-top button appears once the first visible row is past index 10,
                // counting the two header rows.
                toTopImage.setVisibility(firstVisibleItem > 10 ? View.VISIBLE : View.GONE);
                LogUtils.debug("onScroll " + statusItem.isShown());
                // While the status header is on screen, the slim title bar and its dividers are
                // hidden and the status bar takes the header's colour, using the same three-way
                // rule as refreshSwitchState.
                if (statusItem.isShown()) {
                    if (!popChecked) {
                        showAutoGuide();
                        popChecked = true;
                    }

                    topDivider.setVisibility(View.GONE);
                    bottomDivider.setVisibility(View.GONE);
                    titleLine.setVisibility(View.GONE);
                    if (!PrefsUtil.getBoolean("is_main_auto_open", false) && !PrefsUtil.getBoolean("copy_open", true)) {
                        StatusBarUtils.setStatusBarColor(activity, (ViewGroup) activity.getWindow().getDecorView(), true, R.color.color_979797);
                    } else {
                        if (PrefsUtil.getBoolean("is_main_auto_open", false)) {
                            StatusBarUtils.setStatusBarColor(activity, (ViewGroup) activity.getWindow().getDecorView(), true, R.color.color_ed2d64);
                        } else {
                            StatusBarUtils.setStatusBarColor(activity, (ViewGroup) activity.getWindow().getDecorView(), true, R.color.color_ff8b4a);
                        }
                    }
                } else {
                    // When the header scrolls off, the slim title bar takes over and
                    // updateSlideTitle sets its text and colours; popChecked is cleared so the
                    // auto guide check runs again on the next return.
                    popChecked = false;
                    titleLine.setVisibility(View.VISIBLE);
                    updateSlideTitle(PrefsUtil.getBoolean("copy_open", true), PrefsUtil.getBoolean("is_main_auto_open", false));
                }

            }
        });

        toTopImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps to position 0, the status header.
                refreshListView.setSelection(0);
            }
        });
    }

    /**
     * 检查弹出自动弹出引导
     */
    @SuppressLint("NewApi")
    public void showAutoGuide() {
        LogUtils.debug("checkPop");
        String autoVersion = PrefsUtil.getString("auto_guide_version", "");
        // The auto tip is offered when no guide version is stored, or when the stored version
        // differs from the current one and the auto switch is off. For example, stored "1.0",
        // current "1.1" and auto off shows it; auto on skips to the float guide.
        if (TextUtils.isEmpty(autoVersion) || (!autoVersion.equals(NetTools.getVersionName(activity)) && !autoSwitch.isChecked())) {
            //版本升级和没有打开的时候 查看新手引导
            if (guideEnabled) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Scales the tip between 100% and 95% around a pivot at 40% of its width
                        // and 50% of its height, 1.5 s per leg, reversing each time; the repeat
                        // count of Integer.MAX_VALUE keeps it going until clearAnimation is
                        // called.
                        Animation popAnimation = new ScaleAnimation(
                                1f, 0.95f, 1f, 0.95f, Animation.RELATIVE_TO_SELF, 0.4f, Animation.RELATIVE_TO_SELF, 0.5f);
                        popAnimation.setDuration(1500);//设置动画持续时间
                        popAnimation.setRepeatCount(Integer.MAX_VALUE);
                        popAnimation.setRepeatMode(Animation.REVERSE);
                        popImage.startAnimation(popAnimation);
                        popImage.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                // With guides off, the auto tip is skipped and the float guide check runs instead.
                showFloatGuide();
            }
        } else {
            //版本一样和打开了的时候 查看新手引导
            showFloatGuide();
        }
    }

    /**
     * 检查弹出悬浮窗视引导
     */
    @SuppressLint("NewApi")
    public void showFloatGuide() {
        LogUtils.debug("checkFloatPop");
        String floatVersion = PrefsUtil.getString("float_guide_version", "");
        // Same version rule as showAutoGuide, applied to float_guide_version and the float switch;
        // nothing follows when guides are off.
        if (TextUtils.isEmpty(floatVersion) || (!floatVersion.equals(NetTools.getVersionName(activity)) && !floatSwitch.isChecked())) {
            if (guideEnabled) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Animation popAnimation = new ScaleAnimation(
                                1f, 0.95f, 1f, 0.95f, Animation.RELATIVE_TO_SELF, 0.4f, Animation.RELATIVE_TO_SELF, 0.5f);
                        popAnimation.setDuration(1500);//设置动画持续时间
                        popAnimation.setRepeatCount(Integer.MAX_VALUE);
                        popAnimation.setRepeatMode(Animation.REVERSE);
                        floatPopImage.startAnimation(popAnimation);
                        floatPopImage.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    /**
     * 加载默认的分类商品
     */
    private void loadDefaultCategories() {
        // Requests page 1 through the same loadCoupons path that load-more uses; with loadingMore
        // false, the response replaces the list.
        loadCoupons(FIRST_PAGE, 11);
    }

    /**
     * 分类信息
     */
    private List<AllTypeBean> buildCategoryList() {
        // Fixed ten categories with ids 1 to 10 in display order; the grid shows them in this
        // order.
        List<AllTypeBean> lists = new ArrayList<>();

        lists.add(new AllTypeBean("女装", 1, R.drawable.coupon_woman));
        lists.add(new AllTypeBean("男装", 2, R.drawable.coupon_man));
        lists.add(new AllTypeBean("家居", 3, R.drawable.coupon_home));
        lists.add(new AllTypeBean("数码", 4, R.drawable.coupon_camera));
        lists.add(new AllTypeBean("食品", 5, R.drawable.coupon_ring));
        lists.add(new AllTypeBean("内衣", 6, R.drawable.coupon_bra));
        lists.add(new AllTypeBean("运动", 7, R.drawable.coupon_sports));
        lists.add(new AllTypeBean("鞋包", 8, R.drawable.coupon_bag));
        lists.add(new AllTypeBean("母婴", 9, R.drawable.coupon_mum));
        lists.add(new AllTypeBean("美妆", 10, R.drawable.coupon_beauty));
        return lists;
    }

    /**
     * An empty url gets a toast and nothing else; with no network another toast is shown;
     * otherwise the page is opened in the native client through the trade SDK, and success or
     * failure is only logged.
     */
    private void openTaobaoPage(String url) {
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(activity.getApplicationContext(), "url为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!NetTools.isNetworkAvailable(activity)) {
            Toast.makeText(activity.getApplicationContext(), "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
        } else {
            // OpenType.Native with the client type set asks the SDK to open the page in the
            // installed client rather than in a web view.
            AlibcShowParams showParams = new AlibcShowParams(OpenType.Native, false);
            showParams.setClientType("taobao_scheme");
            AlibcTrade.show(activity, new AlibcPage(url), showParams, null, null, new AlibcTradeCallback() {
                @Override
                public void onTradeSuccess(AlibcTradeResult alibcTradeResult) {
                    LogUtils.debug("电商SDK成功 ： " + alibcTradeResult.toString());
                }

                @Override
                public void onFailure(int i, String s) {
                    LogUtils.error("电商SDK出错,错误码=" + i + " / 错误消息=" + s);

                }
            });
        }
    }

    /**
     * Reads the cached coupon list as JSON from the "coupon_cache" store under
     * KEY_CHOICENESS_CACHE. It returns null when nothing is stored or parsing throws, and
     * otherwise at most the first five items.
     */
    public List<CouponModel> loadCouponCache() {
        String cache = PrefsUtil.getString("coupon_cache", KEY_CHOICENESS_CACHE, "");
        List<CouponModel> cacheItems = null;
        if (!TextUtils.isEmpty(cache)) {
            try {
                cacheItems = GsonUtils.getGson().fromJson(cache,
                        new TypeToken<List<CouponModel>>() {
                        }.getType());
                if (cacheItems != null && cacheItems.size() > 5) {
                    //只使用前5个
                    cacheItems = cacheItems.subList(0, 5);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cacheItems;
    }

    /**
     * Groups coupons two per row for CouponPairAdapter. For example, 5 coupons give 3 pairs:
     * (0,1), (2,3), (4,null); an empty list gives no pairs.
     */
    private List<Pair<CouponModel, CouponModel>> pairCoupons(List<CouponModel> coupons) {
        int itemCount = coupons.size();
        List<Pair<CouponModel, CouponModel>> pairs = new ArrayList<>();
        // item count 为奇数的时候，最后一对的第二项为 null
        for (int i = 0; i < itemCount; i += 2) {
            Pair<CouponModel, CouponModel> pair =
                    new Pair<CouponModel, CouponModel>(coupons.get(i), i + 1 < itemCount ? coupons.get(i + 1) : null);
            pairs.add(pair);
        }
        return pairs;
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks for every view registered with this in initViews.
        switch (v.getId()) {
            case R.id.function_float_rl:
                // Closing an open float window goes through a confirm dialog and toggles only on
                // confirm; opening it toggles straight away.
                if (FloatWindowUtils.isFloatWindowOpen(activity)) {
                    String content = "悬浮框关闭后，不能看到可获得的\n鼓励金信息，确认关闭吗？";
                    ConfirmDialog confirmDialog = new ConfirmDialog(activity, R.style.dialog, content, new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm(Dialog dialog, boolean confirm) {
                            if(confirm){
                                FloatWindowUtils.toggleFloatWindow(v, activity, 200);
                            }
                            dialog.dismiss();
                        }
                    });
                    confirmDialog.show();

                } else {
                    FloatWindowUtils.toggleFloatWindow(v, activity, 200);
                }
                break;
            case R.id.function_auto_rl:
                toggleAutoSwitch();
                break;
            case R.id.fragment_second_error_tv:
                break;
            case R.id.function_main_setting_iv:
                startActivity(new Intent(activity, FunctionSettingActivity.class));
                break;
            // The manual row and the slim title bar's "open manual" text both flip copy_open.
            case R.id.function_manual_rl:
            case R.id.tv_openmanual:
                toggleCopyOpen();
                break;
            case R.id.function_manual_q_img:
                Intent intentDialog = new Intent(activity, ManualGuideDialogActivity.class);
                intentDialog.putExtra("is_guide", false);
                startActivity(intentDialog);
                break;
            case R.id.function_permission_ll:
            case R.id.function_open_permission_tv:
                startActivity(new Intent(activity, OpenPermissionActivity.class));
                break;
            case R.id.function_jump01:
                // openUrlInTaobao returning false is treated as the client not being installed,
                // and a tip is shown anchored to the tapped view.
                if (!FloatWindowUtils.openUrlInTaobao(activity, "https://s.click.taobao.com/66HRKZw")) {
                    TipPopupUtil.showTip(v, "尚未安装手机淘宝");
                }
                break;
            case R.id.function_jump02:
                if (!FloatWindowUtils.openUrlInTaobao(activity, "http://m.tb.cn/h.APBEIy")) {
                    TipPopupUtil.showTip(v, "尚未安装手机淘宝");
                }
                break;
            case R.id.function_jump03:
                // This link checks for the client first and then opens through openTaobaoPage and
                // the trade SDK, not openUrlInTaobao.
                if (AppInstallUtils.isTaobaoInstalled(activity)) {
                    openTaobaoPage("https://h5.m.taobao.com/lanlan/index.html?scm=2027.1.2.10&content_id=2500000200373598202&spm=a215s.7406091.widget.2&locate=widget-2");
                } else {
                    TipPopupUtil.showTip(v, "尚未安装手机淘宝");
                }
                break;
            case  R.id.rebate_course_layout:
                openRebateCourse();
                break;
        }
    }

    /**
     * 进入到教程页面
     */
    private void openRebateCourse()
    {
        startActivity(new Intent(activity, RebateCourseActivity.class));
    }

    //点击切换手动模式的开关
    private void toggleCopyOpen() {
        // copy_open defaults to true, so the first tap turns manual search off.
        if (PrefsUtil.getBoolean("copy_open", true)) {
            PrefsUtil.put("copy_open", false);
        } else {
            PrefsUtil.put("copy_open", true);
        }
        refreshSwitchState();
    }

    /**
     * Turns auto mode off if is_main_auto_open is set; otherwise tries Xposed first when
     * xposed_first is set and falls back to the accessibility service. It then opens whichever
     * popup is still needed, and ends with refreshSwitchState, which recomputes is_main_auto_open
     * from the flags written here.
     */
    public void toggleAutoSwitch() {
        boolean isGoWithoutShowPermission = true;
        boolean hasAccessOpen = AccessibilityUtils.isAccessibilityServiceEnabled(activity);
        boolean hasAutoOpen = PrefsUtil.getBoolean("is_main_auto_open", false);
        boolean isXposedFirst = PrefsUtil.getBoolean("xposed_first", false);
        boolean floatOpen = FloatWindowUtils.isFloatWindowOpen(activity);

        // Turning off clears both mode flags, so refreshSwitchState reports auto off whichever
        // mode was active; the accessibility service itself stays as the system has it.
        if (hasAutoOpen) {
            PrefsUtil.put("xposed_open", false);
            PrefsUtil.put("access_open", false);
            if (isAndroidAboveM()) {
                // On API levels above 23 the change is also pushed through ConfigUtil, with the
                // accessibility part taken from auto_open (default true).
                updateConfig(false, PrefsUtil.getBoolean("auto_open", true));
            }
        } else {
            //xposed before
            if (isXposedFirst) {
                if (isXposedReady()) {
                    //xposed 打开状态
                    PrefsUtil.put("xposed_open", true);
                    if (isAndroidAboveM()) {
                        updateConfig(true, PrefsUtil.getBoolean("auto_open", true));
                    }
                } else {
                    // Xposed is not usable, so xposed_first is cleared for good and this call
                    // continues on the accessibility path.
                    PrefsUtil.put("xposed_first", false);
                    //Auto open
                    if (!hasAccessOpen) {
                        showAccessibilityGuide();

                    } else {
                        PrefsUtil.put("access_open", true);
                        boolean isProtectOpen = PrefsUtil.getBoolean("protect_open", false);
                        // The float step counts as done when the window is open now or
                        // KEY_FLOAT_OPEN_FAIL was recorded; the setting window appears when either
                        // that or protect_open is missing.
                        boolean isFloatReady = floatOpen || PrefsUtil.getBoolean(KEY_FLOAT_OPEN_FAIL, false);

                        if (!isProtectOpen || !isFloatReady) {
                            showSettingWindow();
                        }
                    }
                }
            } else {
                // Service off: the guide popup leads the user to settings; access_open is written
                // only when the user taps its open button.
                if (!hasAccessOpen) {
                    isGoWithoutShowPermission = false;
                    showAccessibilityGuide();
                } else {
                    PrefsUtil.put("access_open", true);
                    boolean isProtectOpen = PrefsUtil.getBoolean("protect_open", false);
                    boolean isFloatReady = floatOpen || PrefsUtil.getBoolean(KEY_FLOAT_OPEN_FAIL, false);

                    if (!isProtectOpen || !isFloatReady) {
                        showSettingWindow();
                    }
                }
            }
        }
        if (isGoWithoutShowPermission && guideHelper != null && guideHelper.isShowing()) {
        }
        refreshSwitchState();
    }

    /**
     * Shows the first-time accessibility popup and keeps its open button in firstOpenAccessButton,
     * so refreshPermissionState can mark it as done and dismiss the window when the user comes
     * back with the service on.
     */
    public void showAccessibilityGuide() {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.auto_permission_setting_first_window, null, false);
        View btnClose = contentView.findViewById(R.id.img_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (firstPermissionWindow != null && firstPermissionWindow.isShowing()) {
                    firstPermissionWindow.dismiss();
                }
            }
        });
        firstOpenAccessButton = contentView.findViewById(R.id.btn_open_access);
        firstOpenAccessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccessibilityUtils.goToAccessibilitySetting(activity);
                String hint = RomUtils.needsAccessibilityHint() ? "在「无障碍」中" : "";
                Toast.makeText(activity.getApplicationContext(), "请" + hint + "打开 「" +
                        activity.getString(R.string.app_name) + "」 辅助功能（无障碍）服务", Toast.LENGTH_LONG).show();
                // Written before the service is known to be on; onResume clears it again if the
                // service is still off when the user comes back.
                PrefsUtil.put("access_open", true);
            }
        });
        firstPermissionWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        firstPermissionWindow.setOutsideTouchable(false);
        firstPermissionWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.color.percent_black));
        firstPermissionWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        // Clearing the button stops refreshPermissionState from updating a detached view. When the
        // window closes with the service on, whether by the user or by refreshPermissionState, the
        // setting window follows as the next step.
        firstPermissionWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (firstOpenAccessButton != null) {
                    firstOpenAccessButton = null;
                }
                if (AccessibilityUtils.isAccessibilityServiceEnabled(activity)) {
                    showSettingWindow();
                }
            }
        });
    }

    private boolean isAndroidAboveM() {
        // Strictly greater than M, so this is true only from API 24 upward.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.M;
    }

    /**
     * Sends the Xposed and accessibility choices for this package through ConfigUtil; the callback
     * ignores the returned map.
     */
    private void updateConfig(boolean enableXposed, boolean enableAccessible) {
        ConfigUtil.update(activity, activity.getPackageName(), enableXposed, enableAccessible, new InterfaceReceiver() {
            @Override
            protected void onCallBackConfig(Map<String, Boolean> config) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears access_open when the service is off, before refreshSwitchState below reads it.
        if (!AccessibilityUtils.isAccessibilityServiceEnabled(activity)) {
            PrefsUtil.put("access_open", false);
        }


        // When ConfigUtils asks for it, the permission check waits 500 ms, so it runs after
        // refreshSwitchState below instead of before it.
        if (ConfigUtils.needDelayedCheck()) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshPermissionState();
                }
            }, 500);
        } else {
            refreshPermissionState();
        }

        refreshSwitchState();
        refreshFloatPermission();
    }

    /**
     * Syncs popup buttons, the float switch and the accessibility popups with the real service and
     * float window state; each view is touched only while its field is non-null.
     */
    public void refreshPermissionState() {
        boolean isAccessOpen = AccessibilityUtils.isAccessibilityServiceEnabled(activity);
        boolean isFloatOpen = FloatWindowUtils.isFloatWindowOpen(activity);

        LogUtils.debug("isFloatOpen " + isFloatOpen + " KEY_FLOAT_OPEN_FAIL " + PrefsUtil.getBoolean(KEY_FLOAT_OPEN_FAIL, false) + " isAccessOpen " + isAccessOpen + " isFloatOpen " + isFloatOpen);

        if (floatOpenButton != null) {
            // The float counts as on when the window is open or KEY_FLOAT_OPEN_FAIL is set; the
            // button switches between its opened and open styles accordingly.
            if (isFloatOpen || PrefsUtil.getBoolean(KEY_FLOAT_OPEN_FAIL, false)) {
                floatOpenButton.setBackgroundResource(R.drawable.already_use);
                floatOpenButton.setText("已开启");
                floatOpenButton.setTextColor(activity.getResources().getColor(R.color.color_bcbcbc));
            } else {
                floatOpenButton.setBackgroundResource(R.drawable.start_use);
                floatOpenButton.setText("开启");
                floatOpenButton.setTextColor(Color.WHITE);
            }
        }

        // The protect button only ever moves to its opened style here; with protect_open false it
        // keeps whatever style it has.
        if (protectOpenButton != null) {
            if (PrefsUtil.getBoolean("protect_open", false)) {
                protectOpenButton.setBackgroundResource(R.drawable.already_use);
                protectOpenButton.setText("已开启");
                protectOpenButton.setTextColor(activity.getResources().getColor(R.color.color_bcbcbc));
            }
        }

        // The float switch mirrors the same float test; when it turns on, the float tip is removed
        // and its version stored, as in the switch listener.
        if (floatSwitch != null) {
            if (isFloatOpen || PrefsUtil.getBoolean(KEY_FLOAT_OPEN_FAIL, false)) {
                floatSwitch.setChecked(true);
                if (floatPopImage != null) {
                    floatPopImage.clearAnimation();
                    floatPopImage.setVisibility(View.GONE);
                    floatPopImage = null;
                    PrefsUtil.put("float_guide_version", NetTools.getVersionName(activity));
                }
            } else {
                floatSwitch.setChecked(false);
            }
        }

        if (firstOpenAccessButton != null) {
            if (isAccessOpen) {
                firstOpenAccessButton.setBackgroundResource(R.drawable.btn_opened);
                firstOpenAccessButton.setText("已经开启");
                firstOpenAccessButton.setTextColor(activity.getResources().getColor(R.color.text_color_b8b8b8));
            }
        }

        // With the service on, both accessibility popups are closed; closing firstPermissionWindow
        // triggers its dismiss listener, which opens the setting window.
        if (isAccessOpen) {
            if (firstPermissionWindow != null && firstPermissionWindow.isShowing()) {
                firstPermissionWindow.dismiss();
            }
            if (permissionPopup != null && permissionPopup.isShowing()) {
                permissionPopup.dismiss();
            }
        }
    }

    /**
     * Full-screen popup with buttons for the float window and the protect setting; its two buttons
     * are kept in fields so refreshPermissionState can restyle them while it is open.
     */
    public void showSettingWindow() {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.auto_permission_setting_window, null, false);

        View btnClose = contentView.findViewById(R.id.img_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingPermissionWindow != null && settingPermissionWindow.isShowing()) {
                    settingPermissionWindow.dismiss();
                }
            }
        });
        floatOpenButton = contentView.findViewById(R.id.btn_open_float);
        protectOpenButton = contentView.findViewById(R.id.btn_open_protect);
        // Runs after both buttons are assigned so they open already showing the current float and
        // protect state.
        refreshPermissionState();

        floatOpenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // floatOpenClicked is set only when toggleFloatWindow reports true.
                if (FloatWindowUtils.toggleFloatWindow(v, activity, 200)) {
                    floatOpenClicked = true;
                }
            }
        });

        protectOpenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // protect_open is stored as soon as the button is tapped. When PackageSearcher
                // finds no matching settings page (null or empty result), a tip asks the user to
                // go to settings themselves.
                PrefsUtil.put("protect_open", true);
                List<PackageSearcher> protectPages = PackageSearcher.search(activity, activity.getString(R.string.app_name) + " 的正常找券");
                if (protectPages == null || protectPages.size() == 0) {
                    TipPopupUtil.showTipRes(v, R.string.pls_go_setting_open_permission);
                }
            }
        });

        settingPermissionWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        settingPermissionWindow.setOutsideTouchable(false);
        settingPermissionWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.color.percent_black));
        settingPermissionWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        // Clearing floatOpenButton on close stops refreshPermissionState from restyling it;
        // protectOpenButton keeps its reference.
        settingPermissionWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (floatOpenButton != null) {
                    floatOpenButton = null;
                }
            }
        });
    }

    /**
     * 显示新手引导箭头
     */
    public void showMaskView() {
        // Builds the guide overlay over the float, auto and manual rows, the manual help icon and
        // the rebate course row, and keeps it in guideHelper.
        guideHelper = new GuideHelper(activity, floatRl, autoRl, manualRl, manualQImg, rebateCourseLayout);
        guideHelper.show();
    }

    public void dismissMaskView() {
        if (guideHelper != null) {
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Setting loadingMore first makes boutiqueCallback extend the list and finish the footer;
        // pageIndex is the page after the last one shown.
        loadingMore = true;
        loadCoupons(pageIndex, 11);
    }

    public void scrollToTop() {
        refreshListView.setSelection(0);
    }

    private void updateSlideTitle(boolean isManualOpen, boolean isOpenAuto) {
        LogUtils.debug("setSlideTitle " + isManualOpen + " isOpenAuto " + isOpenAuto + " item1Sub.isShown() " + statusItem.isShown());
        // Only acts while the status header is off screen, that is, while the slim title bar
        // stands in for it.
        if (!statusItem.isShown()) {
            if (!isManualOpen && !isOpenAuto) {
                openStatusText.setText("找券功能未开启");
                openStatusText.setTextColor(ContextCompat.getColor(activity, R.color.color_888888));
                if (titleLine.isShown()) {
                    StatusBarUtils.setStatusBarColor(activity, (ViewGroup) activity.getWindow().getDecorView(), true, R.color.white);
                }
                openManualText.setVisibility(View.VISIBLE);
                topDivider.setVisibility(View.VISIBLE);
                bottomDivider.setVisibility(View.GONE);
            }
            // The four checks run in order, so the last one that matches decides the text, colours
            // and dividers; with both modes on, the final block overrides the manual and auto
            // ones.
            if (isManualOpen) {
                openStatusText.setText("手动找券功能已开启");
                openStatusText.setTextColor(ContextCompat.getColor(activity, R.color.white));
                if (titleLine.isShown()) {
                    StatusBarUtils.setStatusBarColor(activity, (ViewGroup) activity.getWindow().getDecorView(), true, R.color.color_ffb83c);
                }
                openManualText.setVisibility(View.GONE);
                topDivider.setVisibility(View.GONE);
                bottomDivider.setVisibility(View.VISIBLE);
                bottomDivider.setBackgroundColor(activity.getResources().getColor(R.color.color_ffb83c));
            }
            if (isOpenAuto) {
                openStatusText.setText("自动找券功能已开启");
                openStatusText.setTextColor(ContextCompat.getColor(activity, R.color.white));
                if (titleLine.isShown()) {
                    StatusBarUtils.setStatusBarColor(activity, (ViewGroup) activity.getWindow().getDecorView(), true, R.color.color_ff6969);
                }
                openManualText.setVisibility(View.GONE);
                topDivider.setVisibility(View.GONE);
                bottomDivider.setVisibility(View.VISIBLE);
                bottomDivider.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
            }
            if (isManualOpen && isOpenAuto) {
                openStatusText.setText("找券功能已开启");
                openStatusText.setTextColor(ContextCompat.getColor(activity, R.color.white));
                if (titleLine.isShown()) {
                    StatusBarUtils.setStatusBarColor(activity, (ViewGroup) activity.getWindow().getDecorView(), true, R.color.colorPrimary);
                }
                openManualText.setVisibility(View.GONE);
                topDivider.setVisibility(View.GONE);
                bottomDivider.setVisibility(View.VISIBLE);
                bottomDivider.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
            }
        }
    }

    /**
     * Receives every loadCoupons response. A first load replaces the list and sets pageIndex to 2;
     * a load-more extends it and advances pageIndex; the page count from total then decides when
     * load-more stops.
     */
    private Callback.CommonCallback<CouponsCatResponse> boutiqueCallback = new SimpleCallback<CouponsCatResponse>() {

        @Override
        public void onSuccess(CouponsCatResponse result) {
            handleBoutiqueResponse(result);
        }

        private List<CouponModel> cachedList;
        private List<CouponModel> pendingList;

        public void handleBoutiqueResponse(CouponsCatResponse result) {
            LogUtils.debug("mBoutiqueCallback result  " + new Gson().toJson(result));
            if (result != null && result.isSuccess()) {
                int total = result.getTotal();
                List<CouponModel> models = result.getData();
                // An unsuccessful result, a null result or an empty page changes nothing here. The
                // list, the tag and pageIndex are all left as they were; a load-more waiting on it
                // ends, at the end of the list for an empty page, with a retry otherwise.
                if (models.size() > 0) {
                    // The category tag shows the name of the first category in the response, if
                    // any.
                    if (result.cat.size() > 0) {
                        categoryTag.setText(result.cat.get(0).catName);
                    }
                    if (couponAdapter != null) {
                        if (!loadingMore) {
                            couponAdapter.replaceData(pairCoupons(models));
                            couponAdapter.notifyDataSetChanged();
                            pageIndex = FIRST_PAGE + 1;
                        } else {
                            LogUtils.debug("加载更多 " + (couponAdapter.getCount() == 0));
                            // A load-more into an empty adapter is handled like a first load: the
                            // list is replaced and pageIndex is reset to 2.
                            if (couponAdapter.getCount() == 0) {
                                couponAdapter.replaceData(pairCoupons(models));
                                couponAdapter.notifyDataSetChanged();
                                refreshListView.onLoadMoreComplete();
                                loadingMore = false;
                                pageIndex = FIRST_PAGE + 1;
                            } else {
                                couponAdapter.setData(pairCoupons(models));
                                couponAdapter.notifyDataSetChanged();
                                refreshListView.onLoadMoreComplete();
                                loadingMore = false;
                                pageIndex++;
                            }

                        }
                    }

                    // With integer division, total=100 gives 100/40+1=3: pages load until
                    // pageIndex reaches 4, then load-more turns off. total=30 gives 1, so it turns
                    // off right after the first page.
                    if (pageIndex > total / PAGE_SIZE + 1) {
                        // The "no more data" footer is shown only when pageIndex is past the first
                        // page.
                        if (pageIndex > FIRST_PAGE) {
                            refreshListView.showNoMoreData();
                        }
                        refreshListView.setLoadMoreEnabled(false);
                    }
                } else if (loadingMore) {
                    refreshListView.showNoMoreData();
                    loadingMore = false;
                }
            } else if (loadingMore) {
                refreshListView.onLoadMoreFailed(activity);
                loadingMore = false;
            }
        }

        // Reports the failure to the list footer; loadingMore is not changed here, so the next
        // response is still handled as a load-more.
        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            LogUtils.debug("mBoutiqueCallback onError " + ex);
            refreshListView.onLoadMoreFailed(activity);
        }
    };

    /**
     * Same paging logic as boutiqueCallback for CouponResponse, using isState() as the success
     * test and leaving the category tag unchanged.
     */
    private Callback.CommonCallback<CouponResponse> hotCallback = new SimpleCallback<CouponResponse>() {

        @Override
        public void onSuccess(CouponResponse result) {
            handleHotResponse(result);
        }

        public void handleHotResponse(CouponResponse result) {
            LogUtils.debug("热门推荐 result  " + new Gson().toJson(result));
            if (result != null && result.isState()) {
                int total = result.getTotal();
                List<CouponModel> models = result.getData();
                if (models.size() > 0) {
                    if (couponAdapter != null) {
                        if (!loadingMore) {
                            couponAdapter.replaceData(pairCoupons(models));
                            couponAdapter.notifyDataSetChanged();
                            pageIndex = FIRST_PAGE + 1;
                        } else {
                            LogUtils.debug("加载更多 " + (couponAdapter.getCount() == 0));
                            if (couponAdapter.getCount() == 0) {
                                couponAdapter.replaceData(pairCoupons(models));
                                couponAdapter.notifyDataSetChanged();
                                refreshListView.onLoadMoreComplete();
                                loadingMore = false;
                                pageIndex = FIRST_PAGE + 1;
                            } else {
                                couponAdapter.setData(pairCoupons(models));
                                couponAdapter.notifyDataSetChanged();
                                refreshListView.onLoadMoreComplete();
                                loadingMore = false;
                                pageIndex++;
                            }

                        }
                    }

                    if (pageIndex > total / PAGE_SIZE + 1) {
                        if (pageIndex > FIRST_PAGE) {
                            refreshListView.showNoMoreData();
                        }
                        refreshListView.setLoadMoreEnabled(false);
                    }
                } else if (loadingMore) {
                    refreshListView.showNoMoreData();
                    loadingMore = false;
                }
            } else if (loadingMore) {
                refreshListView.onLoadMoreFailed(activity);
                loadingMore = false;
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            refreshListView.onLoadMoreFailed(activity);
        }
    };

    /**
     * Set by the setting window's float button when toggleFloatWindow returns true.
     */
    private boolean floatOpenClicked = false;
}
