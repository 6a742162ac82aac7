/*
 * Takes picks from the installed-app dialog, stores each package through MainFragment.addApp and
 * then reloads the fragment's list once. The fragment is held weakly, and picks are dropped if it
 * is gone or not added.
 */
package com.privenex.datacleaner.main;

import android.content.Context;

import com.privenex.datacleaner.ui.listDialog.DefaultListDialog;
import com.privenex.datacleaner.ui.listDialog.Entry;
import com.privenex.taflib.helpers.LogHelper;

import java.lang.ref.WeakReference;
import java.util.List;

class ItemSelectionListenerImp
        implements DefaultListDialog.ItemSelectionListener {

    Context mContext;
    WeakReference mOuterPtr;

    public ItemSelectionListenerImp(MainFragment outer) {
        mContext = outer.mContext;
        mOuterPtr = new WeakReference(outer);
    }

    @Override
    public void onItemSelected(Entry entry) {
        String pkg = (String) entry.getId();
        LogHelper.log("onItemSelected " + pkg);

        MainFragment outer = (MainFragment) mOuterPtr.get();
        if (outer == null || !outer.isAdded()) return;

        outer.addApp(pkg);
        outer.refreshList();

    }


    @Override
    public void onItemsSelected(List entries) {

        LogHelper.log("onItemsSelected ");

        MainFragment outer = (MainFragment) mOuterPtr.get();

        if (outer == null || !outer.isAdded()) return;

        // Adds the entries in order and stops at the first one addApp refuses; refreshList runs
        // once after the loop, not once per app.
        for (Entry entry : (List<Entry>) entries) {
            String pkg = (String) entry.getId();
            if (!outer.addApp(pkg)) {
                break;
            }
        }

        outer.refreshList();

    }
}
