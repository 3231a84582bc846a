// Stand-in for the Xposed coupon module's config reply receiver
// (com.url.coupon.lib01.common.InterfaceReceiver): callers get the module's config map in
// onCallBackConfig, or null when no module answers.
package com.url.coupon.lib01.common;

import java.util.Map;

public abstract class InterfaceReceiver {

    protected abstract void onCallBackConfig(Map<String, Boolean> configs);

    /**
     * Hands a reply to onCallBackConfig; called by ConfigUtil.
     */
    public final void receive(Map<String, Boolean> configs) {
        onCallBackConfig(configs);
    }
}
