/*
 * Gives every test of the app the same starting point under Robolectric. Before and after each
 * test it nulls a fixed set of static singleton fields by reflection, closing first any that holds
 * a database helper, so no state crosses from one test to the next. Before each test it also makes
 * AsyncTasks run on the calling thread. Subclasses shape the device with installApp and
 * grantPermissions before calling startApp, so the activity sees that state when it is created,
 * and call idle to let queued main-looper work run.
 */
package com.privenex.datacleaner;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;

import com.privenex.datacleaner.logic.MainAccessibilityService;
import com.privenex.datacleaner.pro.Upgrader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;

import android.provider.Settings;

import java.lang.reflect.Field;

import billing.Store;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh app with no singletons left from an earlier test, AsyncTasks
 * run at once, and helpers that install apps and grant the permissions.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Application app;
    /**
     * Shadow of the app's package manager, through which installApp registers packages and their
     * launcher activities.
     */
    protected ShadowPackageManager packages;

    @Before
    public void resetApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        packages = shadowOf(app.getPackageManager());
        // Each AsyncTask's background work then completes inside execute on the calling thread, so
        // a test need not wait on a pool thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Clearing here as well as in @After means each test starts with the singletons unset,
        // whatever ran earlier in the same process.
        resetSingletons();
    }

    @After
    public void resetStore() throws Exception {
        // Puts the pro SKU back to not owned, so a test that set it owned does not leave it so for
        // the next test.
        Store.setOwnedForTest(Upgrader.SKU_PRO, false);
        resetSingletons();
    }

    /**
     * Each pair is a class name and one of its static fields. Class.forName throws if a listed
     * class is absent, which fails the setup.
     */
    private static void resetSingletons() throws Exception {
        String[][] fields = {
                {"com.privenex.datacleaner.db.AppDatabase", "sInstance"},
                {"com.privenex.datacleaner.logic.ActionController", "sInstance"},
                {"com.privenex.datacleaner.logic.MainAccessibilityService", "sInstance"},
                {"com.privenex.datacleaner.logic.actions.OverlayWaitScreen", "sInstance"},
                {"com.privenex.uitasks.UiTaskManager", "sInstance"},
                {"de.greenrobot.event.EventBus", "defaultInstance"},
        };
        for (String[] f : fields) {
            Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            // Only a database helper is closed before being dropped; nulling the field alone would
            // leave its open database behind.
            if (field.get(null) instanceof SQLiteOpenHelper) {
                ((SQLiteOpenHelper) field.get(null)).close();
            }
            field.set(null, null);
        }
    }

    /**
     * Installs a launchable app whose data and external data add up to dataSize.
     */
    protected void installApp(String pkg, String label, boolean system, long dataSize) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // FLAG_INSTALLED is always set; FLAG_SYSTEM only when system is true, which is what the
        // system-apps switch tells apart.
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED | (system ? ApplicationInfo.FLAG_SYSTEM : 0);
        PackageStats stats = new PackageStats(pkg);
        // Splits the size so the two fields always sum to exactly dataSize, even when it is odd:
        // for 3001, dataSize gets 1500 and externalDataSize 1501.
        stats.dataSize = dataSize / 2;
        stats.externalDataSize = dataSize - dataSize / 2;
        packages.addPackage(info, stats);

        // A main activity with a MAIN/LAUNCHER filter makes the package turn up in launcher-intent
        // queries.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, filter);
    }

    protected void grantPermissions() {
        // Two grants: the overlay permission through the Settings shadow, and this app's
        // accessibility service listed as enabled, in the flattened component-name form the secure
        // setting holds.
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, MainAccessibilityService.class).flattenToString());
    }

    protected ActivityController<MainActivity> startApp() {
        return startApp(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    protected ActivityController<MainActivity> startApp(Intent intent) {
        // Aims the intent at MainActivity whatever action it carries, so a caller can pass only an
        // action such as ACTION_CHECK_PERMISSIONS.
        intent.setClassName(app, MainActivity.class.getName());
        // The activity is driven through its lifecycle to resumed and visible; idle then runs what
        // its start posted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent)
                .setup().visible();
        idle();
        return controller;
    }

    /**
     * Runs what is due on the main looper until nothing more comes.
     */
    protected static void idle() {
        // Five passes, because a task run in one pass can post more; anything still posted after
        // the fifth stays queued.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
