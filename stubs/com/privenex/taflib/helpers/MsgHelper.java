/*
 * Stand-in for the taflib helper library, which no registry serves: shows toasts.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.widget.Toast;

public class MsgHelper {

    /**
     * Safe from any thread: the toast is shown from the main thread.
     */
    public static void toastLong(final Context context, final String msg) {
        AppHelper.postOnUi(context, new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });
    }
}
