/*
 * Singleton that posts and removes one ongoing notification. refresh registers the low-importance
 * channel on Android 8.0 and later, builds the notification from the app's label and icon, and
 * posts it under a fixed id, which replaces any earlier one; cancel removes it by the same id.
 * Only the application context is kept.
 */
package com.torvovex.helper.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

/**
 * The ongoing "coupon finder is running" notification; a tap opens the app.
 */
public class NotificationHelper {

    private static final String CHANNEL_ID = "running";
    /**
     * Shared by refresh and cancel; posting again with this id replaces the shown notification
     * instead of adding a second.
     */
    private static final int NOTIFICATION_ID = 1;

    private static NotificationHelper instance;
    private final Context context;

    private NotificationHelper(Context context) {
        // Application context, so the singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized NotificationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationHelper(context);
        }
        return instance;
    }

    /**
     * Shows the notification, or brings it up to date when it is already showing.
     */
    public void refresh() {
        // Channels exist only from Android 8.0; creating a channel whose id already exists only
        // updates its name, so this can run on every refresh.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "找券运行状态",
                    NotificationManager.IMPORTANCE_LOW));
        }
        CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
        // Null when the app has no launcher activity; the notification then gets no tap action.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setOngoing keeps the user from swiping the notification away.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(appName)
                .setContentText("找券功能运行中，点击打开")
                .setOngoing(true);
        if (launch != null) {
            // FLAG_UPDATE_CURRENT reuses an existing PendingIntent with request code 0 and updates
            // its extras; FLAG_IMMUTABLE stops other apps from changing the intent.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build());
    }

    public void cancel() {
        NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID);
    }
}
