/*
 * Runs one app-closing pass at a time through a shared singleton. start checks the running flag
 * and ServerManager.hasStartConditions, asks ActionManager to close apps, then hands the returned
 * final action to a background thread. That thread waits for the action unless stop has cleared
 * the flag, optionally shows the result, releases the manager and ends the run through
 * ServerManager.stopActions. stop can be called from another thread to cut the wait short and
 * release the manager at once.
 */
package com.privenex.datacleaner.logic;

import android.content.Context;
import android.os.HandlerThread;

import com.privenex.datacleaner.App;
import com.privenex.datacleaner.logic.actions.Action;
import com.privenex.datacleaner.logic.actions.ActionManager;
import com.privenex.taflib.helpers.LogHelper;

public class ActionController {

    static ActionController sInstance;
    public static String TAG = ActionController.class.getSimpleName();
    ActionManager mActionManager;
    boolean mRunning = false;
    private HandlerThread mThread;
    private Context mContext = App.getContext();

    public ActionController() {
        LogHelper.log(TAG, "onCreate");
        mActionManager = new ActionManager();
    }

    /**
     * Lazily creates the single shared instance; being synchronized on the class, concurrent first
     * calls get the same object.
     */
    public synchronized static ActionController i() {
        if (sInstance == null) {
            sInstance = new ActionController();
        }
        return sInstance;
    }

    private synchronized void setRunning(boolean value) {
        mRunning = value;
    }

    public synchronized boolean isRunning() {
        return mRunning;

    }

    public synchronized void stop() {
        LogHelper.log(TAG, "cancel");
        mRunning = false;
        mActionManager.release();

    }

    public void start(final boolean showActivity) {

        LogHelper.log(TAG, "start " + mRunning);
        if (!mRunning) {
            if (ServerManager.hasStartConditions()) {
                mRunning = true;
                Action finalAction = null;
                // If closeApps throws, the error is only logged and the worker thread still runs
                // with no action to wait on, so the release and stopActions cleanup always
                // happens.
                try {
                    finalAction = mActionManager.closeApps();
                } catch (Exception e) {
                    LogHelper.logx(e);
                }

                final Action fa = finalAction;
                new Thread(new Runnable() {
                    public void run() {
                        if (mRunning) {
                            if (fa != null)
                                fa.waitForCompletion();
                        }

                        if (showActivity)
                            mActionManager.showResult();
                        mActionManager.release();
                        mRunning = false;
                        ServerManager.stopActions();

                    }
                }).start();
            }

        }

    }

}
