/*
 * Shows a web page inside a toolbar screen. A caller passes a URL, a title and a touch flag
 * through start; onCreate reads them back from the Intent and hands them to a BrowserFragment that
 * it adds to the container view. Back presses go to the fragment first, and the activity closes
 * only when the fragment does not handle them.
 */
package com.torvovex.helper.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.taoquanbang.R;
import com.torvovex.helper.fragment.BrowserFragment;
import com.torvovex.helper.utils.StatusBarUtils;

public class BrowserActivity extends BaseActivity {

    public static final String EXTRA_REQUEST_URL = "extra_request_url";
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_NEED_TOUCH = "extra_need_touch";

    private String requestUrl;
    private String title;
    private boolean needTouch;
    private BrowserFragment browserFragment;

    //需要TouchEvent的默认prams为false
    public static void start(Context context, String url, String title) {
        start(context, url, title, false);
    }

    /**
     * Builds an explicit Intent carrying the three extras. The keys must match the ones onCreate
     * reads back.
     */
    public static void start(Context context, String url, String title, boolean needTouch) {
        Intent in = new Intent(context, BrowserActivity.class);
        in.putExtra(EXTRA_REQUEST_URL, url);
        in.putExtra(EXTRA_TITLE, title);
        in.putExtra(EXTRA_NEED_TOUCH, needTouch);
        context.startActivity(in);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        StatusBarUtils.setStatusBarColor(this, (ViewGroup) getWindow().getDecorView(),
                true, R.color.colorPrimary);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Clears the action bar's own title so that only the browser_title TextView shows the
        // title.
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Intent in = getIntent();
        requestUrl = in.getStringExtra(EXTRA_REQUEST_URL);
        title = in.getStringExtra(EXTRA_TITLE);
        // A missing touch extra reads as false, which matches the three-argument start.
        needTouch = in.getBooleanExtra(EXTRA_NEED_TOUCH, false);

        ((TextView) findViewById(R.id.browser_title)).setText(title);
        browserFragment = BrowserFragment.newInstance(requestUrl, title, needTouch);
        // browserFragment is kept so that onBackPressed can reach the fragment that was just
        // added.
        getSupportFragmentManager().beginTransaction().add(R.id.container, browserFragment).commit();
    }

    @Override
    public void onBackPressed() {
        // handleBackPressed returning true means the fragment consumed the press. Only false lets
        // the default behaviour finish the activity.
        if (!browserFragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }
}
