package com.torvovex.helper.utils;

import android.content.Context;

import com.google.gson.Gson;

/**
 * Holds the application context (set by TorvoVexApp.onCreate) and the app's one Gson.
 */
public class GsonUtils {

    private static Context context;
    private static final Gson gson = new Gson();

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
