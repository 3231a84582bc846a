// Stand-in for the maker's clip library (com.common.cliplib): the library's service. Here it
// holds the check for an all-digit text (an order number) and, while it runs, the receiver of the
// app's four helper broadcasts: NOTIFY_RUN / NOTIFY_CANCEL show / cancel the running
// notification, SHOW_FLOAT_OPEN / SHOW_FLOAT_CLOSE show / hide the float tip view. ClipAgent.init
// starts it.
package com.common.cliplib.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.common.cliplib.util.Logger;
import com.common.cliplib.util.TipViewController;
import com.torvovex.helper.utils.NotificationHelper;

public class ClipboardService extends Service {

    private static final String NOTIFY_RUN = "com.app.taoquanbang.brocast.helper.NOTIFY_RUN";
    private static final String NOTIFY_CANCEL = "com.app.taoquanbang.brocast.helper.NOTIFY_CANCEL";
    private static final String SHOW_FLOAT_OPEN = "com.app.taoquanbang.brocast.helper.SHOW_FLOAT_OPEN";
    private static final String SHOW_FLOAT_CLOSE = "com.app.taoquanbang.brocast.helper.SHOW_FLOAT_CLOSE";

    private final BroadcastReceiver helperReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.log("ClipboardService", "received " + action);
            if (NOTIFY_RUN.equals(action)) {
                NotificationHelper.getInstance(context).refresh();
            } else if (NOTIFY_CANCEL.equals(action)) {
                NotificationHelper.getInstance(context).cancel();
            } else if (SHOW_FLOAT_OPEN.equals(action)) {
                TipViewController.getInstance().show(context);
            } else if (SHOW_FLOAT_CLOSE.equals(action)) {
                TipViewController.getInstance().hide();
            }
        }
    };

    public static boolean isNumeric(String text) {
        return text != null && text.matches("[0-9]+");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(NOTIFY_RUN);
        filter.addAction(NOTIFY_CANCEL);
        filter.addAction(SHOW_FLOAT_OPEN);
        filter.addAction(SHOW_FLOAT_CLOSE);
        registerReceiver(helperReceiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(helperReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
