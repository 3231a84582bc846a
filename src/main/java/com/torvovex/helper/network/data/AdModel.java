package com.torvovex.helper.network.data;

/**
 * One ad as the server sends it; TorvoVexApp.adCache keeps lists of them by position (3 = the
 * banner in the coupon list's eleven area).
 */
public class AdModel {

    private String id;
    private String image;

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }
}
