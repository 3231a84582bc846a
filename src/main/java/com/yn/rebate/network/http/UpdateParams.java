package com.yn.rebate.network.http;

import com.common.cliplib.network.http.RbCommonParams;

/**
 * Update check request: the installed version name and the package name; the channel is the
 * inherited RbCommonParams one.
 */
public class UpdateParams extends RbCommonParams {

    private String version;
    private String pkgname;

    public UpdateParams(String requrl) {
        super(requrl);
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setPkgname(String pkgname) {
        this.pkgname = pkgname;
    }
}
