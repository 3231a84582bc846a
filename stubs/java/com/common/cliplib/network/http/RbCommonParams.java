// Stand-in for the maker's clip library (com.common.cliplib): the base request of the rebate
// side. An xUtils RequestParams whose declared fields are the wire keys: xUtils 3.5.1 sends every
// non-null, non-transient field of a RequestParams subclass (this class and its own subclasses)
// under the field's name (RequestParams.init -> RequestParamsHelper.parseKV -> addParameter), in
// the body for POST and in the query for GET. So no field here is anything but a wire key.
package com.common.cliplib.network.http;

import org.xutils.http.RequestParams;

public class RbCommonParams extends RequestParams {

    private String account;
    private String platform;
    private String channel;

    public RbCommonParams(String url) {
        super(url);
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
