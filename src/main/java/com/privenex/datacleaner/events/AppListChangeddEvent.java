/*
 * Event carrying one package name, empty when built with the no-argument constructor.
 */
package com.privenex.datacleaner.events;

public class AppListChangeddEvent {
    private String mPackage = "";

    public AppListChangeddEvent() {

    }

    public AppListChangeddEvent(String packagename) {
        mPackage = packagename;
    }

    public String getPackage() {
        return mPackage;
    }
}
