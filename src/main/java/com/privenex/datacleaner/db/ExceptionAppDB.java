package com.privenex.datacleaner.db;

import java.util.List;

/**
 * The apps left out in clean-all mode, and those a clean failed on.
 */
public class ExceptionAppDB {
    static final String TABLE = "exception_apps";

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
