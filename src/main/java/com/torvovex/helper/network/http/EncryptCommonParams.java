/*
 * Request params for the app's API calls, carrying action, channel, uid, uuid and a vc value,
 * whose body is built by EncryptCommonParamsBuilder. The one-argument constructor uses the
 * builder's default key, while the two-argument one hands the given key to both the builder and
 * this object.
 */
package com.torvovex.helper.network.http;

import com.torvovex.helper.TorvoVexApp;

import org.xutils.http.RequestParams;
import org.xutils.http.app.ParamsBuilder;

public class EncryptCommonParams extends RequestParams {


    private String action;
    private String channel;

    private String uid;
    private String uuid;

    private String key = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCcMKxkfRQFOu4VlCaoFjpmkp9SwEwCpGwPUhvLKdYmgVyTd2PkEYz7L3Tos2ILOKTNToLVWg2hAk8Xj2p6moTP59IDsrty1ujwfXti/ZuuiC/GwkwueyqhPdLenxOWhiq5fQayPL85R7ht0LyvFY3z69hJnKx/MbDt4UR8EFzWgwIDAQAB";

    /**
     * Copied from TorvoVexApp.maxItems when each params object is constructed.
     */
    public int vc = TorvoVexApp.maxItems;

    public EncryptCommonParams(String url, ParamsBuilder paramsBuilder, String[] signs, String[] cacheKeys) {
        super(url, paramsBuilder, signs, cacheKeys);
    }

    public EncryptCommonParams(String url) {
        this(url, new EncryptCommonParamsBuilder(), null, null);
    }

    public EncryptCommonParams(String url, String key) {
        this(url, new EncryptCommonParamsBuilder(key), null, null);
        // Assigned after the chained constructor has already passed the same key to the builder,
        // so this field and the builder hold the same value.
        this.key = key;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setUid(String uid) {
        // Both uid and uuid receive the same value.
        this.uuid = uid;
        this.uid = uid;
    }

    public void setChannel(String channelId) {
        this.channel = channelId;
    }
}
