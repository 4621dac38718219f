package com.bellatro.family;

import android.database.sqlite.SQLiteDatabase;

/**
 * One per app: hands out the database of the first FSDatabaseHelper it is given, counts the
 * users that opened it and closes it when the last one calls closeDatabase.
 */
public class FSDatabaseManager {
    private static FSDatabaseManager instance;
    private final FSDatabaseHelper helper;
    private int openCount = 0;
    private SQLiteDatabase database;

    private FSDatabaseManager(FSDatabaseHelper helper) {
        this.helper = helper;
    }

    public static synchronized FSDatabaseManager getInstance(FSDatabaseHelper helper) {
        if (instance == null) {
            instance = new FSDatabaseManager(helper);
        }
        return instance;
    }

    public synchronized SQLiteDatabase getReadableDatabase() {
        return getWritableDatabase();
    }

    public synchronized SQLiteDatabase getWritableDatabase() {
        if (openCount == 0 || database == null) {
            database = helper.getWritableDatabase();
        }
        openCount++;
        return database;
    }

    public synchronized void closeDatabase() {
        openCount--;
        if (openCount <= 0) {
            openCount = 0;
            if (database != null) {
                database.close();
                database = null;
            }
        }
    }
}
