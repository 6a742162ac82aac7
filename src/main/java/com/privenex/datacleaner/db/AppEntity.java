package com.privenex.datacleaner.db;

/**
 * One app of a list, named by its package.
 */
public class AppEntity {
    private final String mPackage;

    public AppEntity(String packagename) {
        mPackage = packagename;
    }

    public String getPackage() {
        return mPackage;
    }
}
