/*
 * Stand-in for the taflib helper library, which no registry serves.
 */
package com.privenex.taflib.helpers;

import android.app.Activity;
import android.util.TypedValue;

public class ThemeHelper {

    /**
     * The resource that the attribute of the activity's theme points at, 0 when it has none.
     */
    public static int getResourceId(Activity activity, int attr) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(attr, value, true);
        return value.resourceId;
    }
}
