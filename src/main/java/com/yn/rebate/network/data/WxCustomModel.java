/*
 * Plain data holder with two strings, weixinnumber and weixinname, carried as the data of
 * WxCustomResParams and read through getters and setters.
 */
package com.yn.rebate.network.data;

public class WxCustomModel {

    private String weixinnumber;
    private String weixinname;

    public String getWeixinnumber() {
        return weixinnumber;
    }

    public void setWeixinnumber(String weixinnumber) {
        this.weixinnumber = weixinnumber;
    }

    public String getWeixinname() {
        return weixinname;
    }

    public void setWeixinname(String weixinname) {
        this.weixinname = weixinname;
    }
}
