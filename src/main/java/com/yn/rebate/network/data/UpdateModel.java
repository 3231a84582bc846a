package com.yn.rebate.network.data;

/**
 * Payload of the update check: code 10000 means a version is offered, force_update 1 forces it.
 */
public class UpdateModel {

    private int code;
    private String version_code;
    private String detail;
    private String md5;
    private int force_update;
    private String path;

    public int getCode() {
        return code;
    }

    public String getVersion_code() {
        return version_code;
    }

    public String getDetail() {
        return detail;
    }

    public String getMd5() {
        return md5;
    }

    public int getForce_update() {
        return force_update;
    }

    public String getPath() {
        return path;
    }
}
