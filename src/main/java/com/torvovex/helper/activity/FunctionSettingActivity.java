/*
 * Settings screen where the user turns the coupon-capture modes on and off: notification, floating
 * window, clipboard copy, automatic mode and a hook-framework mode. Each switch is saved through
 * PrefsUtil, and the notify and float switches are also announced by broadcast. onCreate starts an
 * async fetch of the support contact, then binds views, and refreshState loads the saved values
 * into the switches. onResume re-syncs the switches that depend on permissions. onPause derives
 * the xposed_open/access_open pair from xposed_first and is_main_auto_open and pushes it through
 * ConfigUtil. configLoaded and xposedFirst are shared by the click handler, the switch listeners
 * and the config callbacks, and decide when a change may be pushed.
 */
package com.torvovex.helper.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.accessib.coupon.lib.utils.AccessibilityUtils;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.app.taoquanbang.R;
import com.common.cliplib.network.http.RbCommonParams;
import com.common.cliplib.network.http.SimpleCallback;
import com.common.cliplib.util.TipViewController;
import com.common.cliplib.util.ClipboardUtil;
import com.common.cliplib.util.GsonHolder;
import com.common.cliplib.util.ChannelUtil;
import com.url.coupon.lib01.MainAgent;
import com.url.coupon.lib01.common.InterfaceReceiver;
import com.url.coupon.lib01.common.interfaze.ConfigUtil;
import com.url.coupon.lib01.xposed.XposedEnable;
import com.yn.rebate.network.data.WxCustomModel;
import com.yn.rebate.network.http.WxCustomResParams;
import com.yn.rebate.view.ConfirmDialog;
import com.torvovex.helper.utils.XposedUtil;
import com.torvovex.helper.utils.TipPopupUtil;
import com.torvovex.helper.utils.StatusBarUtils;
import com.torvovex.helper.utils.DensityUtil2;
import com.torvovex.helper.utils.FloatWindowUtils;
import com.torvovex.helper.utils.LogUtils;
import com.torvovex.helper.utils.HostsUtil;
import com.torvovex.helper.utils.NotificationPermissionUtil;
import com.torvovex.helper.utils.NotificationHelper;
import com.torvovex.helper.utils.PrefsUtil;
import com.torvovex.helper.view.SimpleDialog;
import com.torvovex.helper.view.DialogShower;

import java.util.Map;

import org.xutils.x;

public class FunctionSettingActivity extends BaseActivity {

    /**
     * Preference keys. XPOSED_OPEN_KEY and AUTO_OPEN_KEY also form the suffix of the keys in the
     * config map read by applyConfigMap.
     */
    public static final String XPOSED_OPEN_KEY = "xposed_open";
    public static final String AUTO_OPEN_KEY = "auto_open";
    public static final String XPOSED_FIRST_KEY = "xposed_first";
    public static final String ACCESS_OPEN_KEY = "access_open";

    private SwitchCompat floatSwitch;
    private SwitchCompat notifySwitch;
    private SwitchCompat manualSwitch;
    private SwitchCompat xposedSwitch;
    private SwitchCompat autoSwitch;

    private RelativeLayout floatRow;
    private RelativeLayout notifyRow;
    private RelativeLayout autoClickRow;
    private RelativeLayout manualClickRow;
    private RelativeLayout xposedRow;

    private TextView xposedHint;
    private ProgressBar xposedProgress;

    private TextView logoutView;
    private PopupWindow customerPopup;

    /**
     * Mirrors of the switch states. They are recomputed from preferences and, for notify and
     * float, also from the current permission.
     */
    private boolean notifyOpen = true;
    private boolean runningOpen;
    private boolean floatOpen = true;

    private boolean autoOpen = true;
    private boolean copyAutoOpen = true;

    private boolean defaultEnabled = true;
    /**
     * Lets onActivityResult recognise the return from the system notification settings opened by
     * openNotificationSettings.
     */
    private final int NOTIFY_REQUEST_CODE = 122;
    /**
     * Set to true only by applyConfigMap, after a config map has arrived. hideXposedRow and
     * showXposedInactive set it back to false. It decides whether auto-switch changes and onPause
     * push config on API 23 and below, and whether the hook row can be toggled.
     */
    private boolean configLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function_setting);

        StatusBarUtils.setStatusBarColor(this, (ViewGroup) getWindow().getDecorView(), true, R.color.colorPrimary);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The fetch is asynchronous, so the contact fields keep their defaults until a response
        // arrives, and a popup opened before then shows the defaults.
        loadWechatInfo();

        // Listeners are attached before refreshState runs. When a stored value differs from the
        // layout's initial switch state, the setChecked calls there fire the listeners, which
        // write preferences and send broadcasts.
        bindViews();
    }

    public static final String appCode = "support_wx_001";
    public static final String assistantName = "在线客服";
    /**
     * Defaults shown in the support popup; they stay in place if the request fails or returns no
     * data.
     */
    private String wechatNumber = appCode;
    private String wechatName = assistantName;

    private void loadWechatInfo() {
        RbCommonParams params = new RbCommonParams("https://service.example/api.php/Wx/getwx");
        // Adds the channel parameter before posting; the response is parsed as WxCustomResParams.
        ChannelUtil.addChannel(params);
        x.http().post(params, new SimpleCallback<WxCustomResParams>() {
            @Override
            public void onSuccess(WxCustomResParams result) {
                LogUtils.log("GET_WX_CUSTOM result " + GsonHolder.getGson().toJson(result));
                if (result != null) {
                    WxCustomModel data = result.getData();
                    // Both fields are overwritten only when the result and its data are present;
                    // the getter values are used without further checks.
                    if (data != null) {
                        wechatName = data.getWeixinname();
                        wechatNumber = data.getWeixinnumber();
                    }
                }
            }

            @Override
            public void onError(Throwable exception, boolean isOnCallback) {
                // Failure is only logged, so the defaults stay in effect.
                LogUtils.log("GET_WX_CUSTOM onError " + exception);
            }
        });
    }

    private void bindViews() {
        logoutView = findViewById(R.id.login_out_rl);
        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLogoutDialog();
            }
        });

        manualClickRow = findViewById(R.id.funsetting_manual_clicl_rl);
        manualSwitch = findViewById(R.id.funsetting_manual_clicl_switch);

        xposedHint = findViewById(R.id.permiss_access_click_hint_tv);

        autoClickRow = findViewById(R.id.funsetting_auto_click_rl);
        autoSwitch = findViewById(R.id.funsetting_auto_click_switch);

        xposedRow = findViewById(R.id.funsetting_xposed_click_rl);
        xposedSwitch = findViewById(R.id.funsetting_xposed_click_switch);
        xposedProgress = findViewById(R.id.xposed_checking);

        notifySwitch = findViewById(R.id.funsetting_notify_click_switch);
        notifyRow = findViewById(R.id.funsetting_notify_click_rl);
        floatRow = findViewById(R.id.funsetting_float_click_rl);
        floatSwitch = findViewById(R.id.funsetting_float_click_switch);

        // Saves notify_open and sends NOTIFY_RUN or NOTIFY_CANCEL for whichever component listens
        // for them.
        notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                notifyOpen = isChecked;
                PrefsUtil.put("notify_open", notifyOpen);
                if (notifyOpen) {
                    sendBroadcast(new Intent("com.app.taoquanbang.brocast.helper.NOTIFY_RUN"));
                } else {
                    sendBroadcast(new Intent("com.app.taoquanbang.brocast.helper.NOTIFY_CANCEL"));
                }
            }
        });

        floatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                floatOpen = isChecked;
                PrefsUtil.put("show_float_open", floatOpen);
                if (floatOpen) {
                    // Skips the show broadcast when the floating view is already on screen, so it
                    // is not requested twice.
                    if (!TipViewController.getInstance().isShowView()) {
                        sendBroadcast(new Intent("com.app.taoquanbang.brocast.helper.SHOW_FLOAT_OPEN"));
                    }

                } else {
                    sendBroadcast(new Intent("com.app.taoquanbang.brocast.helper.SHOW_FLOAT_CLOSE"));
                }
                // Re-derives both the notify and float switches from preferences and permissions.
                // Example: turning float on without overlay permission and without float_open_fail
                // saves true, but refreshFloatState then computes false. setChecked(false) fires
                // this listener again, which saves false and sends the close broadcast; the switch
                // ends up off.
                refreshNotifyState();
            }
        });

        manualSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                copyAutoOpen = isChecked;
                PrefsUtil.put("copy_open", copyAutoOpen);

                refreshCopyState();
            }
        });

        xposedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Mirrors the switch into xposedFirst and xposed_first. onPause later turns this
                // value into the xposed_open/access_open pair.
                xposedFirst = isChecked;
                LogUtils.log("save KEY_XPOSE_FIRST " + xposedFirst);
                PrefsUtil.put(XPOSED_FIRST_KEY, xposedFirst);
                // When this mode is turned off while main auto mode is on and the accessibility
                // service is enabled, a tip anchored to the switch is shown.
                if (!xposedFirst && PrefsUtil.getBoolean("is_main_auto_open", false)
                        && AccessibilityUtils.isAccessibilityServiceEnabled(FunctionSettingActivity.this)) {
                    TipPopupUtil.showTip(buttonView, getString(R.string.access_first_hit));
                }
            }
        });

        autoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                autoOpen = isChecked;
                PrefsUtil.put(AUTO_OPEN_KEY, autoOpen);
                refreshRunNotify();
                // Above API 23 every change is pushed at once; on older versions only after a
                // config map has been loaded. The hook flag sent is the current xposedFirst.
                if (isAboveAndroid6() || configLoaded) {
                    updateXposedConfig(xposedFirst, autoOpen);
                }
            }
        });

        // Every row shares one listener that dispatches on the view id.
        xposedRow.setOnClickListener(clickListener);
        autoClickRow.setOnClickListener(clickListener);
        manualClickRow.setOnClickListener(clickListener);

        notifyRow.setOnClickListener(clickListener);
        floatRow.setOnClickListener(clickListener);

        findViewById(R.id.funsetting_permission_click_rl).setOnClickListener(clickListener);
        findViewById(R.id.funsetting_question_click_rl).setOnClickListener(clickListener);
        findViewById(R.id.funsetting_connect_click_rl).setOnClickListener(clickListener);
        findViewById(R.id.funsetting_connect_weichat_click_rl).setOnClickListener(clickListener);
        findViewById(R.id.funsetting_about_click_rl).setOnClickListener(clickListener);
        findViewById(R.id.funsetting_hosts_click_rl).setOnClickListener(clickListener);

        // Both contact rows are hidden whenever XposedUtil.isWithoutQQConnect returns false.
        if (!XposedUtil.isWithoutQQConnect(this)) {
            findViewById(R.id.funsetting_connect_click_rl).setVisibility(View.GONE);
            findViewById(R.id.funsetting_connect_weichat_click_rl).setVisibility(View.GONE);
        }

        refreshState();
    }

    private void updateLogoutVisibility() {
        // The logout entry shows only while a non-empty wechat_id is stored. onResume calls this
        // method, so the entry appears after returning from a login.
        if (TextUtils.isEmpty(PrefsUtil.getString("wechat_id", ""))) {
            logoutView.setVisibility(View.GONE);
        } else {
            logoutView.setVisibility(View.VISIBLE);
        }
    }

    private void showLogoutDialog() {
        // The logout callbacks do nothing, and the stored profile values are cleared at once
        // without waiting for the logout result. The dialog is dismissed whether or not the user
        // confirmed.
        new ConfirmDialog(this, R.style.dialog, "是否要退出登录？", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(Dialog dialog, boolean confirm) {
                if (confirm) {
                     AlibcLogin.getInstance().logout(new AlibcLoginCallback() {
                     @Override
                     public void onSuccess(int i) {


                     }

                     @Override
                     public void onFailure(int code, String msg) {


                     }
                     });
                    PrefsUtil.put("wechat_id", "");
                    PrefsUtil.put("wechat_name", "");
                    PrefsUtil.put("wechat_iconurl", "");
                    PrefsUtil.put("encourage_info_sp", "");
                    PrefsUtil.put("encourage_info_sp", "");
                    PrefsUtil.put("qrcode_img", "");
                    // user_level is reset to the integer 0, while the other profile values are
                    // reset to empty strings.
                    PrefsUtil.put("user_level", 0);
                    PrefsUtil.put("user_super", "");
                    PrefsUtil.put("firstCl", "");
                    logoutView.setVisibility(View.GONE);

                }
                dialog.dismiss();
            }
        }).show();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.funsetting_xposed_click_rl) {
                // While the hook mode is on, a click always turns it off.
                if (xposedFirst) {
                    xposedSwitch.setChecked(xposedFirst ? false : true);
                } else {
                    // Turning the mode on is refused with a tip unless a config map has loaded, or
                    // the framework reports enabled on API 23 or lower. Example: on API 28 with
                    // the check still pending or failed, configLoaded is false, so the tip shows
                    // even when the framework is enabled.
                    if (!configLoaded && (!XposedEnable.isEnable() || isAboveAndroid6())) {
                        // The tip says either that the framework is missing or that this app is
                        // not active in it.
                        if (!MainAgent.isXposedFrameInstall()) {
                            TipPopupUtil.showTip(v, getString(R.string.xposed_not_frame_hit));
                        } else {
                            TipPopupUtil.showTip(v, String.format(getString(R.string.xposed_not_active_hit), getString(R.string.app_name)));
                        }
                    } else {
                        xposedSwitch.setChecked(xposedSwitch.isChecked() ? false : true);
                    }
                }
            } else if (id == R.id.funsetting_auto_click_rl) {
                // Turning automatic mode off goes through a confirmation dialog; turning it on
                // toggles straight away.
                if (autoOpen) {
                    confirmSwitchChange("关闭意味着您需要手动领券，是否需要继续关闭？", autoSwitch);
                } else {
                    autoSwitch.setChecked(autoSwitch.isChecked() ? false : true);
                }
            } else if (id == R.id.funsetting_manual_clicl_rl) {
                if (copyAutoOpen) {
                    confirmSwitchChange("关闭意味着您需要手动领券，是否需要继续关闭？", manualSwitch);
                } else {
                    manualSwitch.setChecked(manualSwitch.isChecked() ? false : true);
                }
            } else if (id == R.id.funsetting_notify_click_rl) {
                // The switch can be toggled only when notification permission is granted.
                // Otherwise the user is sent to the system settings, and onActivityResult handles
                // the return.
                if (NotificationPermissionUtil.isEnabled(getApplicationContext())) {
                    notifySwitch.setChecked(notifySwitch.isChecked() ? false : true);
                } else {
                    Toast.makeText(getApplicationContext(), "请打开通知栏权限", Toast.LENGTH_SHORT).show();
                    openNotificationSettings(v);
                }
            } else if (id == R.id.funsetting_float_click_rl) {
                // Without overlay permission, and unless an earlier failure is recorded in
                // float_open_fail, show_float_open is saved as true before the permission is
                // requested. refreshFloatState in onResume then shows the switch on once
                // permission is granted.
                if (!FloatWindowUtils.hasPermission(FunctionSettingActivity.this)
                        && !PrefsUtil.getBoolean("float_open_fail", false)) {
                    PrefsUtil.put("show_float_open", true);
                    boolean isCheck = FloatWindowUtils.requestPermission(v);
                    // When requestPermission returns false, the switches are re-synced at once
                    // instead of waiting for onResume.
                    if (!isCheck) {
                        refreshNotifyState();
                    }

                } else {
                    floatSwitch.setChecked(floatSwitch.isChecked() ? false : true);
                }
            } else if (id == R.id.funsetting_question_click_rl) {
                startActivity(new Intent(FunctionSettingActivity.this, HelperUserActivity.class));
            } else if (id == R.id.funsetting_permission_click_rl) {
                startActivity(new Intent(FunctionSettingActivity.this, OpenPermissionActivity.class));
            } else if (id == R.id.funsetting_connect_click_rl) {
                // openQqContact returns false when no installed activity handles its link.
                boolean isOpen = openQqContact();
                if (!isOpen) {
                    TipPopupUtil.showTip(v, "未安装手Q或安装的版本不支持");
                }
            } else if (id == R.id.funsetting_about_click_rl) {
                showAbout();
            } else if (id == R.id.funsetting_hosts_click_rl) {
                // Passes the host name and the hosts-file entry line to HostsUtil.checkHosts.
                HostsUtil.checkHosts(FunctionSettingActivity.this, "s.click.taobao.com", "#127.0.0.1 s.click.taobao.com");
            } else if (id == R.id.funsetting_connect_weichat_click_rl) {
                showWechatCustomerPopup();
            }
        }
    };

    private void showWechatCustomerPopup() {
        // Builds a full-screen popup with a dimmed background that ignores outside touches. It
        // closes through close_bt or when a contact link is tapped, and customerPopup is kept so
        // the link span can dismiss it.
        View popupView = LayoutInflater.from(this).inflate(
                R.layout.popupwindow_wechat_customer, null, false);
        TextView textTv = popupView.findViewById(R.id.wechat_customer_tv);
        // Fills in the contact text before the popup is created, using whatever number and name
        // the fetch has produced so far.
        fillCustomerText(textTv, R.string.wechat_customer_info);
        customerPopup = new PopupWindow(popupView,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        customerPopup.setOutsideTouchable(false);
        customerPopup.setBackgroundDrawable(getResources().getDrawable(R.color.percent_black));
        customerPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        popupView.findViewById(R.id.close_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customerPopup.dismiss();
                customerPopup = null;
            }
        });
    }

    /** Copies the customer service WeChat number and opens WeChat. */
    private class WechatLinkSpan extends ClickableSpan {
        private String url;

        WechatLinkSpan(String url) {
            this.url = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Link text is drawn in a fixed colour, without underline, in fake bold, at 13sp
            // converted to pixels.
            ds.setColor(Color.parseColor("#ffd798"));
            ds.setUnderlineText(false);
            ds.setFakeBoldText(true);
            ds.setTextSize(DensityUtil2.sp2px(FunctionSettingActivity.this, 13f));
        }

        @Override
        public void onClick(View widget) {
            // Copies wechatNumber whichever of the two links was tapped.
            ClipboardUtil.setText(FunctionSettingActivity.this, wechatNumber);
            Toast.makeText(getApplicationContext(), "成功复制微信号", Toast.LENGTH_LONG).show();
            if (!launchApp("com.tencent.mm")) {
                Toast.makeText(getApplicationContext(), "请先安装微信", Toast.LENGTH_SHORT).show();
            }

            // Closes and drops the popup once a link has been handled, so a later tap finds null
            // and does nothing here.
            if (customerPopup != null && customerPopup.isShowing()) {
                customerPopup.dismiss();
                customerPopup = null;
            }
        }
    }

    private boolean launchApp(String packageName) {
        // Any exception from the lookup or the launch leaves the result false, and the caller then
        // shows the install toast.
        boolean openFlag = false;
        try {
            PackageManager packageManager = getPackageManager();
            Intent openAppIntent = packageManager.getLaunchIntentForPackage(packageName);
            startActivity(openAppIntent);
            openFlag = true;
        } catch (Exception e) {
        }
        return openFlag;
    }

    private void fillCustomerText(TextView textTv, int resourceId) {
        // Wraps the number and name in 【】 and places each inside an anchor with the same href. The
        // anchors go into the resource string's two placeholders; for example the default number
        // becomes the link text 【support_wx_001】.
        String tagNumber = "【" + wechatNumber + "】";
        String tagName = "【" + wechatName + "】";
        String result = String.format(getString(resourceId), "<a href='toApp'>" + tagNumber + "</a>", "<a href='toApp'>" + tagName + "</a>");

        textTv.setText(toSpanned(result));
        CharSequence text = textTv.getText();
        // Spans are swapped only when the stored text is Spannable; otherwise the links stay plain
        // URLSpans.
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) textTv.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            // Replace the plain link spans with clickable copy spans
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // clearSpans removes every span copied from the parsed HTML. Only the replacement link
            // spans, placed at each URLSpan's old start and end, remain.
            style.clearSpans();
            for (URLSpan url : urls) {
                WechatLinkSpan myURLSpan = new WechatLinkSpan(url.getURL());
                style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textTv.setText(style);
        }
        // A link movement method is needed for taps on the spans to reach onClick.
        textTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private Spanned toSpanned(String src) {
        // Single-argument Html.fromHtml; the returned Spanned carries a URLSpan for each anchor.
        return Html.fromHtml(src);
    }

    private void showAbout() {
        PackageManager packagemanager = getPackageManager();
        // Literal fallback used if the package info lookup throws NameNotFoundException.
        String version = "3.1";
        String channelId = ChannelUtil.getChannel();
        try {
            PackageInfo packageinfo = packagemanager.getPackageInfo(getPackageName(), 0);
            version = packageinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            protected void onBuildDone(com.torvovex.helper.view.Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ((SimpleDialog) dialog).getMessageView().setMovementMethod(LinkMovementMethod.getInstance());
                super.onBuildDone(dialog);
            }
        };

        String contentFormat = getString(R.string.about_content);
        String about = String.format(contentFormat, version);

        // Only the yq001 channel gets an extra line. contentFormat is reused as the format for
        // that line and prefixed with a line break.
        if ("yq001".equals(channelId)) {
            contentFormat = "<br />" + getString(R.string.new_version);
            about += String.format(contentFormat, "<a href='http://www.coolapk.com/apk/com.torvovex.helper'>@酷安</a>");
        }

        builder.message(Html.fromHtml(about)).title(getString(R.string.about)).positiveAction("确认");
        DialogShower.newInstance(builder).show(getSupportFragmentManager(), null);
    }

    private boolean openQqContact() {
        String keyString = "YOUR_QQ_GROUP_KEY";
        Intent i = new Intent();
        i.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
                + keyString));

        // Any exception from startActivity, such as when no activity handles the scheme, makes the
        // method return false.
        boolean startCall = true;
        try {
            startActivity(i);
        } catch (Exception e) {
            startCall = false;
        }
        return startCall;
    }

    private void openNotificationSettings(View view) {
        try {
            Intent localIntent = new Intent();
            // Targets the system settings activity by explicit class name and passes the package
            // and uid as extras. If the component does not exist, the Throwable is caught and a
            // tip is shown.
            localIntent.setClassName("com.android.settings", "com.android.settings.Settings$AppNotificationSettingsActivity");
            localIntent.putExtra("app_package", getPackageName());
            localIntent.putExtra("app_uid", getApplicationInfo().uid);
            startActivityForResult(localIntent, NOTIFY_REQUEST_CODE);
        } catch (Throwable e) {
            TipPopupUtil.showTipRes(view, R.string.open_setting_failed_diy);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If permission was granted while in settings, notify_open is forced to true and the
        // notification is refreshed; if not, nothing changes.
        if (requestCode == NOTIFY_REQUEST_CODE) {
            if (NotificationPermissionUtil.isEnabled(this)) {
                PrefsUtil.put("notify_open", true);

                refreshNotifyState();
                refreshRunNotify();
            }
        }
    }

    private void refreshState() {
        // refreshNotifyState also refreshes the float switch, so all permission-based switches are
        // set before the stored auto and hook values. Defaults are true for auto and false for the
        // hook mode.
        refreshNotifyState();
        refreshCopyState();

        autoOpen = PrefsUtil.getBoolean(AUTO_OPEN_KEY, true);
        autoSwitch.setChecked(autoOpen);

        xposedFirst = PrefsUtil.getBoolean(XPOSED_FIRST_KEY, false);
        LogUtils.log("KEY_XPOSE_FIRST " + xposedFirst);
        xposedSwitch.setChecked(xposedFirst);

        // Shows the not-active hint whenever the framework reports itself disabled.
        if (!XposedEnable.isEnable()) {
            xposedHint.setVisibility(View.VISIBLE);
            xposedHint.setText(String.format(getString(R.string.xposed_not_active_hit), getString(R.string.app_name)));
            xposedHint.setTextColor(Color.RED);
        }

        // Above API 23 the hook switch is replaced by a progress bar and a detecting hint until
        // checkXposedConfig's callback restores it.
        if (isAboveAndroid6()) {
            xposedProgress.setVisibility(View.VISIBLE);
            xposedSwitch.setVisibility(View.GONE);
            xposedHint.setVisibility(View.VISIBLE);
            xposedHint.setText("正在检测...");
            xposedHint.setTextColor(Color.RED);
            checkXposedConfig();
        }

        // Runs last, so a missing framework or an unsupported device hides the row and clears
        // xposed_first even after the steps above.
        if (!MainAgent.isXposedFrameInstall() || !XposedUtil.isSupport()) {
            hideXposedRow();
        }
    }

    public void refreshFloatState() {
        boolean isCheck = FloatWindowUtils.hasPermission(this);
        // A failed permission request counts as granted
        if (PrefsUtil.getBoolean("float_open_fail", false)) {
            isCheck = true;
        }
        floatOpen = PrefsUtil.getBoolean("show_float_open", true) && isCheck;

        floatSwitch.setChecked(floatOpen);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-syncs the notification, float state and logout entry after returning from permission
        // screens or login.
        refreshRunNotify();
        refreshFloatState();
        updateLogoutVisibility();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Maps the two stored flags onto the pair saved for the config service. If main auto mode
        // is off, both are false. If it is on, xposed_open copies xposed_first and access_open is
        // its opposite. In every branch xposedFirst ends equal to the stored xposed_first.
        boolean isOpen = PrefsUtil.getBoolean(XPOSED_FIRST_KEY, false);
        if (!PrefsUtil.getBoolean("is_main_auto_open", false)) {
            if (isOpen) {
                xposedFirst = true;
            } else {
                xposedFirst = false;
            }
            PrefsUtil.put(XPOSED_OPEN_KEY, false);
            PrefsUtil.put(ACCESS_OPEN_KEY, false);
        } else {
            if (isOpen) {
                xposedFirst = true;
                PrefsUtil.put(XPOSED_OPEN_KEY, true);
                PrefsUtil.put(ACCESS_OPEN_KEY, false);
            } else {
                xposedFirst = false;
                PrefsUtil.put(XPOSED_OPEN_KEY, false);
                PrefsUtil.put(ACCESS_OPEN_KEY, true);
            }
        }

        refreshRunNotify();
        // The derived xposed_open is pushed together with autoOpen, under the same API and
        // configLoaded condition as the auto switch.
        if (isAboveAndroid6() || configLoaded) {
            updateXposedConfig(PrefsUtil.getBoolean(XPOSED_OPEN_KEY, false), autoOpen);
        }
    }

    public void refreshNotifyState() {
        boolean isCheck = NotificationPermissionUtil.isEnabled(this);
        // The switch is on only while both the preference and the permission allow it. NOTIFY_RUN
        // is sent on every refresh in which it is on, not only when it changes.
        notifyOpen = PrefsUtil.getBoolean("notify_open", true) && isCheck;
        if (notifyOpen) {
            sendBroadcast(new Intent("com.app.taoquanbang.brocast.helper.NOTIFY_RUN"));
        }
        notifySwitch.setChecked(notifyOpen);

        refreshFloatState();
        runningOpen = PrefsUtil.getBoolean("show_running_open", true);
    }

    public void refreshCopyState() {
        copyAutoOpen = PrefsUtil.getBoolean("copy_open", true);
        manualSwitch.setChecked(copyAutoOpen);
        if (copyAutoOpen) {
        }
    }

    public void refreshRunNotify() {
        if (autoOpen || xposedFirst || !defaultEnabled) {
        }

        // The shared notification is refreshed only while notify_open (default true) is set.
        if (PrefsUtil.getBoolean("notify_open", true)) {
            NotificationHelper helper = NotificationHelper.getInstance(this);
            helper.refresh();
        }
    }

    private void confirmSwitchChange(String message, final SwitchCompat switchView) {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            protected void onBuildDone(com.torvovex.helper.view.Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                super.onBuildDone(dialog);
            }

            @Override
            public void onNegativeActionClicked(DialogShower shower) {
                switchView.setChecked(!switchView.isChecked());
                super.onNegativeActionClicked(shower);
            }
        };

        // The labels are swapped: the positive action is labelled 取消 and only closes the dialog,
        // while the negative action labelled 确认 flips the switch. Since the dialog is shown only
        // for turning a mode off, confirming turns it off.
        builder.message(message).positiveAction("取消").negativeAction("确认");
        DialogShower.newInstance(builder).show(getSupportFragmentManager(), null);
    }

    /**
     * In-memory copy of xposed_first; hideXposedRow and showXposedInactive force it to false.
     */
    private boolean xposedFirst = false;

    private boolean isAboveAndroid6() {
        // True only for API levels strictly above M (23).
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.M;
    }

    private void checkXposedConfig() {
        // Asynchronous. The callback first brings back the hook switch, then either applies the
        // map or, on null, hides the row when the framework is missing. In every other null case
        // it shows the not-active hint.
        ConfigUtil.getConfig(this, new InterfaceReceiver() {
            @Override
            protected void onCallBackConfig(Map<String, Boolean> configs) {
                xposedProgress.setVisibility(View.GONE);
                xposedSwitch.setVisibility(View.VISIBLE);
                if (configs != null) {
                    LogUtils.log("get configs : " + configs.toString());
                    applyConfigMap(configs);
                } else {
                    LogUtils.log("get configs : null");
                    if (!MainAgent.isXposedFrameInstall()) {
                        LogUtils.log("get configs : xposed not install");
                        hideXposedRow();
                    } else if (!XposedEnable.isEnable()) {
                        LogUtils.log("get configs : xposed not active");
                        showXposedInactive();
                    } else {
                        LogUtils.log("get configs null but xposed hold package");
                        showXposedInactive();
                    }
                }
            }
        });
    }

    private void updateXposedConfig(boolean xposedOpen, boolean accessOpen) {
        // Sends both flags for this package. The result is acted on only above API 23, using the
        // same handling as checkXposedConfig; on older versions the returned map is ignored.
        ConfigUtil.update(this, getPackageName(), xposedOpen, accessOpen, new InterfaceReceiver() {

            @Override
            protected void onCallBackConfig(Map<String, Boolean> configs) {
                if (isAboveAndroid6()) {
                    if (configs != null) {
                        LogUtils.log("update configs : " + configs.toString());
                        applyConfigMap(configs);
                    } else {
                        LogUtils.log("update configs : null");
                        if (!MainAgent.isXposedFrameInstall()) {
                            LogUtils.log("update configs : xposed not install");
                            hideXposedRow();
                        } else if (!XposedEnable.isEnable()) {
                            LogUtils.log("update configs : xposed not active");
                            showXposedInactive();
                        } else {
                            LogUtils.log("update configs null but xposed hold package");
                            showXposedInactive();
                        }
                    }
                }
            }
        });
    }

    // Config keys are prefixed with the package name
    private void applyConfigMap(Map<String, Boolean> configs) {
        // Only the auto key is read. If the map lacks it, autoOpen keeps its current value. Either
        // way configLoaded becomes true, the auto switch is set from autoOpen and the hint is
        // hidden.
        String xposedkey = getPackageName() + "@" + XPOSED_OPEN_KEY;
        String autokey = getPackageName() + "@" + AUTO_OPEN_KEY;
        if (configs != null && configs.keySet().contains(autokey)) {
            autoOpen = configs.get(autokey);
        }
        configLoaded = true;
        autoSwitch.setChecked(autoOpen);
        xposedHint.setVisibility(View.GONE);
    }

    private void hideXposedRow() {
        // Also hides the divider and clears xposed_first, so the next onPause derives xposed_open
        // as false.
        configLoaded = false;
        xposedFirst = false;
        xposedRow.setVisibility(View.GONE);
        findViewById(R.id.funsetting_xposed_click_drivider).setVisibility(View.GONE);
        PrefsUtil.put(XPOSED_FIRST_KEY, false);
        xposedHint.setVisibility(View.GONE);
    }

    private void showXposedInactive() {
        // Keeps the row visible but resets the hook state and shows the red not-active hint, so
        // later clicks on the row are refused.
        configLoaded = false;
        xposedFirst = false;
        PrefsUtil.put(XPOSED_FIRST_KEY, false);
        xposedHint.setVisibility(View.VISIBLE);
        xposedHint.setText(String.format(getString(R.string.xposed_not_active_hit), getString(R.string.app_name)));
        xposedHint.setTextColor(Color.RED);
    }

}
