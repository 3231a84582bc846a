package com.torvovex.helper.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView page for BrowserActivity (which shows the title itself). Back goes through the page
 * history first.
 */
public class BrowserFragment extends Fragment {

    private static final String ARG_URL = "url";
    private static final String ARG_NEED_TOUCH = "need_touch";

    private WebView webView;

    public static BrowserFragment newInstance(String url, String title, boolean needTouch) {
        BrowserFragment fragment = new BrowserFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putBoolean(ARG_NEED_TOUCH, needTouch);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this WebView, so they join its history.
        webView.setWebViewClient(new WebViewClient());
        if (getArguments().getBoolean(ARG_NEED_TOUCH, false)) {
            // The page gets the touch events; the parents do not intercept them.
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
        }
        webView.loadUrl(getArguments().getString(ARG_URL));
        return webView;
    }

    /**
     * @return true when Back was used to go back in the page history.
     */
    public boolean handleBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
