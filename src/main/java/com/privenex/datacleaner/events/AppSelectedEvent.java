/*
 * Event that carries a single package name, set only when it is constructed.
 */
package com.privenex.datacleaner.events;

public class AppSelectedEvent {
    private String mPackage = "";

    public AppSelectedEvent(String packagename) {
        mPackage = packagename;
    }

    public String getPackage() {
        return mPackage;
    }
}
