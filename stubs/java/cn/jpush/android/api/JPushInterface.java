// Stand-in for the JPush push service client (cn.jpush.android.api.JPushInterface). No push server
// is reachable here: init registers the device with a registration id issued locally, and the
// tags and alias it is given are kept.
package cn.jpush.android.api;

import android.content.Context;

import com.torvovex.helper.utils.LogUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {

    private static boolean debugMode;
    private static String registrationId = "";
    private static Set<String> tags = new HashSet<>();
    private static String alias;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        if (registrationId.length() == 0) {
            registrationId = UUID.randomUUID().toString().replace("-", "");
        }
        if (debugMode) {
            LogUtils.debug("JPush registered " + context.getPackageName() + " id " + registrationId);
        }
    }

    public static void setTags(Context context, int sequence, Set<String> tagSet) {
        tags = new HashSet<>(tagSet);
        if (debugMode) {
            LogUtils.debug("JPush setTags seq " + sequence + " " + tags);
        }
    }

    public static void setAlias(Context context, int sequence, String newAlias) {
        alias = newAlias;
        if (debugMode) {
            LogUtils.debug("JPush setAlias seq " + sequence + " " + alias);
        }
    }

    /**
     * Empty until init has registered the device, as with the real client.
     */
    public static String getRegistrationID(Context context) {
        return registrationId;
    }
}
