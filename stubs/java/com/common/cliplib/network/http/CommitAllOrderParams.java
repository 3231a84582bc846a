// Stand-in for the maker's clip library (com.common.cliplib): the order import request
// (Order/addall); its fields are the wire keys, the order list going out as repeated "orderid".
package com.common.cliplib.network.http;

import java.util.List;

public class CommitAllOrderParams extends RbCommonParams {

    public List<String> orderid;
    private String registration_id;
    private String clientweixinnumber;

    public CommitAllOrderParams(String url) {
        super(url);
    }

    public void setRegistration_id(String registration_id) {
        this.registration_id = registration_id;
    }

    public void setClientweixinnumber(String clientweixinnumber) {
        this.clientweixinnumber = clientweixinnumber;
    }
}
