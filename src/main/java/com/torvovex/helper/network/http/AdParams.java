/*
 * Request params for ad calls that override setAction and setUid to keep the values in this
 * class's own fields instead of the base class ones, and add an ad id and a timestamp.
 */
package com.torvovex.helper.network.http;

public class AdParams extends EncryptCommonParams{
    private int adid;
    private String uid;
    private String action;
    /**
     * Taken once, when the params object is constructed, not when the request is sent.
     */
    private long timestamp = System.currentTimeMillis();

    public AdParams(String endpoint) {
        super(endpoint);
    }

    public String getAction() {
        return action;
    }

    @Override
    public void setAction(String action) {
        this.action = action;
    }

    public int getAdid() {
        return adid;
    }

    public void setAdid(int adid) {
        this.adid = adid;
    }

    public String getUid() {
        return uid;
    }

    @Override
    public void setUid(String uid) {
        this.uid = uid;
    }
}
