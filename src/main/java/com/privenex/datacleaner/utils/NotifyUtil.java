package com.privenex.datacleaner.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

public class NotifyUtil {

    /**
     * How light the status bar's background is, from 0 (black) to 255 (white), read from the
     * theme's status bar colour.
     */
    public static int getStatusBarBackgroundLightValue(Context context) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.statusBarColor});
        int color = a.getColor(0, Color.BLACK);
        a.recycle();
        return (int) (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color));
    }
}
