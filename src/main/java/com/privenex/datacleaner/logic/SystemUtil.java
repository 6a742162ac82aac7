package com.privenex.datacleaner.logic;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.PackageHelper;

import java.util.ArrayList;
import java.util.List;

public class SystemUtil {
    public static String TAG = SystemUtil.class.getSimpleName();





    /**
     * includeSystemApps appends the getSystemApps result, and includeStoppedApps is passed to both
     * calls.
     */
    public static List getInstalledApps(Context context, boolean includeSystemApps, boolean includeStoppedApps) {
        List list = new ArrayList<String>();

        list.addAll(getUserApps(context, includeStoppedApps));
        if(includeSystemApps) {
            list.addAll(getSystemApps(context, includeStoppedApps));
        }

        return list;
    }


    /**
     * Returns the launchable packages that are neither system nor updated system apps, excluding
     * this app. When includeStoppedApps is false, stopped apps are excluded too.
     */
    public static List getUserApps(Context context, boolean includeStoppedApps) {

        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);
        List list = new ArrayList<String>();
        for(PackageInfo packageInfo: packages) {
            try {
                if(packageInfo.packageName!= null ) {
                    if(context.getPackageName().equals(packageInfo.packageName))
                        continue;

                    // Packages without a launch intent are never listed.
                    if (context.getPackageManager().getLaunchIntentForPackage(packageInfo.packageName) != null) {

                        ApplicationInfo ai = packageManager.getApplicationInfo(packageInfo.packageName, 0);

                        // Skip system apps
                        if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                            continue;
                        }

                        // Updated system apps are left out here, which keeps them in the
                        // getSystemApps result instead.
                        if((ai.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                            continue;
                        }
                        if (!includeStoppedApps && (ai.flags & ApplicationInfo.FLAG_STOPPED) != 0) {
                            continue;
                        }

                        list.add(packageInfo.packageName);
                    }
                }
            } catch (Exception e) {
                // A failure on one package, such as it being uninstalled during the loop, skips
                // only that package.
                LogHelper.logx(e);
            }

        }
        return list;
    }

    /**
     * Returns launchable system and updated system apps, excluding this app, launcher apps and a
     * few core system packages. When includeStoppedApps is false, stopped apps are also dropped.
     */
    public static List getSystemApps(Context context, boolean includeStoppedApps) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);
        List list = new ArrayList<String>();

        List excludes = new ArrayList<String>();

        // Launchers are excluded even though they are system apps.
        excludes.addAll(PackageHelper.getLauncherApps(context));

        excludes.add("com.android.systemui");
        excludes.add("com.android.phone");
        excludes.add("com.android.cellbroadcastreceiver");

        for(PackageInfo packageInfo: packages) {
           try {
                if (context.getPackageManager().getLaunchIntentForPackage(packageInfo.packageName) == null) {
                    continue;
                }

               if(packageInfo.packageName!= null) {
                    if(context.getPackageName().equals(packageInfo.packageName))
                       continue;

                   if(excludes.contains(packageInfo.packageName))
                       continue;

                    ApplicationInfo ai = packageManager.getApplicationInfo(packageInfo.packageName, 0);

                    // Skip apps that are neither system apps nor updated system apps
                    if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                            && (ai.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
                        continue;
                    }


                    if (!includeStoppedApps && (ai.flags & ApplicationInfo.FLAG_STOPPED) != 0) {
                        // Skip system apps if they are shown as not running and
                        // and shall not be included

                        continue;
                    }

                    list.add(packageInfo.packageName);
                }
            } catch (Exception e) {
                LogHelper.logx(e);
            }
        }
        return list;
    }

}
