package com.privenex.uitasks;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.os.Handler;
import android.view.accessibility.AccessibilityEvent;

import com.privenex.taflib.helpers.LogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a chain of UiTasks one after another and hands them the window events of the accessibility
 * service. Tasks start on the looper thread that called execute.
 */
public class UiTaskManager implements UiTask.Listener {
    public static String TAG = UiTaskManager.class.getSimpleName();

    private static UiTaskManager sInstance;

    List mTasks = new ArrayList();
    List mProcessedTasks = new ArrayList();
    List mIgnoredApps = new ArrayList();
    UiTask mActiveTask;
    int mTaskCount;
    boolean mRunning = false;
    boolean mSuccess;
    boolean mContinueTaskChainOnError = false;
    AccessibilityService mService;
    TaskListener mListener;
    Handler mHandler;

    public interface TaskListener {
        void onTasksCompleted(boolean success, List processedTasks);

        void onTaskCompleted(String app, float progress, boolean success);
    }

    public synchronized static UiTaskManager i() {
        if (sInstance == null) {
            sInstance = new UiTaskManager();
        }
        return sInstance;
    }

    public Context getContext() {
        return UiTaskLib.getContext();
    }

    public synchronized boolean isRunning() {
        return mRunning;
    }

    /**
     * With true a failed task doesn't end the chain.
     */
    public synchronized void setContinueTaskChainOnError(boolean value) {
        mContinueTaskChainOnError = value;
    }

    /**
     * Window events of this package don't reach the tasks.
     */
    public synchronized void addIgnoredApp(String packagename) {
        if (!mIgnoredApps.contains(packagename)) {
            mIgnoredApps.add(packagename);
        }
    }

    /**
     * Starts the chain; a running one is stopped first. Call it on a thread with a looper.
     */
    public void execute(List tasks, AccessibilityService service, TaskListener listener) {
        LogHelper.log(TAG, "execute " + tasks.size());
        stop();
        synchronized (this) {
            mTasks = new ArrayList(tasks);
            mProcessedTasks = new ArrayList();
            mTaskCount = tasks.size();
            mService = service;
            mListener = listener;
            mSuccess = true;
            mRunning = true;
            mHandler = new Handler();
        }
        startNextTask();
    }

    /**
     * Ends the running task and drops the chain; nothing more is reported.
     */
    public void stop() {
        UiTask task;
        synchronized (this) {
            task = mActiveTask;
            mActiveTask = null;
            mTasks.clear();
            mListener = null;
            mRunning = false;
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
        }
        if (task != null) {
            LogHelper.log(TAG, "stop");
            task.stop();
        }
    }

    private void startNextTask() {
        UiTask task = null;
        TaskListener listener = null;
        boolean success;
        List processed;
        synchronized (this) {
            if (!mRunning) {
                return;
            }
            success = mSuccess;
            processed = mProcessedTasks;
            if (mTasks.isEmpty()) {
                mRunning = false;
                listener = mListener;
                mListener = null;
            } else {
                task = (UiTask) mTasks.remove(0);
                mActiveTask = task;
            }
        }
        if (task != null) {
            task.start(this);
        } else if (listener != null) {
            LogHelper.log(TAG, "onTasksCompleted " + success);
            listener.onTasksCompleted(success, processed);
        }
    }

    /**
     * Reports the task and starts the next one, unless the task failed and the chain stops on
     * errors.
     */
    @Override
    public void onTaskCompleted(UiTask task, boolean success) {
        TaskListener listener;
        float progress;
        synchronized (this) {
            if (task != mActiveTask) {
                return;
            }
            mActiveTask = null;
            mProcessedTasks.add(task);
            if (!success) {
                mSuccess = false;
                if (!mContinueTaskChainOnError) {
                    mTasks.clear();
                }
            }
            progress = (float) mProcessedTasks.size() / mTaskCount;
            listener = mListener;
        }
        LogHelper.log(TAG, "onTaskCompleted " + task.getAppPackage() + " " + success);
        if (listener != null) {
            listener.onTaskCompleted(task.getAppPackage(), progress, success);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                startNextTask();
            }
        });
    }

    /**
     * Hands a window-state event of a package that isn't ignored to the running task, with the
     * active window's content.
     */
    public void onAccessibilityEvent(AccessibilityEvent event) {
        UiTask task;
        AccessibilityService service;
        synchronized (this) {
            task = mActiveTask;
            service = mService;
            if (task == null || service == null
                    || event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                    || (event.getPackageName() != null
                    && mIgnoredApps.contains(event.getPackageName().toString()))) {
                return;
            }
        }
        String windowClass = event.getClassName() != null ? event.getClassName().toString() : "";
        task.onWindowEvent(windowClass, service.getRootInActiveWindow());
    }
}
