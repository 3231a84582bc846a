package com.torvovex.helper.network.http;

/**
 * Encrypted POST reporting an ad impression (motion 1) or click (motion 2); its fields id and
 * motion go out with the common action, channel, uid, uuid and vc.
 */
public class AdStaticParams extends EncryptCommonParams {

    private String id;
    private int motion;

    public AdStaticParams(String url) {
        super(url);
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMotion(int motion) {
        this.motion = motion;
    }
}
