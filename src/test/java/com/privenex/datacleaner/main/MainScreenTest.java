/*
 * Checks the main screen end to end through MainActivity: the title, the three switches, the data
 * total, the list of apps, the add picker and the remove control in each row. Each test installs
 * apps with a label, a boolean and a size, and may seed ExceptionAppDB, TargetAppDB or settings.
 * Only then does it call start(), because every view helper reads from the activity that start()
 * stores. Expected totals go through size(), so they are compared as the same formatted string the
 * screen shows. The DataReader test drives the reader directly, without the screen.
 */
package com.privenex.datacleaner.main;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privenex.datacleaner.App;
import com.privenex.datacleaner.AppTestCase;
import com.privenex.datacleaner.MainActivity;
import com.privenex.datacleaner.R;
import com.privenex.datacleaner.db.AppEntity;
import com.privenex.datacleaner.db.ExceptionAppDB;
import com.privenex.datacleaner.db.TargetAppDB;
import com.privenex.datacleaner.logic.DataReader;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The main screen as a user meets it: start, data total, switches, adding and removing apps.
 */
public class MainScreenTest extends AppTestCase {

    /**
     * Set only by start(); find, text, click, rowViews and openPicker all dereference it, so they
     * must run after start().
     */
    private MainActivity activity;

    private void start() {
        activity = startApp().get();
    }

    /**
     * The cast is unchecked, so the type the caller assigns to decides the view type. A wrong id
     * type fails with ClassCastException at that assignment.
     */
    private <T extends View> T find(int id) {
        return (T) activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    /**
     * Totals are compared as text, for example size(8000) against the TextView, so the test
     * follows whatever units and locale formatFileSize picks.
     */
    private String size(long bytes) {
        return Formatter.formatFileSize(app, bytes);
    }

    private void click(int id) {
        find(id).performClick();
        // Every click here, and the clicks in remove and pick, is followed by idle() before
        // anything reads the screen again.
        idle();
    }

    /** Lays the app list out and returns its rows. */
    private List<View> rowViews() {
        RecyclerView list = find(R.id.targetAppList);
        // RecyclerView adds child views only during layout, so without measure and layout
        // getChildCount() would be 0. Only rows that fit the 800 by 2000 pixel area are laid out
        // and returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 2000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private List<String> rows() {
        List<String> labels = new ArrayList<>();
        for (View row : rowViews()) {
            labels.add(((TextView) row.findViewById(R.id.appLabel)).getText().toString());
        }
        return labels;
    }

    /**
     * Matches rows by their appLabel text and clicks removeApp in the first match. A label with no
     * row throws AssertionError, so the test fails rather than passing without removing anything.
     */
    private void remove(String label) {
        for (View row : rowViews()) {
            if (label.equals(((TextView) row.findViewById(R.id.appLabel)).getText().toString())) {
                row.findViewById(R.id.removeApp).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    private static List<String> pkgs(List<AppEntity> apps) {
        List<String> list = new ArrayList<>();
        for (AppEntity a : apps) {
            list.add(a.getPackage());
        }
        return list;
    }

    /** Opens the picker with the add button; returns its dialog. */
    private AlertDialog openPicker() {
        click(R.id.addApp);
        // The picker is found by scanning the activity's fragments for a DefaultListDialog, and
        // its dialog must already be showing.
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof com.privenex.datacleaner.ui.listDialog.DefaultListDialog) {
                AlertDialog dialog = (AlertDialog) ((android.app.DialogFragment) f).getDialog();
                assertTrue(dialog.isShowing());
                return dialog;
            }
        }
        throw new AssertionError("no picker shown");
    }

    /**
     * Depth-first search of the view tree; returns the first ListView found, or null when the tree
     * has none.
     */
    private static ListView listOf(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listOf(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Each row is built fresh with getView(i, null, list), so header rows are included. Every
        // row must be a TextView or the cast throws.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return titles;
    }

    /** Checks the rows with the given titles and presses OK. */
    private void pick(AlertDialog dialog, String... picks) {
        ListView list = listOf(dialog.getWindow().getDecorView());
        List<String> titles = titles(list);
        for (String p : picks) {
            // Position and id are both the title's index in the adapter. For example, "Zeta" in
            // [User apps, Alpha, Zeta] clicks position 2.
            list.performItemClick(null, titles.indexOf(p), titles.indexOf(p));
        }
        // Pressing OK is what commits the checked rows.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void startShowsTitleSwitchesTotalAndListTitle() {
        start();
        assertEquals(app.getString(R.string.app_name), activity.getSupportActionBar().getTitle().toString());
        assertTrue(((SwitchCompat) find(R.id.cleanUserApps)).isChecked());
        assertFalse(((SwitchCompat) find(R.id.cleanSystemApps)).isChecked());
        // switchAll starts unchecked while clean-all is in force. Clicking it turns getCleanAll()
        // false, as customSwitchShowsAndTotalsTargetApps shows.
        assertFalse(((SwitchCompat) find(R.id.switchAll)).isChecked());
        assertTrue(find(R.id.addApp).isShown());
        assertTrue(find(R.id.clean).isShown());
        assertEquals(size(0), text(R.id.appresetView));
        assertEquals(app.getString(R.string.include_apps), text(R.id.targetAppTitle));
        assertEquals(0, rows().size());
    }

    @Test
    public void totalCountsUserAppsLessExceptions() {
        installApp("com.example.a", "Alpha", false, 3000);
        installApp("com.example.b", "Beta", false, 5000);
        installApp("com.example.x", "Excluded", false, 11000);
        installApp("com.example.s", "Sys", true, 7000000);
        ExceptionAppDB.add(new AppEntity("com.example.x"));
        start();
        // 3000 + 5000 = 8000. Excluded (11000) is an exception, and the app installed with true
        // (7000000) is not counted while only cleanUserApps is on. In clean-all mode the list
        // shows the exceptions, hence [Excluded].
        assertEquals(size(8000), text(R.id.appresetView));
        assertEquals(Arrays.asList("Excluded"), rows());
    }

    @Test
    public void clearedReaderCountsEachAppOnceWhenReadAgain() {
        installApp("com.example.a", "Alpha", false, 5000);
        DataReader reader = new DataReader(new Handler(Looper.getMainLooper()));
        // Two rounds of clear() then readData() on the same package must leave one entry and 5000,
        // not 10000. So clear() has to reset both the app list and the total.
        for (int read = 0; read < 2; read++) {
            reader.clear();
            reader.readData("com.example.a");
            idle();
        }
        assertEquals(Arrays.asList("com.example.a"), reader.getDataApps());
        assertEquals(5000, reader.getTotalData());
    }

    @Test
    public void userAppsSwitchOffSavesAndRereadsTotal() {
        installApp("com.example.a", "Alpha", false, 5000);
        start();
        assertEquals(size(5000), text(R.id.appresetView));
        click(R.id.cleanUserApps);
        assertFalse(App.settings().getCleanUserApps());
        // Only one app was installed, so with user apps off nothing is counted and the total falls
        // to size(0).
        assertEquals(size(0), text(R.id.appresetView));
    }

    @Test
    public void customSwitchShowsAndTotalsTargetApps() {
        installApp("com.example.a", "Alpha", false, 3000);
        installApp("com.example.b", "Beta", false, 5000);
        installApp("com.example.c", "Gamma", false, 7000);
        ExceptionAppDB.add(new AppEntity("com.example.a"));
        TargetAppDB.add(new AppEntity("com.example.b"));
        start();
        assertEquals(Arrays.asList("Alpha"), rows());
        // Clean-all mode: Beta 5000 + Gamma 7000 = 12000, with the exception Alpha (3000) left out
        // and listed.
        assertEquals(size(12000), text(R.id.appresetView));

        click(R.id.switchAll);
        assertFalse(App.settings().getCleanAll());
        assertEquals(app.getString(R.string.exclude_apps), text(R.id.targetAppTitle));
        assertEquals(Arrays.asList("Beta"), rows());
        // Custom mode lists and totals only the targets: Beta, 5000. The title switches to
        // exclude_apps.
        assertEquals(size(5000), text(R.id.appresetView));

        click(R.id.switchAll);
        assertTrue(App.settings().getCleanAll());
        assertEquals(app.getString(R.string.include_apps), text(R.id.targetAppTitle));
        assertEquals(Arrays.asList("Alpha"), rows());
        assertEquals(size(12000), text(R.id.appresetView));
    }

    @Test
    public void addAppsInCleanAllModeGoToExceptions() {
        installApp("com.example.z", "Zeta", false, 1000);
        installApp("com.example.a", "Alpha", false, 1000);
        installApp("com.example.m", "Mid", false, 1000);
        installApp("com.example.s", "Sys", true, 1000);
        ExceptionAppDB.add(new AppEntity("com.example.m"));
        start();
        AlertDialog dialog = openPicker();
        ListView list = listOf(dialog.getWindow().getDecorView());
        // Mid is already an exception, so it is not offered. Apps are sorted by label under a User
        // apps header at 0 and a System apps header at 3.
        assertEquals(Arrays.asList("User apps", "Alpha", "Zeta", "System apps", "Sys"), titles(list));
        // Headers can't be picked; apps can.
        ListAdapter adapter = list.getAdapter();
        assertFalse(adapter.isEnabled(0));
        assertFalse(adapter.isEnabled(3));
        assertTrue(adapter.isEnabled(1));
        assertTrue(adapter.isEnabled(4));

        pick(dialog, "Alpha", "Sys");
        // New exceptions follow the existing one, m, in list order: a, then s.
        assertEquals(Arrays.asList("com.example.m", "com.example.a", "com.example.s"), pkgs(ExceptionAppDB.getAll()));
        assertTrue(TargetAppDB.getAll().isEmpty());
        assertEquals(Arrays.asList("Mid", "Alpha", "Sys"), rows());
    }

    @Test
    public void addAppsInCustomModeGoToTargets() {
        installApp("com.example.z", "Zeta", false, 1000);
        installApp("com.example.a", "Alpha", false, 1000);
        installApp("com.example.m", "Mid", false, 1000);
        installApp("com.example.s", "Sys", true, 1000);
        TargetAppDB.add(new AppEntity("com.example.m"));
        App.settings().setCleanAll(false);
        start();
        AlertDialog dialog = openPicker();
        assertEquals(Arrays.asList("User apps", "Alpha", "Zeta"), titles(listOf(dialog.getWindow().getDecorView())));
        pick(dialog, "Zeta", "Alpha");
        // Picked as Zeta then Alpha but stored as a, then z, so additions follow the picker's
        // order, not the click order. In this mode the picker shows no System apps section.
        assertEquals(Arrays.asList("com.example.m", "com.example.a", "com.example.z"), pkgs(TargetAppDB.getAll()));
        assertTrue(ExceptionAppDB.getAll().isEmpty());
        assertEquals(Arrays.asList("Mid", "Alpha", "Zeta"), rows());
    }

    @Test
    public void removeControlDropsAppFromTableListAndTotal() {
        installApp("com.example.a", "Alpha", false, 3000);
        installApp("com.example.b", "Beta", false, 5000);
        TargetAppDB.add(new AppEntity("com.example.a"));
        TargetAppDB.add(new AppEntity("com.example.b"));
        ExceptionAppDB.add(new AppEntity("com.example.b"));
        App.settings().setCleanAll(false);
        start();
        // Custom mode counts both targets, 3000 + 5000 = 8000, even though b is also an exception.
        assertEquals(size(8000), text(R.id.appresetView));
        remove("Alpha");
        assertEquals(Arrays.asList("com.example.b"), pkgs(TargetAppDB.getAll()));
        assertEquals(Arrays.asList("Beta"), rows());
        assertEquals(size(5000), text(R.id.appresetView));

        // In clean-all mode the row drops the exception, and the app counts again.
        click(R.id.switchAll);
        // Back in clean-all mode: user apps a and b minus the exception b leaves 3000.
        assertEquals(size(3000), text(R.id.appresetView));
        remove("Beta");
        assertTrue(ExceptionAppDB.getAll().isEmpty());
        // Removing a row in clean-all mode drops only the exception; b stays in TargetAppDB, and
        // the total returns to 8000.
        assertEquals(Arrays.asList("com.example.b"), pkgs(TargetAppDB.getAll()));
        assertEquals(0, rows().size());
        assertEquals(size(8000), text(R.id.appresetView));
    }
}
