/*
 * Stand-in for the taflib helper library, which no registry serves: writes to android.util.Log.
 */
package com.privenex.taflib.helpers;

import android.util.Log;

public class LogHelper {
    public static String TAG = "taflib";

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void logx(Exception e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
