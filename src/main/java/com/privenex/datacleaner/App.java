package com.privenex.datacleaner;

import android.app.Application;
import android.content.Context;

import com.privenex.datacleaner.pro.Upgrader;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.uitasks.UiTaskLib;

/**
 * Holds the application context, which the app's classes read when they load, and the settings.
 */
public class App extends Application {

    public static String TAG = App.class.getSimpleName();
    private static Context sContext;
    private static AppSettings sSettings;

    @Override
    public void onCreate() {
        super.onCreate();
        LogHelper.log(TAG, "onCreate");
        sContext = getApplicationContext();
        sSettings = new AppSettings(sContext);
        UiTaskLib.setContext(sContext);
    }

    public static Context getContext() {
        return sContext;
    }

    public static AppSettings settings() {
        return sSettings;
    }

    /**
     * Whether the pro upgrade is owned, as the store reports it.
     */
    public static boolean isPro() {
        return Upgrader.isPurchased();
    }
}
