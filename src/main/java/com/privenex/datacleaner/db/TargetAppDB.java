/*
 * A thin entry point to the shared AppDatabase: each method passes this class's table name to the
 * singleton, which does the work.
 */
package com.privenex.datacleaner.db;

import java.util.List;

/**
 * The apps cleaned in custom mode.
 */
public class TargetAppDB {
    static final String TABLE = "target_apps";

    public static List<AppEntity> getAll() {
        return AppDatabase.i().getAll(TABLE);
    }

    public static void add(AppEntity app) {
        AppDatabase.i().add(TABLE, app);
    }

    public static void remove(String packagename) {
        AppDatabase.i().remove(TABLE, packagename);
    }
}
