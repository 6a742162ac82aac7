/*
 * Keeps one SQLiteOpenHelper for the app, created on first use, with two single-column tables of
 * package names: one for TargetAppDB and one for ExceptionAppDB. Those classes pass their table
 * name into getAll, add and remove. These methods are synchronized on the single instance, so
 * calls from different threads run one at a time.
 */
package com.privenex.datacleaner.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.privenex.datacleaner.App;
import com.privenex.taflib.helpers.LogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app lists: a table per list, one row per package.
 */
class AppDatabase extends SQLiteOpenHelper {

    public static String TAG = AppDatabase.class.getSimpleName();
    static final String DATABASE_NAME = "apps.db";
    static final int DATABASE_VERSION = 1;
    static final String COLUMN_PACKAGE = "package";

    private static AppDatabase sInstance;

    private AppDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Built from App.getContext(), so App.onCreate must have run first; the static synchronized
     * method keeps two threads from building two helpers.
     */
    synchronized static AppDatabase i() {
        if (sInstance == null) {
            sInstance = new AppDatabase(App.getContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : new String[]{TargetAppDB.TABLE, ExceptionAppDB.TABLE}) {
            // The package is the primary key, so a table holds each package at most once; add
            // relies on this to ignore repeats.
            db.execSQL("CREATE TABLE " + table + " (" + COLUMN_PACKAGE + " TEXT PRIMARY KEY NOT NULL)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The table's apps in the order they were added.
     */
    synchronized List<AppEntity> getAll(String table) {
        List<AppEntity> apps = new ArrayList<>();
        // rowid exists on every ordinary SQLite table, so the query can sort by it even though the
        // schema names only the package column.
        Cursor cursor = getReadableDatabase().query(table, new String[]{COLUMN_PACKAGE},
                null, null, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                apps.add(new AppEntity(cursor.getString(0)));
            }
        } finally {
            // Closed in finally, so a read that fails still releases the cursor.
            cursor.close();
        }
        return apps;
    }

    /**
     * Adds the app once; an app already listed stays as it is.
     */
    synchronized void add(String table, AppEntity app) {
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_PACKAGE, app.getPackage());
            // CONFLICT_IGNORE turns a duplicate primary key into a no-op rather than an error; any
            // other failure is logged and swallowed, so the caller gets no sign that the add
            // failed.
            getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    synchronized void remove(String table, String packagename) {
        // Removing a package that isn't in the table deletes nothing and is not an error; unlike
        // add, exceptions here reach the caller.
        getWritableDatabase().delete(table, COLUMN_PACKAGE + " = ?", new String[]{packagename});
    }
}
