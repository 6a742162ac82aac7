/*
 * Event holding one package name, set only by its constructor and read through getPackage.
 */
package com.privenex.datacleaner.events;

public class CustomSettingsChangedEvent {
    private String mPackage = "";

    public CustomSettingsChangedEvent(String packagename) {
        mPackage = packagename;
    }

    public String getPackage() {
        return mPackage;
    }
}
