/*
 * Shares a run-once lifecycle among actions: execute() calls the subclass hook onExecute() and
 * marks the action running only when that hook returns true. stop() clears the flag, calls
 * onStopped(), drops pending handler messages and wakes a thread blocked in waitForCompletion().
 * These methods synchronize on the action itself, so the running flag and the wait/notify pair
 * share one monitor.
 */
package com.privenex.datacleaner.logic.actions;

import android.content.Context;
import android.os.Handler;

import com.privenex.datacleaner.App;
import com.privenex.taflib.helpers.LogHelper;

public class Action {

    public static String TAG = Action.class.getSimpleName();

    Handler mHandler;
    int ACTION_TIMEOUT_MILLIS = 20 * 1000;

    protected ActionManager mActionManager;
    protected Context mContext = App.getContext();

    protected boolean mRunning = false;
    protected int mTimeout;

    public Action(ActionManager actionManager) {
        mActionManager = actionManager;
        mTimeout = ACTION_TIMEOUT_MILLIS;
    }


    public synchronized boolean isRunning() {
        LogHelper.log(TAG, "isRunning " + mRunning);
        return mRunning;
    }

    public void waitForCompletion() {
        waitForCompletion(mTimeout);
    }


    /**
     * Object.wait releases this monitor, so stop() can run and its notify() ends the wait early;
     * otherwise it returns after timeout ms, or never if timeout is 0. An interrupt is only
     * printed.
     */
    public synchronized void waitForCompletion(int timeout) {
        LogHelper.log(TAG, "waitForCompletion start " + mRunning + " " + timeout);
        if (mRunning) {
            long waitStartTime = System.currentTimeMillis();
            try {
                wait(timeout);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            long waitTimeAtMs = System.currentTimeMillis() - waitStartTime;
            LogHelper.log(TAG, "waitForCompletion end " + waitTimeAtMs + " ms");
        }
    }

    public synchronized void stop() {
        LogHelper.log(TAG, "stop start " + mRunning);
        if (mRunning) {
            mRunning = false;
            onStopped();

            // mHandler is set here because mRunning only becomes true in execute(), after the
            // handler is created.
            mHandler.removeCallbacksAndMessages(null);
            notify();

            mActionManager = null;
            LogHelper.log(TAG, "stop end");
        }
    }


    /**
     * Returns true without doing anything when already running; an onExecute() that returns false
     * or throws leaves the action idle.
     */
    public synchronized boolean execute() {
        boolean ret = true;
        LogHelper.log(TAG, "execute " + mRunning);
        if (!mRunning) {
            try {               
                // new Handler() binds to the calling thread's Looper, so execute() must be called
                // on a thread that has one.
                mHandler = new Handler();
                if (onExecute()) {
                    mRunning = true;
                } else {
                    ret = false;
                }
            } catch (Exception e) {
                LogHelper.logx(e);
                ret = false;
            }

        }
        return ret;
    }

    protected boolean onExecute() {
        return false;
    }


    protected void onActionCompleted() {
        LogHelper.log(TAG, "onActionCompleted");
        stop();
    }

    protected void onStopped() {
        LogHelper.log(TAG, "onStopped");
    }

}
