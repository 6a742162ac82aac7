package com.privenex.uitasks;

import android.content.Context;
import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.taflib.helpers.LogHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stage is a group of actions to perform within the same window
 */
public class TaskStage {
    public static String TAG = TaskStage.class.getSimpleName();

    protected List mActions = new ArrayList();
    boolean mRunning = false;

    protected boolean mCompleted = false;
    protected String mWindowClass = "";

    protected Context mContext = UiTaskLib.getContext();
    protected UiTaskManager mManager;

    /**
     * UiTask calls this on every start, after setManager, so actions can use manager() inside
     * initialize.
     */
    public void initialize()
    {
        Iterator iterator = mActions.iterator();
        while (iterator.hasNext()) {
            TaskAction action = (TaskAction) iterator.next();
            action.initialize();
        }
    }

    public String getWindowClass()
    {
        return mWindowClass;
    }


    public void setManager(UiTaskManager manager) {
        mManager = manager;
        Iterator iterator = mActions.iterator();
        while (iterator.hasNext()) {
            TaskAction action = (TaskAction) iterator.next();
            action.setManager(mManager);
        }
    }

    public UiTaskManager manager()
    {
        return mManager;
    }

    /**
     * UiTask dispatches window events only to a stage that has been started and not stopped.
     */
    public void start() {
        mRunning = true;

        showUi();

    }

    /**
     * Actions run only when windowClass equals mWindowClass exactly, case included. Any exception
     * from an action is logged and becomes a failed result, so it never reaches UiTask.
     */
    public TResult execute(String windowClass,AccessibilityNodeInfo root)
    {
        TResult result ;
        try
        {
            LogHelper.log(TAG, "execute ");

            if(mWindowClass.equals(windowClass))
            {
                result = executeActions(root);
            }
            else
            {
                LogHelper.log(TAG, "Wrong window class");
                result = new TResult(false);

            }

        }
        catch (Exception e)
        {
            LogHelper.logx(e);
            result = new TResult(false);

        }

        return result;

    }

    public void stop()
    {
        mRunning = false;

    }

    public boolean isRunning()
    {
        return  mRunning;
    }

    public boolean isCompleted()
    {
        return  mCompleted;
    }

    public void addAction(TaskAction action) {
        mActions.add(action);

    }

    public void addAction(int position, TaskAction action) {
        mActions.add(position, action);

    }

    public void removeAction(TaskAction action) {
        mActions.remove(action);

    }

    /**
     * This is the live list, so changes to it change which actions run next time.
     */
    public List getActions() {
        return mActions;

    }

    /**
     * Actions run in list order. The first unsuccessful result is returned unchanged, keeping its
     * skip and previous-stage flags for UiTask, and the remaining actions are not run. An empty
     * list counts as success.
     */
    protected TResult executeActions(AccessibilityNodeInfo root)
    {
        LogHelper.log(TAG, "executeActions ");

        TResult result;

        Iterator iterator = mActions.iterator();

        while (iterator.hasNext()) {
            TaskAction action = (TaskAction) iterator.next();

            result = action.execute(root);

            if (!result.getSuccess()) {
                return result;

            }
        }


        result = new TResult(true);

        return result;
    }

    protected void showUi()
    {

    }






}
