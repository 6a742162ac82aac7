/*
 * Builds the rows of the installed-app picker: a heading, then user packages, then a system
 * heading and system packages when those are in scope. Packages already in the list that
 * MainFragment.addApp writes to are left out, and each section is sorted by label. Every method
 * returns null once the fragment is gone or no longer added.
 */
package com.privenex.datacleaner.main;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.privenex.datacleaner.App;
import com.privenex.datacleaner.R;
import com.privenex.datacleaner.db.AppEntity;
import com.privenex.datacleaner.db.ExceptionAppDB;
import com.privenex.datacleaner.db.TargetAppDB;
import com.privenex.datacleaner.logic.SystemUtil;
import com.privenex.datacleaner.ui.listDialog.DefaultListDialog;
import com.privenex.datacleaner.ui.listDialog.Entry;
import com.privenex.taflib.helpers.PackageHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class InstalledAppsFactory implements DefaultListDialog.EntryFactory {

    Context mContext;
    /**
     * Held weakly, so the dialog that owns this factory does not keep the fragment reachable;
     * get() returns null after it is collected.
     */
    WeakReference mOuterPtr;

    public InstalledAppsFactory(MainFragment outer) {
        mContext = outer.mContext;
        mOuterPtr = new WeakReference(outer);
    }

    @Override
    public Drawable buildIcon(Entry entry) {
        MainFragment outer = (MainFragment) mOuterPtr.get();
        if (outer == null || !outer.isAdded()) return null;

        // buildEntries sets each app row's id to its package name, so the id is cast to String.
        String pkg = (String) entry.getId();
        return PackageHelper.getAppIcon(outer.mContext, pkg);
    }

    @Override
    public Drawable buildEndIcon(Entry entry) {
        return null;
    }

    @Override
    public List buildEntries() {

        List<Entry> entries;
        MainFragment outer = (MainFragment) mOuterPtr.get();
        // Returns null here, not an empty list.
        if (outer == null || !outer.isAdded()) return null;

        List<Entry> userEntries;
        List<Entry> systemEntries;

        entries = new ArrayList<>();
        userEntries = new ArrayList();
        systemEntries = new ArrayList();

        List<AppEntity> excludes;
        // In clean-all mode the exception list is hidden, otherwise the target list; these are the
        // tables addApp fills, so apps already chosen drop out.
        if (App.settings().getCleanAll()) {
            excludes = ExceptionAppDB.getAll();
        } else {
            excludes = TargetAppDB.getAll();
        }

        List<String> excludePkgs = new ArrayList<>();
        for (AppEntity app : excludes) {
            excludePkgs.add(app.getPackage());
        }

        List<String> userApps = SystemUtil.getUserApps(mContext, true);

        entries.add(new Entry(mContext.getString(R.string.user_apps_l)));

        int i;
        for (i = 0; i < userApps.size(); ++i) {
            String pkg = userApps.get(i);
            // Skips null packages and packages already chosen.
            if (pkg == null || excludePkgs.contains(pkg))
                continue;

            String label = PackageHelper.getAppLabel(mContext, pkg);
            // An app with an empty label is shown by its package name.
            if (label.isEmpty())
                label = pkg;

            userEntries.add(new Entry(pkg, label));

        }
        // Only the app rows are sorted; the heading was added to entries first, so it stays on
        // top.
        Collections.sort(userEntries, MainFragment.ALPHA_COMPARATOR);
        entries.addAll(userEntries);


        // Without clean-all or system-app cleaning, the list holds only the user heading and user
        // apps.
        if (App.settings().getCleanAll() || App.settings().getCleanSystemApps()) {
            List<String> systemApps = SystemUtil.getSystemApps(mContext, true);

            entries.add(new Entry(mContext.getString(R.string.system_apps_l)));

            for (i = 0; i < systemApps.size(); ++i) {
                String pkg = systemApps.get(i);
                if (pkg == null || excludePkgs.contains(pkg))
                    continue;

                String label = PackageHelper.getAppLabel(mContext, pkg);
                if (label.isEmpty())
                    label = pkg;

                systemEntries.add(new Entry(pkg, label));

            }
            Collections.sort(systemEntries, MainFragment.ALPHA_COMPARATOR);
            entries.addAll(systemEntries);
        }


        return entries;
    }
}
