package com.privenex.datacleaner.permission;

import android.os.Build;
import android.provider.Settings;

import com.privenex.datacleaner.App;

public class OverlayPermission {

    /**
     * Whether this app may draw over other apps; granted at install before SDK 23.
     */
    public static boolean hasOverlayPermissionGranted() {
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(App.getContext());
    }
}
