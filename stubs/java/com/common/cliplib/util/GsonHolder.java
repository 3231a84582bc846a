// Stand-in for the maker's clip library (com.common.cliplib): the library's shared Gson, and the
// application context it keeps from ClipAgent.init (HintWindow takes its context from here).
package com.common.cliplib.util;

import android.content.Context;

import com.google.gson.Gson;

public class GsonHolder {

    private static final Gson gson = new Gson();
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static Gson getGson() {
        return gson;
    }
}
