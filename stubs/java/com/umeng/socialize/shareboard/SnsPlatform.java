// Stand-in for the Umeng share SDK's share board entry (com.umeng.socialize.shareboard.SnsPlatform):
// the platform one board item stands for.
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SnsPlatform {

    private final SHARE_MEDIA platform;

    public SnsPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
    }
}
