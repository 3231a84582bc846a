// Stand-in for the maker's clip library (com.common.cliplib): the red-packet code request
// (red/getcode); its fields are the wire keys.
package com.common.cliplib.network.http;

public class RedCodeParams extends RbCommonParams {

    private long timestamp;
    private String imei;
    private String weixinnumber;
    private int codetype;
    private String mac;
    private String version;

    public RedCodeParams(String url) {
        super(url);
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setWeixinnumber(String weixinnumber) {
        this.weixinnumber = weixinnumber;
    }

    public void setCodetype(int codetype) {
        this.codetype = codetype;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
