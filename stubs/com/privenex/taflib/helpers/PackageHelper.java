/*
 * Stand-in for the taflib helper library, which no registry serves: package look-ups through the
 * PackageManager.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class PackageHelper {

    /**
     * The app's label, or "" when the package can't be found.
     */
    public static String getAppLabel(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The app's icon, or null when the package can't be found.
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Packages of the home-screen apps.
     */
    public static List<String> getLauncherApps(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<String> list = new ArrayList<>();
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
            if (!list.contains(info.activityInfo.packageName)) {
                list.add(info.activityInfo.packageName);
            }
        }
        return list;
    }
}
