/*
 * Clears the stored data of a set of apps by driving the device UI through the accessibility
 * service. execute() leads to start(), which resets any running UI task chain and the wait
 * overlay, then launches ReadDataTask for either all user/system apps or the packages in
 * TargetAppDB. When reading completes, startClearingData() shows the overlay, and its onShown
 * callback starts a chain of ClearDataTask steps ending with a force-stop of Settings. Completion,
 * overlay hide or the close button all lead to onActionCompleted(), which stops the action and,
 * through onStopped(), tears down the tasks and overlay.
 */
package com.privenex.datacleaner.logic.actions;

import android.content.Context;
import android.os.Handler;

import com.privenex.datacleaner.App;
import com.privenex.datacleaner.R;
import com.privenex.datacleaner.db.AppEntity;
import com.privenex.datacleaner.db.ExceptionAppDB;
import com.privenex.datacleaner.db.TargetAppDB;
import com.privenex.datacleaner.logic.DataReader;
import com.privenex.datacleaner.logic.MainAccessibilityService;
import com.privenex.datacleaner.logic.ReadDataTask;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.MsgHelper;
import com.privenex.uitasks.UiTaskManager;
import com.privenex.uitasks.UiTaskOverlay;
import com.privenex.uitasks.clearData.ClearDataTask;
import com.privenex.uitasks.forcestop.ForceStopTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ClearDataAction extends Action implements ReadDataTask.Listener
{
    public static String TAG = ClearDataAction.class.getSimpleName();

    String SETTINGS_PACKAGE = "com.android.settings";

    ReadDataTask mReadDataTask;

    /**
     * Its iterator works on a snapshot, so clearing the list while startTasks() loops over it does
     * not throw.
     */
    List mApps = new CopyOnWriteArrayList();

    /**
     * Separate from the base-class handler made in execute(); bound to the constructing thread and
     * used by the read task and the delayed overlay hide.
     */
    Handler mHandler;

    public ClearDataAction(ActionManager actionManager)
    {
        super(actionManager);
        // 30 * 60 * 1000 = 1800000 ms, replacing the base 20000 ms default used by
        // waitForCompletion().
        mTimeout = 30 * 60 * 1000;
        mHandler = new Handler();
        mReadDataTask = new ReadDataTask(mHandler);
        mReadDataTask.enableUserApps(App.settings().getCleanUserApps());
        mReadDataTask.enableSystemApps(App.settings().getCleanSystemApps());

        mReadDataTask.setListener(this);
    }


    @Override
    public void onReadDataCompleted(DataReader reader)
    {
        LogHelper.log(TAG, "onReadDataCompleted ");
        try {
            startClearingData(reader);
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    @Override
    public void onReadDataProgress(float progress, DataReader.DataInfo info, DataReader reader)
    {

    }

    @Override
    public void onReadDataPreStart(int appsCount)
    {

    }


    /**
     * With clean-all set, the read task enumerates apps by the user/system flags; otherwise only
     * TargetAppDB packages are added. The result arrives later through onReadDataCompleted().
     */
    public void loadAppList(Context context)
    {

        mApps.clear();

        if (App.settings().getCleanAll()) {

            mReadDataTask.enableUserApps(App.settings().getCleanUserApps());
            mReadDataTask.enableSystemApps(App.settings().getCleanSystemApps());

        } else {
            List<AppEntity> dbApps = TargetAppDB.getAll();
            for (AppEntity appEntity : dbApps) {
                mReadDataTask.addApp(appEntity.getPackage());
            }
        }

        mReadDataTask.execute();
    }


    @Override
    protected boolean onExecute()
    {
        return start();
    }


    @Override
    protected void onStopped()
    {
        LogHelper.log(TAG, "onStopped");
        // Detaching the listener keeps a read still in progress from opening the overlay after the
        // action stopped.
        mReadDataTask.setListener(null);
        if (OverlayWaitScreen.i().isShown()) {
            stopTasks();
            OverlayWaitScreen.i().hide();
        }
    }


    private boolean start()
    {
        LogHelper.log(TAG, "start ");

        boolean ret = true;
        try {
            // prior to starting a new one cancel the previous one
            if (UiTaskManager.i().isRunning()) {
                UiTaskManager.i().stop();
            }

            // Listeners left from an earlier action would otherwise also receive this run's
            // overlay callbacks.
            OverlayWaitScreen.i().removeAllListeners();
            if (OverlayWaitScreen.i().isShown()) {
                // reset the overlay screen at each new start
                OverlayWaitScreen.i().hide();
            }

            loadAppList(mContext);

        } catch (Exception e) {
            LogHelper.logx(e);
            ret = false;
        }

        return ret;
    }


    void startClearingData(DataReader reader)
    {

        mApps.clear();
        mApps.addAll(reader.getDataApps());

        // remove the Settings app from the list
        mApps.remove(SETTINGS_PACKAGE);
        if (mApps.isEmpty()) {
            // no app to process
            MsgHelper.toastLong(mContext, mContext.getResources().getString(R.string.dclear_title));

            onActionCompleted();

        } else {

            // Each callback checks isRunning(), so an overlay event arriving after stop() does
            // nothing; a failed show or a pre-hide ends the action, and the overlay becoming
            // visible starts the task chain.
            OverlayWaitScreen.i().addListener(new UiTaskOverlay.Listener()
            {
                @Override
                public void onShowFailed()
                {
                    LogHelper.log(TAG, "onShowFailed ");
                    if (isRunning())
                        onActionCompleted();
                }

                @Override
                public void onShown()
                {
                    LogHelper.log(TAG, "onShown ");
                    if (isRunning())
                        startTasks();
                }

                @Override
                public void onHidden()
                {
                }

                @Override
                public void onPreHide()
                {
                    LogHelper.log(TAG, "onPreHide ");
                    if (isRunning()) {
                        onActionCompleted();
                    }
                }

                @Override
                public void onCloseClicked()
                {
                    LogHelper.log(TAG, "onCloseClicked ");
                    onCloseOverlay();
                }
            });

            OverlayWaitScreen.i().show();

        }
    }

    void onCloseOverlay()
    {
        LogHelper.log(TAG, "onCloseOverlay ");

        // stopTasks() removes the overlay listeners first, so the delayed hide below no longer
        // reaches onPreHide and the runnable is what completes the action.
        if (isRunning()) {
            try {
                stopTasks();

                // Hide the wait screen with a slight delay
                mHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        LogHelper.log(TAG, "onCloseOverlay runnable");
                        if (isRunning() && OverlayWaitScreen.i().isShown()) {
                            OverlayWaitScreen.i().hide();
                        }

                        onActionCompleted();
                    }
                }, 1500);
            } catch (Exception e) {
                LogHelper.logx(e);
                onActionCompleted();
            }
        }
    }

    /**
     * Shared teardown used by onCloseOverlay() and by onStopped() while the overlay is shown.
     */
    void stopTasks()
    {
        LogHelper.log(TAG, "stopTasks ");
        OverlayWaitScreen.i().removeAllListeners();
        UiTaskManager.i().stop();

        // Disable the Ui tasking feature
        MainAccessibilityService.disableUiTasking();

        // go home
        MainAccessibilityService.performHomeAction();
    }


    /**
     * For mApps = [a, b] the chain is ClearDataTask(a), ClearDataTask(b), ForceStopTask(Settings);
     * with continue-on-error set, a failure on a does not skip b.
     */
    void startTasks()
    {
        // enable Ui tasking feature
        MainAccessibilityService.enableUiTasking();

        LogHelper.log(TAG, "startTasks  " + mApps.size());

        List chainTasks = new ArrayList<>();
        for (String app : (List<String>) mApps
        ) {
            LogHelper.log(TAG, "mApps app " + app);

            chainTasks.add(new ClearDataTask(app));
        }

        // force stop settings on completion
        chainTasks.add(new ForceStopTask(SETTINGS_PACKAGE));

        UiTaskManager.i().setContinueTaskChainOnError(true);
        UiTaskManager.i().addIgnoredApp(mContext.getPackageName());


        UiTaskManager.i().execute(chainTasks, MainAccessibilityService.i(), new UiTaskManager.TaskListener()
        {
            @Override
            public void onTasksCompleted(boolean success, List processedTasks)
            {
                // Reached on success and failure alike, so the close path is also the normal end
                // of a run.
                onCloseOverlay();
            }

            @Override
            public void onTaskCompleted(String app, float progress, boolean success)
            {
                // The final force-stop reports the Settings package; nulling it leaves the
                // overlay's app label unchanged and keeps Settings out of ExceptionAppDB.
                if (app != null && app.equals(SETTINGS_PACKAGE)) {
                    app = null;
                }

                OverlayWaitScreen.i().updateProgress(progress, app);
                if (!success && app != null) {
                    // add the failed app to exception app
                    ExceptionAppDB.add(new AppEntity(app));
                }
            }
        });

    }


}
