/*
 * Both public methods build the same kind of dialog through createDialog and differ only in title,
 * message and Settings intent. The dialogs are created but not shown, so the caller must call
 * show. The fragment must be attached, because its activity supplies the package name and the
 * dialog's context.
 */
package com.privenex.datacleaner.utils;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;

import com.privenex.datacleaner.R;
import com.privenex.taflib.helpers.LogHelper;

/**
 * Dialogs that say which permission the clean needs and open the system screen that grants it.
 */
public class PermissionManager {

    public static AppCompatDialog createRequestOverlayPermissionDialog(Fragment fragment) {
        // The package: URI opens the overlay screen for this app rather than the list of all apps.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + fragment.getActivity().getPackageName()));
        return createDialog(fragment, R.string.overlay_permission_title,
                R.string.overlay_permission_message, intent);
    }

    public static AppCompatDialog createRequestAccessibilityPermissionDialog(Fragment fragment) {
        return createDialog(fragment, R.string.accessibility_permission_title,
                R.string.accessibility_permission_message,
                new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
    }

    private static AppCompatDialog createDialog(final Fragment fragment, int title, int message,
                                                final Intent settingsIntent) {
        return new AlertDialog.Builder(fragment.getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.open_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Started through the fragment. A failure, such as no activity on the
                            // device handling the intent, is logged, and the dialog closes as it
                            // would after any positive-button press.
                            fragment.startActivity(settingsIntent);
                        } catch (Exception e) {
                            LogHelper.logx(e);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
