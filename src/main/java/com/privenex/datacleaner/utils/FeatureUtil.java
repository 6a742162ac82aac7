/*
 * Checks one secure system setting against this app's own accessibility service component.
 */
package com.privenex.datacleaner.utils;

import android.content.ComponentName;
import android.provider.Settings;
import android.text.TextUtils;

import com.privenex.datacleaner.App;
import com.privenex.datacleaner.logic.MainAccessibilityService;

public class FeatureUtil {

    /**
     * Whether MainAccessibilityService is among the enabled accessibility services.
     */
    public static boolean isAccessibilityServiceEnabled() {
        ComponentName service = new ComponentName(App.getContext(), MainAccessibilityService.class);
        String enabled = Settings.Secure.getString(App.getContext().getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabled != null) {
            // The setting is a colon-separated list of flattened component names. Unflattening
            // each one compares package and class instead of raw text, so a short and a full class
            // form both match. A null setting means no service is enabled.
            for (String name : TextUtils.split(enabled, ":")) {
                if (service.equals(ComponentName.unflattenFromString(name))) {
                    return true;
                }
            }
        }
        return false;
    }
}
