package com.privenex.datacleaner;

import android.content.Intent;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;

import com.privenex.datacleaner.logic.MainAccessibilityService;
import com.privenex.datacleaner.logic.Server;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

public class ProbeCleanTest extends AppTestCase {
    @Test
    public void clean() throws Exception {
        ShadowLog.stream = System.out;
        installApp("com.example.a", "Alpha", false, 3000);
        installApp("com.example.b", "Beta", false, 5000);
        grantPermissions();
        ActivityController<MainActivity> c = startApp();
        MainAccessibilityService service = Robolectric.setupService(MainAccessibilityService.class);
        service.onServiceConnected();
        c.get().findViewById(R.id.clean).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        System.out.println("STARTED " + started);
        ServiceController<Server> sc = Robolectric.buildService(Server.class, started).create().startCommand(0, 1);
        Field f = Server.class.getDeclaredField("mThread");
        f.setAccessible(true);
        Looper serverLooper = ((android.os.HandlerThread) f.get(sc.get())).getLooper();
        for (int i = 0; i < 10; i++) {
            shadowOf(serverLooper).idle();
            idle();
            Thread.sleep(20);
        }
        System.out.println("STARTED2 " + shadowOf(app).getNextStartedActivity());
        AccessibilityEvent e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        e.setPackageName("com.android.settings");
        e.setClassName("com.android.settings.applications.InstalledAppDetailsTop");
        ScreenNode storage = ScreenNode.button("com.android.settings:id/storage_settings", "Storage", true);
        shadowOf(service).setRootInActiveWindow(ScreenNode.window(storage));
        service.onAccessibilityEvent(e);
        System.out.println("CLICKED " + shadowOf(storage).getPerformedActions());
    }
}
