/*
 * Builds and manages the app's minimum-priority actions notification. createNotificationBuilder
 * sets the icon, title, color and a tap target that runs CancelService, then setupListeners adds
 * two buttons that send ACTION_UNLOAD and ACTION_START_ACTIONS to Server. Posting and cancelling
 * go through the system NotificationManager by id, with NOTIFICATION_ID as the default.
 */
package com.privenex.datacleaner.logic;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.privenex.datacleaner.App;
import com.privenex.datacleaner.R;
import com.privenex.datacleaner.utils.NotifyUtil;
import com.privenex.taflib.helpers.LogHelper;

public class NotificationUtil {
    public static String TAG = NotificationUtil.class.getSimpleName();
    public static final int NOTIFICATION_ID = 10;
    /**
     * Base for PendingIntent request codes: the tap target uses 1002 and the two buttons use 1003
     * and 1004.
     */
    static int REQUEST_CODE_BASE = 1000;

    public NotificationUtil() {

    }

    /**
     * Removes every notification this app has posted, not only NOTIFICATION_ID.
     */
    public static void cancelAll() {
        NotificationManager notificationManager = (NotificationManager) App.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * Returns null if building fails, including when the builder itself came back null and build
     * throws.
     */
    public static Notification buildActionsNotification() {
        Notification notification = null;
        try {
            NotificationCompat.Builder nb = createNotificationBuilder();

            notification = nb.build();

        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return notification;

    }

    private static NotificationCompat.Builder createNotificationBuilder() {
        Context context = App.getContext();
        NotificationCompat.Builder nb = null;
        try {
            int iconId = R.drawable.ic_stat_icon;
            // Before Lollipop the launcher icon is used as the small icon instead of the
            // status-bar drawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                iconId = R.mipmap.ic_launcher;
            }

            Intent actionsIntent = new Intent(App.getContext(), CancelService.class);
            actionsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    |Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent
            // instead of keeping the old ones.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            int requestCode = REQUEST_CODE_BASE + 2;
            PendingIntent pendingIntent = PendingIntent.getService(App.getContext(),
                    requestCode, actionsIntent, flags);

            // setAutoCancel(false) keeps the notification shown after its content is tapped.
            nb = new NotificationCompat.Builder(App.getContext())
                    .setSmallIcon(iconId)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(App.getContext().getResources().getString(R.string.actions_notification_title))
                    .setColor(ContextCompat.getColor(context, R.color.notification))
                    .setAutoCancel(false);
            setupListeners(context, nb);
        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return nb;

    }

    public static void cancelNotification(int id) {
        NotificationManager notificationManager = (NotificationManager) App.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);

    }

    public static void cancelNotification() {
        cancelNotification(NOTIFICATION_ID);
    }

    /**
     * Posts the notification, or replaces the one already shown under the same id.
     */
    public static void updateNotification(int id, Notification notification) {
        NotificationManager notificationManager = (NotificationManager) App.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, notification);
    }

    private static void setupListeners(Context context, NotificationCompat.Builder nb) {

        int iconId = R.drawable.ic_remove_white_24dp;
        int iconId2 = R.drawable.ic_add_white_24dp;
        // Both flags are set; CANCEL_CURRENT drops any existing matching PendingIntent before a
        // new one is made.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_CANCEL_CURRENT;

        // Starts at 1002 and is pre-incremented, so the unload button gets 1003 and the start
        // button 1004, apart from the tap target's 1002.
        int requestCode1 = REQUEST_CODE_BASE + 2;
        if (useDarkThemeNotification(context)) {
            iconId = R.drawable.ic_remove;
            iconId2 = R.drawable.ic_add;
        }

        // ----------------------
        Intent actionsIntent = new Intent(context, Server.class);
        actionsIntent.setAction(Server.ACTION_UNLOAD);
        actionsIntent.putExtra(Server.ARG_FROM_NOTIFICATION, true);


        PendingIntent pendingIntent = PendingIntent.getService(context,
                ++requestCode1, actionsIntent, flags);

        // -----------------
        actionsIntent = new Intent(context, Server.class);
        actionsIntent.setAction(Server.ACTION_START_ACTIONS);
        actionsIntent.putExtra(Server.ARG_FROM_NOTIFICATION, true);


        PendingIntent pendingIntent2 = PendingIntent.getService(context,
                ++requestCode1, actionsIntent, flags);

        // -----------------

        nb.addAction(iconId, context.getResources().getString(R.string.actions_notification_btn_unload), pendingIntent);
        nb.addAction(iconId2, context.getResources().getString(R.string.actions_notification_btn_start), pendingIntent2);

    }

    private static boolean useDarkThemeNotification(Context context) {
        // If the status-bar reading throws, the result is true only below Lollipop; otherwise a
        // value above 125 returns true, e.g. 200 gives true and 125 gives false, which makes
        // setupListeners use ic_remove and ic_add instead of the white icons.
        boolean useDarkTheme = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
        try {
            int value = NotifyUtil.getStatusBarBackgroundLightValue(context);
            useDarkTheme = value > 125;
        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return useDarkTheme;
    }

}
