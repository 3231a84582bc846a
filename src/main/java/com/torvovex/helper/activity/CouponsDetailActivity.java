/*
 * Shows one coupon's detail page in a WebView and lets that page call back into the activity.
 * onCreate takes the coupon and a from flag from the Intent. initViews builds the page URL from
 * the coupon, appends the stored user level, loads the URL, and chooses between the web content
 * with a share button and the empty layout. The page's script reaches startGoTaobao, startFunction
 * and startFunctionRebate through the object registered in initWebView. startFunction also posts a
 * claim record through uploadCouponLog before it opens the product link.
 */
package com.torvovex.helper.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.app.taoquanbang.R;
import com.common.cliplib.network.http.SimpleCallback;
import com.common.cliplib.util.DeviceInfoHelper;
import com.common.cliplib.util.NetWork;
import com.umeng.analytics.MobclickAgent;
import com.torvovex.helper.network.data.CouponModel;
import com.torvovex.helper.network.http.CouponLogParams;
import com.torvovex.helper.network.http.EncryptCommonResponse;
import com.torvovex.helper.utils.GsonUtils;
import com.torvovex.helper.utils.LogUtils;
import com.torvovex.helper.utils.PrefsUtil;
import com.torvovex.helper.utils.ShareHelper;
import com.torvovex.helper.utils.StatusBarUtils;
import com.torvovex.helper.utils.UrlOpener;

import org.xutils.common.Callback;
import org.xutils.x;

public class CouponsDetailActivity extends BaseActivity {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_COUPON_MODEL = "CouponModel";
    public static final String EXTRA_FROM = "from";
    private String title;

    private CouponModel coupon;

    private WebView webView;
    private ImageView shareButton;
    private ShareHelper shareHelper;

    private LinearLayout emptyLayout;
    private ImageView emptyImage;
    private TextView emptyText;

    private boolean isLoading = false;
    private boolean hasError = false;
    private boolean isDestroyed = false;
    /**
     * True when the caller asks for the detail URL to be built from the coupon itself rather than
     * taken from its h5 field.
     */
    private boolean fromExtra = false;

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        title = getIntent().getStringExtra(EXTRA_TITLE);
        // This is null when the extra is missing, and initViews then shows the empty layout and
        // hides the share button.
        coupon = (CouponModel) getIntent().getSerializableExtra(EXTRA_COUPON_MODEL);

        setContentView(R.layout.activity_couponsdetail);

        StatusBarUtils.setStatusBarColor(this, (ViewGroup) getWindow().getDecorView(),
                true, R.color.white);

        fromExtra = getIntent().getBooleanExtra(EXTRA_FROM, false);
        initViews();
    }

    private void initViews() {
        emptyLayout = findViewById(R.id.empty_view);
        emptyImage = findViewById(R.id.img_empty);
        emptyText = findViewById(R.id.tv_empty);
        emptyImage.setImageResource(R.drawable.no_network);
        emptyText.setText("哎呀，这东西被外星人带走了...");

        shareHelper = new ShareHelper(this);

        ((TextView) findViewById(R.id.toolbar_tv)).setText(title);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        progressBar = findViewById(R.id.browser_pb);

        shareButton = findViewById(R.id.img_share);
        webView = findViewById(R.id.coupons_detail_webview);
        if (coupon != null) {
            if (fromExtra) {
                // The whole coupon is serialized to JSON and encoded into the data query
                // parameter. This replaces any h5 value that came with the coupon.
                coupon.h5 = "http://h5.shopassist.example/detail/index2.html?data=" + NetWork.encode(GsonUtils.getGson().toJson(coupon));
            }
            // The level is appended with '&', joining the query already present in the URL. The
            // stored user_level defaults to 1 when it is unset.
            if (coupon.h5 != null) coupon.h5 = coupon.h5 + "&level="+PrefsUtil.getInt("user_level", 1);
            webView.loadUrl(coupon.h5);
            LogUtils.log("wh%%%1", "url：" + coupon.h5);
            // Visibility here depends only on whether a URL exists, not on whether the page loads.
            // Load errors are handled later by DetailWebViewClient.
            if (coupon.h5 != null) {
                emptyLayout.setVisibility(View.GONE);
                shareButton.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.GONE);
            }
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.GONE);
        }
        initWebView();
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(CouponsDetailActivity.this, "coupon_share");
                boolean isAllowShare = coupon != null & !TextUtils.isEmpty(coupon.h5);
                if (isAllowShare) {
                    // The share text uses the coupon's price formatted by format_price and its
                    // title. The shared link is the same h5 URL the WebView loaded, including the
                    // level parameter.
                    String title = "想买！券后价只要【" + String.format(getString(R.string.format_price), coupon.getPrice()) + "】，你也来看看";
                    String desc = "我在「" + getString(R.string.app_name) + "」找到的【" +
                            coupon.getTitle() + "】，还有优惠券可以用。";
                    String targetUrl = coupon.h5;
                    String imageUrl = coupon.getPic();

                    shareHelper.setShareType(1);
                    shareHelper.setShareContent(targetUrl, title, desc, imageUrl);
                    shareHelper.openShareBoard();
                }
            }
        });

    }

    private void initWebView() {
        final WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the page to call the methods exposed through
        // addJavascriptInterface below.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSaveFormData(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // LOAD_NO_CACHE fetches the page from the network each time instead of using a cached
        // copy.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // setMixedContentMode exists only from API 21, so older devices keep their default
        // behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        webView.setFocusableInTouchMode(true);
        webView.requestFocus();
        webView.requestFocusFromTouch();
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setInitialScale(100);
        webView.setWebViewClient(new DetailWebViewClient(this));
        // Registers this activity under the name the page's script uses. Only methods annotated
        // with @JavascriptInterface are reachable from the script.
        webView.addJavascriptInterface(this, "TorvovexHelperCouponsDetail");
        webView.setWebChromeClient(new ProgressWebChromeClient(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private class DetailWebViewClient extends WebViewClient {
        CouponsDetailActivity activity = null;

        public DetailWebViewClient(CouponsDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the WebView not to load the requested URL itself. Nothing else
            // is done with the URL, so link navigations inside the page are not followed.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // This overload is called only on API 23 and later. A subresource error hides the
            // progress bar but keeps the page, and only a main-frame failure shows the empty
            // layout.
            progressBar.setVisibility(View.GONE);
            if (request.isForMainFrame()) {
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private class ProgressWebChromeClient extends WebChromeClient {
        public ProgressWebChromeClient(CouponsDetailActivity activity) {
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress runs from 0 to 100. The bar hides at 100, and nothing here shows it again
            // for later loads.
            progressBar.setProgress(newProgress);
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    private Callback.CommonCallback<EncryptCommonResponse> uploadCallback = new SimpleCallback<EncryptCommonResponse>() {
        @Override
        public void onSuccess(EncryptCommonResponse result) {
            handleResponse(result);
        }

        public void handleResponse(EncryptCommonResponse result) {
            // Only a success is logged, and failures produce no output here.
            if (result.isSuccess())
                LogUtils.log("wh***", "领券记录上传成功");
        }
    };

    /**
     * Sends the coupon's id, title, image, coupon amount, price and long URL as a couponLog POST.
     * It also sends the stored wechat_id (empty if unset), the device UUID and the push
     * registration ID. coupon must be non-null, which startFunction checks before calling.
     */
    private void uploadCouponLog() {
        MobclickAgent.onEvent(this, "coupon_get");

        CouponLogParams params = new CouponLogParams("http://api.shopassist.example/api.php");
        params.setAction("couponLog");
        params.itemid = coupon.itemid;
        params.name = coupon.getTitle();
        params.image = coupon.getPic();
        params.couponprice = String.valueOf(coupon.getCouponcount());
        LogUtils.log("wh###", "优惠券价格:" + String.valueOf(coupon.getCouponcount()));
        params.price = String.valueOf(coupon.getPrice());
        params.accid = PrefsUtil.getString("wechat_id", "");
        params.uuid = DeviceInfoHelper.getInstance(this).getUuid();
        params.jgRegId = JPushInterface.getRegistrationID(this);
        params.longurl = coupon.getLongurl();
        x.http().post(params, uploadCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AlibcTradeSDK.destory();
        // Cache and history are cleared and child views removed before destroy(), because the
        // WebView cannot be used once it is destroyed.
        webView.clearCache(true);
        webView.clearHistory();
        webView.removeAllViews();
        webView.destroy();
    }

    //去淘宝
    @JavascriptInterface
    public void startGoTaobao() {
        // Methods called from page script run on a WebView background thread, so the work is
        // posted to the UI thread before any URL is opened.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MobclickAgent.onEvent(CouponsDetailActivity.this, "place_order", "detail");
                if (coupon != null) {
                    // When no long URL is stored, this falls back to a product item page built
                    // from itemid.
                    if (TextUtils.isEmpty(coupon.getLongurl())) {
                        String longurl = "https://item.taobao.com/item.htm?id=" + coupon.itemid;
                        UrlOpener.open(CouponsDetailActivity.this, longurl);
                    } else {
                        UrlOpener.open(CouponsDetailActivity.this, coupon.getLongurl());
                    }
                }
            }
        });
    }

    //领券
    @JavascriptInterface
    public void startFunction() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (coupon != null) {
                    // The claim record is posted first, and then the product opens with the same
                    // link choice as startGoTaobao.
                    uploadCouponLog();
                    if (TextUtils.isEmpty(coupon.getLongurl())) {
                        String longurl = "https://item.taobao.com/item.htm?id=" + coupon.itemid;
                        UrlOpener.open(CouponsDetailActivity.this, longurl);
                    } else {
                        UrlOpener.open(CouponsDetailActivity.this, coupon.getLongurl());
                    }
                }
            }
        });
    }

    //返现
    @JavascriptInterface
    public void startFunctionRebate() {
        // Posts an empty task, so a call from the page has no effect.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

}
