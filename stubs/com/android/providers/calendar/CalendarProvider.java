/*
 * Stand-in for the system calendar provider (authority com.android.calendar), which Robolectric
 * lacks. A small SQLite store of the three tables the app uses, each queried and inserted through
 * its CalendarContract URI (calendars, events, reminders, and <table>/# for one row). Not in the
 * manifest: the host registers it (Robolectric.setupContentProvider).
 */
package com.android.providers.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

public class CalendarProvider extends ContentProvider {

    private static final String[] TABLES = { "calendars", "events", "reminders" };
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // Even codes name a table, odd codes one row of it.
        for (int i = 0; i < TABLES.length; i++) {
            MATCHER.addURI(CalendarContract.AUTHORITY, TABLES[i], 2 * i);
            MATCHER.addURI(CalendarContract.AUTHORITY, TABLES[i] + "/#", 2 * i + 1);
        }
    }

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), "calendar.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " name TEXT, calendar_displayName TEXT, account_name TEXT,"
                        + " account_type TEXT, visible INTEGER DEFAULT 1)");
                db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " calendar_id INTEGER, title TEXT, dtstart INTEGER, dtend INTEGER,"
                        + " eventTimezone TEXT)");
                db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " event_id INTEGER, method INTEGER DEFAULT 0, minutes INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        int match = MATCHER.match(uri);
        if (match < 0) {
            // An unknown URI gives null in this stub, whereas the system calendar provider throws
            // IllegalArgumentException.
            return null;
        }
        if (match % 2 == 1) {
            selection = DatabaseUtils.concatenateWhere("_id=?", selection);
            selectionArgs = DatabaseUtils.appendSelectionArgs(new String[] {
                uri.getLastPathSegment()
            }, selectionArgs);
        }
        return mHelper.getReadableDatabase().query(TABLES[match / 2], projection, selection,
                selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        if (match < 0 || match % 2 == 1) {
            return null;
        }
        // As on the phone, an event with no calendar is not written.
        if (match == 2 && TextUtils.isEmpty(values.getAsString(CalendarContract.Events.CALENDAR_ID))) {
            return null;
        }
        long id = mHelper.getWritableDatabase().insert(TABLES[match / 2], null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Update writes nothing and reports 0 rows in this stub, unlike the system calendar
        // provider, which changes the matching rows and returns their count.
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Delete likewise removes nothing and returns 0, where the system calendar provider
        // deletes the matching rows and returns how many.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
