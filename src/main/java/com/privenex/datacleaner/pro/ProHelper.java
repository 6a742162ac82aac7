package com.privenex.datacleaner.pro;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.privenex.datacleaner.App;
import com.privenex.datacleaner.R;

public class ProHelper {

    /**
     * Tells the user that the feature needs pro; the upgrade button runs onUpgrade.
     */
    public static void alertProFeatureRestriction(Activity activity, final Runnable onUpgrade) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.message_require_pro_feature)
                .setPositiveButton(R.string.upgrade, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onUpgrade.run();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * The app's title, marked pro when pro is owned.
     */
    public static String getAppTitle(Context context) {
        return context.getString(App.isPro() ? R.string.app_name_pro : R.string.app_name);
    }
}
