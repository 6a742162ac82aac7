package com.privenex.uitasks;

import android.content.Context;

/**
 * The context the UI-task classes use; the app sets it when it starts.
 */
public class UiTaskLib {
    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }
}
