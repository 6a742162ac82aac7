package com.privenex.uitasks.forcestop;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.privenex.uitasks.TaskStage;

public class MainStage extends TaskStage {
    public static String TAG = MainStage.class.getSimpleName();

    private static final String WINDOW_CLASS ="com.android.settings.applications.InstalledAppDetailsTop";

    private String mAppPackage;

    public MainStage(String appPackage){
        mAppPackage = appPackage;
        mWindowClass = WINDOW_CLASS;
        addAction(new TriggerAction());
    }

    @Override
    protected void showUi(){
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The details screen expects a "package:" URI, e.g. "package:com.example.app".
        Uri uri = Uri.parse("package:" + mAppPackage);
        intent.setData(uri);
        // Starting an activity from a non-Activity context without NEW_TASK makes Android throw.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
