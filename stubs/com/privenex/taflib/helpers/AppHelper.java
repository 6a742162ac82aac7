/*
 * Stand-in for the taflib helper library, which no registry serves: main-thread posting.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.os.Handler;

public class AppHelper {

    public static void postOnUi(Context context, Runnable runnable) {
        new Handler(context.getMainLooper()).post(runnable);
    }
}
