/*
 * A Loader with no worker thread: each start or forced load reads the chosen table on the calling
 * thread and delivers the list at once.
 */
package com.privenex.datacleaner.main;

import android.content.Context;
import android.content.Loader;

import com.privenex.datacleaner.App;
import com.privenex.datacleaner.db.ExceptionAppDB;
import com.privenex.datacleaner.db.TargetAppDB;
import com.privenex.taflib.helpers.LogHelper;

import java.util.List;

/**
 * Loads the list the mode shows: the exceptions in clean-all mode, else the apps to clean.
 */
public class TargetAppsLoader extends Loader<List> {

    public static String TAG = TargetAppsLoader.class.getSimpleName();

    public TargetAppsLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    protected void onForceLoad() {
        LogHelper.log(TAG, "onForceLoad");
        // The mode is read on every load, so a reload after switching clean-all shows the other
        // table.
        deliverResult(App.settings().getCleanAll() ? ExceptionAppDB.getAll() : TargetAppDB.getAll());
    }
}
