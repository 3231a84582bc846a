// Stand-in for the Umeng share SDK's share board click listener
// (com.umeng.socialize.utils.ShareBoardlistener); a(e, SHARE_MEDIA) is the obfuscated onclick.
package com.umeng.socialize.utils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.e;

public interface ShareBoardlistener {

    void a(e snsPlatform, SHARE_MEDIA platform);
}
