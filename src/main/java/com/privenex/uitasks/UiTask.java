package com.privenex.uitasks;

import android.content.Context;
import android.os.Handler;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.taflib.helpers.LangHelper;
import com.privenex.taflib.helpers.LogHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A task is a script used to automate a series of ui actions on another app
 *
 * It does not describe a single action
 */
public class UiTask {
    public static String TAG = UiTask.class.getSimpleName();

    /**
     * Both values are milliseconds. The timeout runs from start, and the lag is the pause after
     * finishing.
     */
    public static int TASK_TIMEOUT_MILLIS = 20000;
    public static int TASK_LAG_DELAY = 100;


    List mStages = new ArrayList();
    boolean mRunning = false;
    protected int mStagePointer = 0;
    protected TaskStage mActiveStage;
    protected boolean mCompleted = false;
    protected int mTimeout = TASK_TIMEOUT_MILLIS;
    protected long mLagDelay = TASK_LAG_DELAY;

    protected Handler mTimeoutHandler;
    protected long mStartTime;


    protected Listener mListener;
    Context mContext;

    protected UiTaskManager mManager ;
    protected AccessibilityEvent mEvent ;
    protected String mAppPackage;

    public UiTaskManager manager()
    {
        return mManager;
    }

    /**
     * Ignored while already running. Stages get the manager before initialize so they can use it
     * there. At least one stage is required, since get(0) throws on an empty list. Handler() binds
     * to the calling thread's Looper, so call this on a thread that has one.
     */
    public synchronized void start(UiTaskManager manager)
    {
        if(!mRunning)
        {
            mRunning = true;
            mCompleted = false;
            LogHelper.log(TAG, "start " + getId());


            mManager =manager ;
            Iterator<TaskStage> iterator = mStages.iterator();
            while (iterator.hasNext()) {
                TaskStage stage = iterator.next();
                stage.setManager(mManager);
                stage.initialize();

            }



            mListener = mManager;
            mContext = mManager.getContext();



            mStagePointer = 0;
            mActiveStage = (TaskStage) mStages.get(mStagePointer);
            mActiveStage.start();

            mStartTime = System.currentTimeMillis();
            // Unless stop cancels it first, this ends the task as failed mTimeout ms after start,
            // 20000 by default.
            mTimeoutHandler = new Handler() ;
            mTimeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish(false);
                }
            }, mTimeout);
        }
    }

    /**
     * Clears the manager on every stage and drops the listener, so finish must notify before
     * calling this.
     */
    public synchronized void stop()
    {

        if(mRunning)
        {
            mRunning = false;
            mActiveStage.stop();

            mManager = null;
            Iterator<TaskStage> iterator = mStages.iterator();
            while (iterator.hasNext()) {
                TaskStage stage = iterator.next();
                stage.setManager(null);
            }



            mListener=null;


            long delay = System.currentTimeMillis() - mStartTime;
            LogHelper.log(TAG, "task duration "+delay+" ("+getId()+")");


            if(mTimeoutHandler!=null)
            {
                mTimeoutHandler.removeCallbacksAndMessages(null);
                mTimeoutHandler = null;
            }

        }

    }

    public synchronized boolean isRunning()
    {
        // finish sets mCompleted, so a finished task reports false here.
        return mRunning && !mCompleted;
    }

    /**
     * Returns true for any non-null root while the active stage runs, even when the window class
     * differs, so the event counts as consumed. The class match here ignores case, but the stage
     * compares exactly.
     */
    public synchronized boolean onWindowEvent(String windowClass, AccessibilityNodeInfo root)
    {
        LogHelper.log(TAG, "onWindowEvent "+windowClass);

        boolean dispatched = false;
        if(isRunning() && mActiveStage.isRunning())
        {
            if(root==null)
            {
                LogHelper.log(TAG, "onWindowEvent root is null");

            }
            else
            {
                if(mActiveStage.getWindowClass().equalsIgnoreCase(windowClass))
                {
                    processWindowEvent(windowClass, root);
                }
                dispatched = true;
            }

        }
        return dispatched;
    }

    /**
     * The root is recycled after the stage runs, even when it throws, so nothing may hold it
     * afterwards.
     */
    protected synchronized void processWindowEvent(final String windowClass, final AccessibilityNodeInfo root)
    {
        LogHelper.log(TAG, "processWindowEvent ");

        TResult result;

        try
        {
            result = mActiveStage.execute(windowClass, root);
            onStageCompleted(result);
        }
        catch (Exception e)
        {
            LogHelper.logx(e);
            onStageCompleted(new TResult(false));
        }
        finally
        {
            if(root!=null)
            {
                root.recycle();
            }
        }

    }

    public void addStage(TaskStage stage) {
        mStages.add(stage);

    }

    public void addStage(int position, TaskStage stage) {
        mStages.add(position, stage);

    }

    public void removeStage(TaskStage stage) {
        mStages.remove(stage);

    }

    public List getWindows() {
        return mStages;

    }


    /**
     * The package of the app the task works on.
     */
    public String getAppPackage()
    {
        return mAppPackage;
    }

    public String getId()
    {
        return ""+hashCode();
    }







    /**
     * A previous-stage request wins when a previous stage exists. Next, success or skip-stage
     * advances when there is a next stage. Otherwise the task ends: skip-task ends it as success,
     * and anything else ends it with the result's success flag, e.g. success on the last stage
     * gives finish(true).
     */
    public synchronized void onStageCompleted(TResult result)
    {
        LogHelper.log(TAG, "onStageCompleted "+result.getStatus());
        if(result.getPrevStage() && hasPrevStage())
        {
            moveToPrevStage();
        }
        else
        if((result.getSuccess()||result.getSkipStage()) && hasNextStage())
        {
            moveToNextStage();
        }
        else
        {
            if(result.getSkipTask())
            {
                skipTask();

            }
            else
            {
                finish(result.getSuccess());
            }
        }

    }

    protected void onCompleted()
    {
        LangHelper.sleep(mLagDelay);
    }

    protected void skipTask()
    {
        finish(true);
    }

    /**
     * mCompleted is set first and the listener is notified before stop clears it. onCompleted then
     * sleeps mLagDelay on the calling thread while holding this lock.
     */
    protected synchronized void finish(boolean success) {
        mCompleted = true;
        notifyTaskCompleted(success);
        stop();

        onCompleted();



    }

    protected void  notifyTaskCompleted(boolean success) {
        if(mListener!=null)
        {
            mListener.onTaskCompleted(this, success);
        }
    }



    /**
     * With 3 stages the pointer runs 0..2, so a next stage exists while the pointer is below 2.
     */
    protected synchronized boolean hasNextStage() {
        return mStagePointer < mStages.size() - 1;
    }

    protected synchronized boolean hasPrevStage() {
        return mStagePointer > 0;
    }



    protected synchronized void moveToNextStage() {
        LogHelper.log(TAG, "moveToNextStage ");

        mActiveStage.stop();
        if (mStagePointer < mStages.size() - 1) {
            mStagePointer++;
            mActiveStage = (TaskStage) mStages.get(mStagePointer);
            mActiveStage.start();
        }


    }


    protected synchronized void moveToPrevStage() {
        LogHelper.log(TAG, "moveToPrevStage ");
        LogHelper.log(TAG, "mStagePointer  "+mStagePointer);
        mActiveStage.stop();
        if (mStagePointer > 0) {
            mStagePointer--;
            mActiveStage = (TaskStage) mStages.get(mStagePointer);
            mActiveStage.start();
        }



    }


    public interface Listener {
        void onTaskCompleted(UiTask task, boolean success);
    }


}
