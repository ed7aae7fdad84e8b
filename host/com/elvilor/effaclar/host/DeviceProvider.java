package com.elvilor.effaclar.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The phone's contacts and calendar, which Robolectric does not have: one in-memory table per
 * path ({@code contacts}, {@code raw_contacts}, {@code postals}, {@code phones}, {@code emails},
 * {@code events}), with the columns the app reads and writes. A path ending in a number is that
 * row.
 */
public class DeviceProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"contacts", "raw_contacts", "postals", "phones", "emails", "events"}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, contact_id INTEGER,"
                    + " display_name, data1, calendar_id INTEGER, dtstart INTEGER, dtend INTEGER, description, eventTimezone)");
        }
        return true;
    }

    private static String table(Uri uri) {
        return isRow(uri) ? uri.getPathSegments().get(0) : uri.getLastPathSegment();
    }

    private static boolean isRow(Uri uri) {
        return uri.getLastPathSegment().matches("\\d+");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        if (isRow(uri)) {
            selection = "_id = ?";
            args = new String[]{uri.getLastPathSegment()};
        }
        return db.query(table(uri), projection, selection, args, null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
