/*
 * Event carrying an optional package name; the no-argument constructor keeps the field's initial
 * value.
 */
package com.privenex.datacleaner.events;

public class PerAppListChangeddEvent {
    private String mPackage = "";

    public PerAppListChangeddEvent() {

    }

    public PerAppListChangeddEvent(String packagename) {
        mPackage = packagename;
    }

    public String getPackage() {
        return mPackage;
    }
}
