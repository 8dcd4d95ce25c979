/*
 * Keeps one app-private SQLite database handle behind a lazily built singleton and creates the
 * device table before the handle is first handed out. getDb opens the database on its first call,
 * and closeDb resets the handle so the next getDb reopens it and re-runs the table check.
 */
package com.tw.dm.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tw.dm.AppApplication;

public class SQLiteDatabaseDb {

    private SQLiteDatabase db;
    private static SQLiteDatabaseDb ins;
    private static final String DB_NAME = "xydb";
    public static final String TABLE_DEVICE = "deviceinfo";

    public static SQLiteDatabaseDb getIns() {
        if (ins == null) {
            ins = new SQLiteDatabaseDb();
        }
        return ins;
    }

    public SQLiteDatabase getDb() {

        if (db == null) {
            this.openDb();
        }

        return db;
    }

    public void openDb() {
        if (db == null)
            db = AppApplication.getIns().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE,
                    null);
        // This runs on every openDb call, so the table exists before any caller gets the handle.
        this.createTable();
    }

    private void createTable() {
        // IF NOT EXISTS means re-running this statement leaves an existing table and its rows
        // untouched.
        String sqlUser = "create table IF NOT EXISTS "
                + TABLE_DEVICE
                + " (_id integer primary key autoincrement, "
                + " name varchar (40) ,"
                + "sn varchar(30),"
                + "mac varchar (20), "
                + "ip varchar(20)," + "key varchar(60), "
                + "opstatus integer(2), "
        		+ "deviceid integer(20)," 
        		+ "authorcode varchar(50), "
                + "token varchar(20))";
        db.execSQL(sqlUser);

    }

    public void upgradeDb() {
    }

    public void closeDb() {
        if (db != null) {
            db.close();
            db = null;
        }
    }

    public void clear() {
        // This only drops the singleton reference; the database handle is not closed here, and the
        // next getIns builds a new instance with no handle.
        ins = null;
    }

}
