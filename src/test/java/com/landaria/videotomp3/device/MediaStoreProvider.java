package com.landaria.videotomp3.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

/**
 * Test side: the device's media store ("media" authority), which Robolectric does not have. One
 * table of files; content://media/external/audio/media and .../video/media see the audio or
 * video rows, .../file sees them all.
 */
public class MediaStoreProvider extends ContentProvider {
    static final int AUDIO = 2;
    static final int VIDEO = 3;
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " title TEXT, artist TEXT, album TEXT, album_id INTEGER DEFAULT 0, duration INTEGER DEFAULT 0,"
                + " date_added INTEGER DEFAULT 0, date_modified INTEGER DEFAULT 0, _size INTEGER DEFAULT 0,"
                + " mime_type TEXT, media_type INTEGER, is_music INTEGER, is_ringtone INTEGER,"
                + " is_alarm INTEGER, is_notification INTEGER)");
        return true;
    }

    /** The media type a Uri stands for, or null for every file. */
    private static Integer mediaType(Uri uri) {
        List<String> path = uri.getPathSegments();
        if (path.contains("audio")) return AUDIO;
        if (path.contains("video")) return VIDEO;
        return null;
    }

    private static String where(Uri uri, String selection) {
        String where = selection == null ? "1" : "(" + selection + ")";
        Integer type = mediaType(uri);
        if (type != null) where += " AND media_type = " + type;
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) where += " AND _id = " + last;
        return where;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Album art and thumbnails are not kept.
        if (uri.getPathSegments().contains("albumart") || uri.getPathSegments().contains("images")) return null;
        return db.query("files", projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        Integer type = mediaType(uri);
        if (type != null) row.put("media_type", type);
        long id = db.insertOrThrow("files", null, row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("files", where(uri, selection), selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("files", values, where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
