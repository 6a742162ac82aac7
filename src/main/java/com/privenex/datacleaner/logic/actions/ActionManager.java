/*
 * Keeps at most one clear-data action alive: closeApps() stops any previous action before creating
 * and executing a new one, and cancelActions() or release() stops the current one. showResult()
 * brings MainActivity to the front from the application context.
 */
package com.privenex.datacleaner.logic.actions;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import com.privenex.datacleaner.App;
import com.privenex.datacleaner.MainActivity;
import com.privenex.taflib.helpers.LogHelper;

public class ActionManager {
    public static String TAG = ActionManager.class.getSimpleName();

    ClearDataAction mCloseApps;

    private Context mContext = App.getContext();
    Handler mHandler;
    HandlerThread mThread;

    public ActionManager() {
    }


    public void release() {
        cancelActions();
    }


    public void cancelActions() {
        LogHelper.log(TAG, "cancelActions");
        if (mCloseApps != null)
            mCloseApps.stop();

        mCloseApps = null;
    }

    public void showResult() {
        LogHelper.log(TAG, "showResult");
        // The application context is not an activity, so FLAG_ACTIVITY_NEW_TASK is required;
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity instead of stacking a new one.
        Intent newIntent = new Intent(mContext, MainActivity.class);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
        );

        mContext.startActivity(newIntent);
    }

    /**
     * Returns the running action, or null when execute() refused to start it.
     */
    public Action closeApps() {
        LogHelper.log(TAG, "mCloseApps");
        ClearDataAction action = null;
        if (mCloseApps != null) {
            LogHelper.log(TAG, "mCloseApps != null");
            mCloseApps.stop();
        }

        mCloseApps = new ClearDataAction(this);
        if (mCloseApps.execute()) {
            action = mCloseApps;
        } else {
            mCloseApps = null;
        }

        return action;
    }
}
