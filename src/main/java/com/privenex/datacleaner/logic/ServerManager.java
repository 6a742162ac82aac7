/*
 * Provides static entry points that send the Server service an explicit intent for one action each
 * (recover, start actions, stop actions, unload), all delivered through startService and handled
 * on the service's worker thread. recover starts the service only when the activate-server setting
 * is on. hasStartConditions needs both the accessibility service to be enabled and the overlay
 * permission to be granted, and Server checks it before it starts actions.
 */
package com.privenex.datacleaner.logic;

import android.content.Intent;

import com.privenex.datacleaner.App;
import com.privenex.datacleaner.permission.OverlayPermission;
import com.privenex.datacleaner.utils.FeatureUtil;

public class ServerManager  {
    private static String TAG = ServerManager.class.getSimpleName();

    public static void recover(){
        // Restart the server only if it is set to be active
        if(App.settings().getActivateServer()) {
            Intent startIntent = new Intent(App.getContext(), Server.class);
            startIntent.setAction(Server.ACTION_RECOVER);
            App.getContext().startService(startIntent);
        }
    }

    public static void startActions( ){
        Intent startIntent = new Intent(App.getContext(), Server.class);
        startIntent.setAction(Server.ACTION_START_ACTIONS);
        App.getContext().startService(startIntent);
    }

    public static void stopServer(){
        Intent stopIntent = new Intent(App.getContext(), Server.class);
        // Unloading goes through startService as well, so a service that is not running is created
        // first and then stops itself.
        stopIntent.setAction(Server.ACTION_UNLOAD);
        App.getContext().startService(stopIntent);
    }

    public static void stopActions(){
        Intent stopIntent = new Intent(App.getContext(), Server.class);
        stopIntent.setAction(Server.ACTION_STOP_ACTIONS);
        App.getContext().startService(stopIntent);
    }

    public static boolean hasStartConditions(){
        return FeatureUtil.isAccessibilityServiceEnabled() && OverlayPermission.hasOverlayPermissionGranted();
    }

}
