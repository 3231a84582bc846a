/*
 * Sets up the application process at startup. It sets debug flags for several SDKs from the build
 * flag, then starts the accessibility and clipboard agents, sharing, trade and push services. It
 * then tags the device for push and fires two asynchronous POSTs whose replies overwrite static
 * fields. Those statics are process-wide shared state: they start with built-in defaults and
 * change only when a reply carries usable values, so a reader may see either value depending on
 * timing. It also keeps font scale at the default by resetting the resources configuration
 * whenever a scaled font appears.
 */
package com.torvovex.helper;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.accessib.coupon.lib.AccessAgent;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.app.taoquanbang.R;
import com.client.statistics.ClientStatAgent;
import com.common.cliplib.ClipAgent;
import com.common.cliplib.network.http.GetGoldConfigParams;
import com.common.cliplib.network.http.GoldConfigResponse;
import com.common.cliplib.network.http.RbCommonParams;
import com.common.cliplib.network.http.SimpleCallback;
import com.common.cliplib.util.ChannelUtil;
import com.common.cliplib.util.DeviceInfoHelper;
import com.common.cliplib.util.GsonHolder;
import com.common.cliplib.util.NetWork;
import com.common.cliplib.util.TipViewController;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.url.coupon.lib01.MainAgent;
import com.yn.rebate.network.data.BatchRuleModel;
import com.yn.rebate.network.http.BatchRuleResParams;
import com.torvovex.helper.activity.MainActivity;
import com.torvovex.helper.network.data.AdModel;
import com.torvovex.helper.utils.AdUtil;
import com.torvovex.helper.utils.AppInitializer;
import com.torvovex.helper.utils.GsonUtils;
import com.torvovex.helper.utils.LogUtils;
import com.torvovex.helper.utils.NetTools;
import com.torvovex.helper.utils.PrefsUtil;
import com.torvovex.helper.utils.XposedUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.xutils.x;

public class TorvoVexApp extends Application {

    /**
     * Ad lists keyed by an integer; the TreeMap keeps the keys in ascending order.
     */
    public static Map<Integer, List<AdModel>> adCache = new TreeMap<>();
    /**
     * Set inside initTradeSdk, so it stays null until onCreate reaches that call.
     */
    public static TorvoVexApp instance = null;

    /**
     * Stays false until a config reply with state true reports audit equal to 1; an error leaves
     * it unchanged.
     */
    public static boolean commissionEnabled = false;

    /**
     * Built-in defaults that loadBatchRules replaces only when the server sends a non-empty rule
     * or a non-zero page size; maxItems is not changed here.
     */
    public static String loadMoreRule = "section.order-cont.btomshow div.order-more";
    public static int pageSize = 15;
    public static int maxItems = 63;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that logging from the calls below follows the build flag.
        LogUtils.debug = BuildConfig.DEBUG;
        GsonUtils.init(this);
        // MainAgent is started only when XposedUtil.isSupport() returns true.
        if (XposedUtil.isSupport()) {
            MainAgent.init(this);
        }
        ClientStatAgent.setLogDebug(BuildConfig.DEBUG);
        ClipAgent.setDebug(BuildConfig.DEBUG);
        AccessAgent.setDebug(BuildConfig.DEBUG);
        // Two page entries, both MainActivity paired with 3, are handed to AccessAgent.init.
        List mPages = new ArrayList<>();
        Pair categoryPager = new Pair<>(MainActivity.class, 3);
        Pair floorPager = new Pair<>(MainActivity.class, 3);
        mPages.add(categoryPager);
        mPages.add(floorPager);
        AccessAgent.init(this, mPages);
        ClipAgent.setTorchFrame(AdUtil.getTorchFrame());
        initPlatformSdks(BuildConfig.DEBUG);
        initTradeSdk(this);
        JPushInterface.setDebugMode(BuildConfig.DEBUG);
        JPushInterface.init(this);

        // Push tags are the app key with dots turned into underscores (for example "a.b.c" becomes
        // "a_b_c") plus the current network type.
        String appKey = NetTools.getAppKey(this);
        String networkType = NetWork.getNetworkType(this);
        String tagName = appKey.replace(".", "_");
        Set<String> tags = new HashSet<>();
        tags.add(tagName);
        tags.add(networkType);
        JPushInterface.setTags(this, 1, tags);
        // The alias is the decimal hashCode of the device id, which can be negative (for example
        // "-12345"); no alias is set when the id is empty.
        String deviceid = DeviceInfoHelper.getInstance(this)
                .getDeviceId();
        if (!TextUtils.isEmpty(deviceid))
            JPushInterface.setAlias(this, 1, deviceid.hashCode() + "");
        // Both tab-click flags are reset to false on every process start.
        PrefsUtil.put("is_eleven_tab_click", false);
        PrefsUtil.put("is_choiceness_tab_click",false);
        AppInitializer.init(this);
        // Both requests are asynchronous; onCreate does not wait, and their replies may arrive in
        // either order.
        loadCommissionConfig();
        loadBatchRules();
        TipViewController.getInstance().setDomain("http://rebate.example/api.php");
    }

    /**
     * Posts the channel-tagged request for import rules and, on success, copies the usable fields
     * into loadMoreRule and pageSize.
     */
    private void loadBatchRules() {
        RbCommonParams params = new RbCommonParams(
                "http://rebate.example/api.php" + "/Order/getImportRule");
        ChannelUtil.addChannel(params);

        x.http().post(params, new SimpleCallback<BatchRuleResParams>() {

            @Override
            public void onSuccess(BatchRuleResParams result) {
                handleBatchRules(result);
            }

            public void handleBatchRules(BatchRuleResParams response) {
                LogUtils.info("GET_BATCH_RULE" + " result "
                        + GsonHolder.getGson().toJson(response));
                if (response != null) {
                    BatchRuleModel data = response.getData();
                    if (data != null) {
                        // An empty rule or a page size of 0 keeps the current value, so a partial
                        // reply cannot blank out the defaults.
                        if (!TextUtils.isEmpty(data.getLoadmorerule())) {
                            loadMoreRule = data.getLoadmorerule();
                        }
                        if (data.getPagesize() != 0) {
                            pageSize = data.getPagesize();
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                LogUtils.info("GET_BATCH_RULE" + " onError " + throwable);
            }

        });
    }

    /**
     * Fetches the config for this channel; a reply with state true sets commissionEnabled and
     * passes the data to TipViewController.
     */
    private void loadCommissionConfig() {
        GetGoldConfigParams params = new GetGoldConfigParams(
                "http://rebate.example/api.php" + "/Config/info");
        params.setChannel(ChannelUtil.getChannel());
        x.http().post(params, new SimpleCallback<GoldConfigResponse>() {

            @Override
            public void onSuccess(GoldConfigResponse result) {
                handleGoldConfig(result);
            }

            public void handleGoldConfig(GoldConfigResponse response) {
                LogUtils.info("loadCommissionConfig" + " onSuccess result: "
                        + GsonUtils.getGson().toJson(response));
                // Audit 1 enables commission; any other value, such as 2, disables it.
                // setCommissionConfig still runs when data is null, as long as state is true.
                if (response != null && response.isState()) {
                    if (response.getData() != null) {
                        commissionEnabled = response.getData().getAudit() == 1;
                    }
                    TipViewController.getInstance().setCommissionConfig(response.getData());
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                LogUtils.info("loadCommissionConfig" + " onError: "
                        + throwable);
            }

        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Calling getResources here applies the font-scale reset before the superclass handles the
        // change.
        if (newConfig.fontScale != 1) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        if (resources.getConfiguration().fontScale != 1) {
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();
            resources.updateConfiguration(newConfig, resources.getDisplayMetrics());
        }
        return resources;
    }

    /**
     * Each sharing platform is registered only when both of its string resources are non-empty.
     */
    private void initPlatformSdks(boolean isDebug) {

        String WECHAT_ID = getApplicationContext().getString(R.string.WECHAT_ID);
        String WECHAT_SECRET = getApplicationContext().getString(R.string.WECHAT_SECRET);
        String QQ_ID = getApplicationContext().getString(R.string.QQ_ID);
        String QQ_KEY = getApplicationContext().getString(R.string.QQ_KEY);

        if (!TextUtils.isEmpty(WECHAT_ID) && !TextUtils.isEmpty(WECHAT_SECRET)) {
            PlatformConfig.setWeixin(WECHAT_ID, WECHAT_SECRET);
        }
        if (!TextUtils.isEmpty(QQ_ID) && !TextUtils.isEmpty(QQ_KEY)) {
            PlatformConfig.setQQZone(QQ_ID, QQ_KEY);
        }
        Config.DEBUG = isDebug;
        UMShareAPI.get(this);
    }

    private void initTradeSdk(Application application) {

        // Assigned before the asynchronous init starts, so instance is usable even if that init
        // fails.
        instance = (TorvoVexApp) application;
        // The init result is only logged; a failure does not stop the rest of onCreate.
        AlibcTradeSDK.asyncInit(this, new AlibcTradeInitCallback() {

            @Override
            public void onSuccess() {
                LogUtils.info("初始化成功");
            }

            @Override
            public void onFailure(int code, String msg) {
                LogUtils.error("初始化失败,错误码=" + code + " / 错误消息=" + msg);
            }

        });
    }

}
