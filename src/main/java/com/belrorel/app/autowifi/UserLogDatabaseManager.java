/*
 * Stores timestamped log lines in one SQLite table and reads them back as a single text. insert
 * stamps each line with the current time in a fixed US-locale format, writes one row and closes
 * the helper. getData reads every row ordered by the autoincrement id, so lines come back in the
 * order they were inserted, and closes the helper again. Because each call closes what it opened,
 * separate instances on the same file name see each other's rows.
 */
package com.belrorel.app.autowifi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The user log: every part of the app appends lines here, and getData returns them all, oldest
 * first, for the log file that the survey mail attaches.
 */
public class UserLogDatabaseManager extends SQLiteOpenHelper {
    private static final String TABLE = "userlog";

    public UserLogDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The autoincrement id is the only ordering key that getData uses; the time text has
        // one-second resolution, so rows written in the same second would tie on time alone.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, time TEXT, log TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insert(String log) {
        ContentValues values = new ContentValues();
        values.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        values.put("log", log);
        getWritableDatabase().insert(TABLE, null, values);
        // Closing after every write means the next insert or getData reopens the database file.
        close();
    }

    public String getData() {
        StringBuilder data = new StringBuilder();
        // Ordering by _id gives oldest first; no selection arguments are passed, so every row is
        // read.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"time", "log"}, null, null, null, null, "_id");
        while (cursor.moveToNext()) {
            // Each row becomes "yyyy-MM-dd HH:mm:ss text" plus a newline, so an empty table yields
            // an empty string and a non-empty log always ends with a newline.
            data.append(cursor.getString(0)).append(' ').append(cursor.getString(1)).append('\n');
        }
        cursor.close();
        close();
        return data.toString();
    }
}
