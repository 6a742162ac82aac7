/*
 * Covers how the server service is started and stopped, what the notification's tap does, and how
 * the device's memory, storage and time figures are computed. Services are built with Robolectric
 * from intents taken out of real PendingIntents or queued by the app. Each service works on its
 * own looper, so run and idleThread reach that looper by reflection and drain it, then drain the
 * main looper. The end of an action is reported from another thread, so awaitStartedService polls
 * for it with real sleeps.
 */
package com.privenex.datacleaner.logic;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;

import com.privenex.datacleaner.AppTestCase;
import com.privenex.datacleaner.MainActivity;
import com.privenex.datacleaner.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Server control (job 13), the notification's tap (job 10) and the device figures (job 15).
 */
public class ServerTest extends AppTestCase {

    /**
     * Bytes in a mebibyte; the memory figures are read back in these units.
     */
    private static final long MB = 1024 * 1024;

    @Test
    public void startButtonOfNotificationWithoutPermissionsOpensCheckAndUnloads() throws Exception {
        // Index 1 of the notification's actions is its start button; the saved intent is what
        // tapping it sends.
        Notification.Action startButton = NotificationUtil.buildActionsNotification().actions[1];
        Intent start = shadowOf(startButton.actionIntent).getSavedIntent();
        // No grantPermissions call, so the server opens the permission check in MainActivity and
        // stops itself instead of working.
        ServiceController<Server> server = run(Server.class, start, "mThread");

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(MainActivity.ACTION_CHECK_PERMISSIONS, opened.getAction());
        assertTrue(shadowOf(server.get()).isStoppedBySelf());
        server.destroy();
    }

    @Test
    public void startWithNothingToCleanGoesForegroundThenEndsAndUnloads() throws Exception {
        grantPermissions();
        // startActions queues the start intent; it is taken from the shadow and delivered to a
        // server built here.
        ServerManager.startActions();
        ServiceController<Server> server = run(Server.class, shadowOf(app).getNextStartedService(), "mThread");

        // The foreground notification uses id 10, and its tap goes to CancelService rather than to
        // an activity.
        assertEquals(10, shadowOf(server.get()).getLastForegroundNotificationId());
        PendingIntent tap = shadowOf(server.get()).getLastForegroundNotification().contentIntent;
        assertTrue(shadowOf(tap).isService());
        assertEquals(CancelService.class.getName(), shadowOf(tap).getSavedIntent().getComponent().getClassName());

        // With nothing installed the action ends at once: it toasts, asks the server to stop and
        // reopens MainActivity. The server has not stopped itself yet, because stopping waits for
        // that intent.
        Intent stop = awaitStartedService();
        assertEquals(app.getString(R.string.dclear_title), ShadowToast.getTextOfLatestToast());
        assertEquals(Server.ACTION_STOP_ACTIONS, stop.getAction());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(shadowOf(server.get()).isStoppedBySelf());

        // Delivered with start id 2; handling it makes the server stop itself and leave the
        // foreground.
        server.withIntent(stop).startCommand(0, 2);
        idleThread(server.get(), "mThread");
        assertTrue(shadowOf(server.get()).isStoppedBySelf());
        assertTrue(shadowOf(server.get()).isForegroundStopped());
        server.destroy();
    }

    @Test
    public void notificationTapStopsActionsAndBringsAppForward() throws Exception {
        Notification notification = NotificationUtil.buildActionsNotification();
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // CancelService keeps its worker looper in IntentService's mServiceLooper field.
        ServiceController<CancelService> cancel = run(CancelService.class, tap, "mServiceLooper");

        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(Server.class.getName(), stop.getComponent().getClassName());
        assertEquals(Server.ACTION_STOP_ACTIONS, stop.getAction());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // NEW_TASK is needed to start an activity from a service's context.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        cancel.destroy();
    }

    @Test
    public void deviceFiguresFollowWhatTheDeviceReports() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4000 * MB;
        // The extra 123 bytes fall below a whole MB and are dropped: available reads 2500, used
        // 4000 - 2500 = 1500, and 1500 / 4000 is 37.5 percent, asserted as 37.
        memory.availMem = 2500 * MB + 123;
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setMemoryInfo(memory);
        assertEquals(4000, MemoryUtil.getTotalMemory());
        assertEquals(2500, MemoryUtil.getAvailableMemory());
        assertEquals(1500, MemoryUtil.getUsedMemory());
        assertEquals(37, MemoryUtil.getUsedMemoryPercent());

        // 1000 total blocks, 300 free and 250 available. The figures use available rather than
        // free, so used is 1000 - 250 = 750 blocks, each of 4096 bytes as the asserts show.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 300, 250);
        assertEquals(1000L * 4096, StorageUtil.getTotalInternalMemorySize());
        assertEquals(250L * 4096, StorageUtil.getAvailableInternalMemorySize());
        assertEquals(750L * 4096, StorageUtil.getUsedInternalMemorySize());

        // With the 24-hour setting, hour 13 prints as 13 rather than in 12-hour form.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        Calendar when = Calendar.getInstance();
        when.set(2024, Calendar.MARCH, 7, 13, 5);
        assertEquals("3/7/24", DataUtil.getReadableDateFromCalendar(app, when));
        assertEquals("13:05", DataUtil.getReadableTimeFromCalendar(app, when));
    }

    /**
     * Creates and starts the service with the intent, then lets its worker thread finish.
     */
    private <T extends android.app.Service> ServiceController<T> run(Class<T> type, Intent intent,
                                                                     String looperField) throws Exception {
        // Creates the service and delivers the intent once with start id 1, then drains its
        // worker.
        ServiceController<T> controller = Robolectric.buildService(type, intent).create().startCommand(0, 1);
        idleThread(controller.get(), looperField);
        return controller;
    }

    private static void idleThread(Object service, String field) throws Exception {
        // "mThread" is Server's own HandlerThread field; any other name is looked up on
        // IntentService, whose field already holds a Looper.
        Class<?> owner = field.equals("mThread") ? Server.class : IntentService.class;
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        Object value = f.get(service);
        // The service's looper is drained first, then the main looper, since work on the worker
        // can post back to main.
        Looper looper = value instanceof HandlerThread ? ((HandlerThread) value).getLooper() : (Looper) value;
        shadowOf(looper).idle();
        idle();
    }

    /**
     * Waits for the action's end, which ActionController reports from its own thread.
     */
    private Intent awaitStartedService() throws InterruptedException {
        // Up to 500 tries with 10 ms of sleep between them, about five seconds, before failing
        // with an AssertionError.
        for (int i = 0; i < 500; i++) {
            idle();
            Intent next = shadowOf(app).getNextStartedService();
            if (next != null) {
                return next;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no service started");
    }
}
