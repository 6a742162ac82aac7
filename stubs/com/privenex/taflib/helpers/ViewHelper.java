/*
 * Stand-in for the taflib helper library, which no registry serves.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

public class ViewHelper {

    /**
     * Lays the view out right to left when the current locale is written right to left.
     */
    public static void fixViewGroupRtl(Context context, View view) {
        if (view != null && Build.VERSION.SDK_INT >= 17
                && TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
            view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }
}
