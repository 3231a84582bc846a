// Stand-in for the maker's clip library (com.common.cliplib): its entry point. setDebug turns
// the library's log on or off, setTorchFrame keeps the screen the app names for its torch
// (red-packet) promotion, and init, run once from the app's start, keeps the application context
// (GsonHolder.getContext) and starts the library's ClipboardService, which receives the app's
// notification and float-window broadcasts.
package com.common.cliplib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.common.cliplib.service.ClipboardService;
import com.common.cliplib.util.GsonHolder;
import com.common.cliplib.util.Logger;

public class ClipAgent {

    private static Class<? extends Activity> torchFrame;

    public static void setDebug(boolean isDebug) {
        Logger.setDebug(isDebug);
    }

    public static void setTorchFrame(Class<? extends Activity> frame) {
        torchFrame = frame;
    }

    public static void init(Context context) {
        GsonHolder.init(context);
        context.startService(new Intent(context, ClipboardService.class));
        Logger.log("ClipAgent", "init, torch frame " + torchFrame);
    }
}
