package com.yn.rebate.channel;

import com.common.cliplib.util.ChannelUtil;

/**
 * The distribution channel of this build, as the clip library tells it.
 */
public class ChannelHelper {

    public static String getChannel() {
        return ChannelUtil.getChannel();
    }
}
