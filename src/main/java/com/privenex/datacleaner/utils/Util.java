package com.privenex.datacleaner.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.privenex.datacleaner.App;

import java.util.Locale;

public class Util {

    /**
     * Shows the app's texts in the given language; an empty one keeps the system's.
     */
    public static void setLocale(Context context, String language) {
        if (language == null || language.isEmpty()) {
            return;
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        config.locale = locale;
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /**
     * Closes the notification panel, so that what a notification's button starts can be seen.
     */
    public static void closeNotificationPanel() {
        App.getContext().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }
}
