// Stand-in for the maker's clip library (com.common.cliplib): the channel of this build
// (BuildConfig.CHANNEL), and adding it to a rebate request as its "channel" field.
package com.common.cliplib.util;

import com.common.cliplib.network.http.RbCommonParams;
import com.torvovex.helper.BuildConfig;

public class ChannelUtil {

    public static String getChannel() {
        return BuildConfig.CHANNEL;
    }

    public static void addChannel(RbCommonParams params) {
        params.setChannel(getChannel());
    }
}
