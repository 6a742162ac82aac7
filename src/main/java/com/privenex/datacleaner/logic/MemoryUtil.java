/*
 * Reports memory in whole megabytes: the app heap limit from the Java runtime and device totals
 * from ActivityManager. Integer division truncates, so 1,572,863 bytes becomes 1 MB.
 */
package com.privenex.datacleaner.logic;

import android.app.ActivityManager;
import android.content.Context;

import com.privenex.datacleaner.App;

public class MemoryUtil {

    public static int MB_2_BYTES = 1024 * 1024;

    public static int getMaxAllowMemory() {
        long max = Runtime.getRuntime().maxMemory() / MB_2_BYTES;
        return (int) max;
    }

    public static long getTotalMemory() {
        ActivityManager activityManager = (ActivityManager) App.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memInfo);
        return memInfo.totalMem / MB_2_BYTES;
    }

    public static long getAvailableMemory() {
        ActivityManager activityManager = (ActivityManager) App.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memInfo);
        return memInfo.availMem / MB_2_BYTES;
    }

    public static long getUsedMemory() {
        return getTotalMemory() - getAvailableMemory();
    }

    /**
     * Example: total 4000 MB and available 1000 MB gives 3000 / 4000 * 100 = 75, and the float
     * result is truncated toward zero. Total and available are read in separate calls, so they may
     * come from different moments.
     */
    public static int getUsedMemoryPercent() {
        long usedMem = getTotalMemory() - getAvailableMemory();
        float per = (float) usedMem / getTotalMemory() * 100;
        return (int) per;
    }
}
