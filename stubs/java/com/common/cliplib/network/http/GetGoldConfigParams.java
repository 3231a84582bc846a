// Stand-in for the maker's clip library (com.common.cliplib): the request for the commission
// config (Config/info); it sends the channel the caller sets on it.
package com.common.cliplib.network.http;

public class GetGoldConfigParams extends RbCommonParams {

    public GetGoldConfigParams(String url) {
        super(url);
    }
}
