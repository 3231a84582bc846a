// Stand-in for the maker's clip library (com.common.cliplib): the device's id as the platform
// gives it (Settings.Secure.ANDROID_ID). The callers ask for it as device id, uuid and uid; all
// three are that id.
package com.common.cliplib.util;

import android.content.Context;
import android.provider.Settings;

public class DeviceInfoHelper {

    private static DeviceInfoHelper instance;
    private final Context context;

    private DeviceInfoHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DeviceInfoHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfoHelper(context);
        }
        return instance;
    }

    public String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getUuid() {
        return getDeviceId();
    }

    public String getUid() {
        return getDeviceId();
    }
}
