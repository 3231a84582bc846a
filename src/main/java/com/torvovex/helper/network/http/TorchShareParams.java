package com.torvovex.helper.network.http;

import javax.net.ssl.HttpsURLConnection;

import org.xutils.http.RequestParams;

/**
 * Plain GET reporting a torch share; uwx goes in the query to the red-packet service's own URL.
 */
public class TorchShareParams extends RequestParams {

    private String uwx;

    public TorchShareParams() {
        super("https://code.service.example/api.php/red/torchshare");
        setSslSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
    }

    public void setUwx(String uwx) {
        this.uwx = uwx;
    }
}
