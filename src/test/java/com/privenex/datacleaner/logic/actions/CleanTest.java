/*
 * Runs a whole clean through the app's own server and accessibility service, imitating Settings by
 * handing the service ScreenNode windows together with window-state events. startClean presses
 * clean with permissions granted, connects the service and starts the server on its own looper.
 * Each show then sets the active window and sends its event, and pressed checks that the app
 * clicked the expected control. settle drains the server and main loopers together. finishAction
 * advances the clock so the delayed end of the action runs and the server unloads. The last test
 * uses the accessibility service alone.
 */
package com.privenex.datacleaner.logic.actions;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.datacleaner.AppTestCase;
import com.privenex.datacleaner.MainActivity;
import com.privenex.datacleaner.R;
import com.privenex.datacleaner.ScreenNode;
import com.privenex.datacleaner.db.AppEntity;
import com.privenex.datacleaner.db.ExceptionAppDB;
import com.privenex.datacleaner.logic.MainAccessibilityService;
import com.privenex.datacleaner.logic.Server;
import com.privenex.uitasks.UiTaskManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The clean, from the clean button to the server's unload, with Settings' screens imitated.
 */
public class CleanTest extends AppTestCase {
    /**
     * Window classes that the event carries: the app-details screen, the storage sub-page and the
     * confirm dialog.
     */
    static final String DETAILS = "com.android.settings.applications.InstalledAppDetailsTop";
    static final String STORAGE = "com.android.settings.SubSettings";
    static final String DIALOG = "android.app.AlertDialog";

    MainAccessibilityService service;
    ServiceController<Server> server;
    /**
     * The Looper of the server's mThread, set by startClean so settle can drain it.
     */
    Looper serverLooper;

    @Test
    public void cleanClearsEachAppThenForceStopsSettings() throws Exception {
        installApp("com.example.a", "Alpha", false, 3000);
        installApp("com.example.b", "Beta", false, 5000);
        startClean();
        OverlayWaitScreen overlay = OverlayWaitScreen.i();
        assertTrue(overlay.isShown());

        // Each app passes through details, storage and confirm in turn; the started-activity check
        // at the top of each pass shows the next details screen opening after the previous app's
        // dialog.
        for (String pkg : new String[]{"com.example.a", "com.example.b"}) {
            assertEquals("package:" + pkg, shadowOf(app).getNextStartedActivity().getDataString());
            assertTrue(pressed(show(DETAILS, settingsButton("storage_settings"))));
            assertTrue(pressed(show(STORAGE, settingsButton("clear_data_button"))));
            assertTrue(pressed(show(DIALOG, okButton())));
        }
        assertEquals("Beta", overlay.mAppName.getText().toString());
        // Two apps plus the final force-stop of Settings make three steps; after the two cleans
        // the progress is 2 of 3, shown as 66%.
        assertEquals("66%", field(overlay.mProgressView, "mText"));

        // After the apps, Settings itself is force-stopped from its own details screen.
        assertEquals("package:com.android.settings", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(pressed(show(DETAILS, settingsButton("force_stop_button"))));
        assertTrue(pressed(show(DIALOG, okButton())));
        assertEquals("100%", field(overlay.mProgressView, "mText"));

        // Once the action has ended: the overlay is hidden, no app was recorded as failed, home
        // was pressed and MainActivity was brought back.
        finishAction();
        assertFalse(overlay.isShown());
        assertTrue(ExceptionAppDB.getAll().isEmpty());
        assertTrue(shadowOf(service).getGlobalActionsPerformed().contains(AccessibilityService.GLOBAL_ACTION_HOME));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void appWhoseScreenLacksTheButtonIsLeftOutAndTheChainGoesOn() throws Exception {
        installApp("com.example.a", "Alpha", false, 3000);
        installApp("com.example.b", "Beta", false, 5000);
        startClean();
        shadowOf(app).getNextStartedActivity();
        show(DETAILS, settingsButton("storage_settings"));
        // The storage page lacks the clear-data button, so com.example.a is stored in
        // ExceptionAppDB and the details screen of the next app opens.
        show(STORAGE, settingsButton("uninstall_button"));

        assertEquals(Arrays.asList("com.example.a"), packagesOf(ExceptionAppDB.getAll().toArray()));
        assertEquals("package:com.example.b", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void closeButtonStopsTheChainAndHidesTheOverlay() throws Exception {
        installApp("com.example.a", "Alpha", false, 3000);
        startClean();
        OverlayWaitScreen overlay = OverlayWaitScreen.i();
        // The close button sits in the overlay's view tree, reached through the root of its
        // app-name view.
        overlay.mAppName.getRootView().findViewById(R.id.bt_close).performClick();
        settle();

        assertFalse(UiTaskManager.i().isRunning());
        finishAction();
        assertFalse(overlay.isShown());
    }

    @Test
    public void screenOffHidesTheOverlay() throws Exception {
        installApp("com.example.a", "Alpha", false, 3000);
        startClean();
        // The screen-off broadcast stops the running tasks and hides the overlay.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        settle();

        assertFalse(OverlayWaitScreen.i().isShown());
        assertFalse(UiTaskManager.i().isRunning());
    }

    @Test
    public void accessibilityServiceKeepsRecentAppsAndRecoversTheServer() {
        // With activateServer saved as true, connecting the service asks the server to recover.
        app.getSharedPreferences("settings", 0).edit().putBoolean("activateServer", true).commit();
        service = Robolectric.setupService(MainAccessibilityService.class);
        service.onServiceConnected();
        assertEquals(Server.ACTION_RECOVER, shadowOf(app).getNextStartedService().getAction());

        // Repeats are kept once: the four events a, b, b, a leave two entries.
        for (String pkg : new String[]{"com.example.a", "com.example.b", "com.example.b", "com.example.a"}) {
            AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
            event.setPackageName(pkg);
            service.onAccessibilityEvent(event);
        }
        assertEquals(Arrays.asList("com.example.a", "com.example.b"), MainAccessibilityService.getRunningApps());

        // Static calls that act through the connected service, whose shadow records the global
        // actions.
        MainAccessibilityService.performBackAction();
        MainAccessibilityService.performHomeAction();
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK, AccessibilityService.GLOBAL_ACTION_HOME),
                shadowOf(service).getGlobalActionsPerformed());
    }

    /**
     * From the app's start with the permissions granted and the service connected: the clean
     * button, then the server it starts.
     */
    private void startClean() throws Exception {
        grantPermissions();
        startApp().get().findViewById(R.id.clean).performClick();
        service = Robolectric.setupService(MainAccessibilityService.class);
        service.onServiceConnected();
        // The clean button queued the start intent; a server built here receives it, so its work
        // runs on serverLooper.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(Server.ACTION_START_ACTIONS, start.getAction());
        server = Robolectric.buildService(Server.class, start).create().startCommand(0, 1);
        serverLooper = ((HandlerThread) field(server.get(), "mThread")).getLooper();
        settle();
    }

    /**
     * Lets the delayed end of the action run: the action's thread asks the server to stop, and
     * the server unloads.
     */
    private void finishAction() throws Exception {
        // Moves the clock on 1500 ms so the delayed end posted by the action becomes due.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        settle();
        Intent stop = null;
        // The stop request comes from the action's own thread, so it is polled with real sleeps,
        // up to 500 × 10 ms.
        for (int i = 0; i < 500 && stop == null; i++) {
            Thread.sleep(10);
            stop = shadowOf(app).getNextStartedService();
        }
        assertEquals(Server.ACTION_STOP_ACTIONS, stop.getAction());
        server.withIntent(stop).startCommand(0, 2);
        settle();
        assertTrue(shadowOf(server.get()).isStoppedBySelf());
    }

    private void settle() {
        // Five rounds alternating the server looper and the main looper, since work on either can
        // post to the other.
        for (int i = 0; i < 5; i++) {
            shadowOf(serverLooper).idle();
            idle();
        }
    }

    /**
     * Shows a Settings window holding the control to the service, as the device would.
     */
    private ScreenNode show(String windowClass, ScreenNode control) {
        // The window is an empty root holding only the given control; the event names Settings and
        // the window class, so the stage waiting for that class acts on it.
        shadowOf(service).setRootInActiveWindow(ScreenNode.window(control));
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.android.settings");
        event.setClassName(windowClass);
        service.onAccessibilityEvent(event);
        settle();
        return control;
    }

    static ScreenNode settingsButton(String id) {
        // The id is namespaced with Settings' package and the text is the bare id; the button is
        // always enabled.
        return ScreenNode.button("com.android.settings:id/" + id, id, true);
    }

    static ScreenNode okButton() {
        // button1 is the id of the positive button in a platform AlertDialog.
        return ScreenNode.button("android:id/button1", "OK", true);
    }

    static boolean pressed(ScreenNode node) {
        // True once the app has performed a click action on this node, as its shadow records.
        return shadowOf(node).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_CLICK);
    }

    static java.util.List<String> packagesOf(Object[] apps) {
        java.util.List<String> list = new java.util.ArrayList<>();
        for (Object a : apps) {
            list.add(((AppEntity) a).getPackage());
        }
        return list;
    }

    static Object field(Object owner, String name) throws Exception {
        // Walks up from the runtime class, since a field such as mText may be declared on a
        // superclass; throws NoSuchFieldException when no class in the chain declares it.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
