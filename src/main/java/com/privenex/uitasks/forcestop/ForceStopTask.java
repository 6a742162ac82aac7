package com.privenex.uitasks.forcestop;

import com.privenex.uitasks.UiTask;

/**
 * Force-stops an app: its app-details screen, the force-stop button, then the confirm dialog.
 */
public class ForceStopTask extends UiTask {

    public ForceStopTask(String appPackage) {
        mAppPackage = appPackage;
        addStage(new MainStage(appPackage));
        addStage(new ConfirmStage());
    }
}
