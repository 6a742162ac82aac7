package com.privenex.datacleaner;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's settings, kept in SharedPreferences.
 */
public class AppSettings {

    static final String PREFS_NAME = "settings";
    static final String KEY_ACTIVATE_SERVER = "activateServer";
    static final String KEY_LANGUAGE = "language";
    static final String KEY_CLEAN_USER_APPS = "cleanUserApps";
    static final String KEY_CLEAN_SYSTEM_APPS = "cleanSystemApps";
    static final String KEY_CLEAN_ALL = "cleanAll";

    private final SharedPreferences mPrefs;

    public AppSettings(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Whether the server stays loaded between cleans; off unloads it after each one.
     */
    public boolean getActivateServer() {
        return mPrefs.getBoolean(KEY_ACTIVATE_SERVER, false);
    }

    /**
     * The language code of the app's texts; empty keeps the system's.
     */
    public String getLanguage() {
        return mPrefs.getString(KEY_LANGUAGE, "");
    }

    public boolean getCleanUserApps() {
        return mPrefs.getBoolean(KEY_CLEAN_USER_APPS, true);
    }

    public void setCleanUserApps(boolean value) {
        mPrefs.edit().putBoolean(KEY_CLEAN_USER_APPS, value).apply();
    }

    public boolean getCleanSystemApps() {
        return mPrefs.getBoolean(KEY_CLEAN_SYSTEM_APPS, false);
    }

    public void setCleanSystemApps(boolean value) {
        mPrefs.edit().putBoolean(KEY_CLEAN_SYSTEM_APPS, value).apply();
    }

    /**
     * True cleans every app of the chosen kinds but the exceptions; false only the listed apps.
     */
    public boolean getCleanAll() {
        return mPrefs.getBoolean(KEY_CLEAN_ALL, true);
    }

    public void setCleanAll(boolean value) {
        mPrefs.edit().putBoolean(KEY_CLEAN_ALL, value).apply();
    }
}
