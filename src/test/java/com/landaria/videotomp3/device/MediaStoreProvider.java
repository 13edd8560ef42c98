/*
 * Serves an in-memory SQLite table of files behind the media authority. Each Uri becomes a WHERE
 * clause plus its argument array: an audio or video path segment adds a media_type filter, and a
 * trailing number adds an _id filter. Insert stamps the media type the Uri names onto the new row.
 * The where and args methods must add their conditions in the same order so that each ? lines up
 * with its value.
 */
package com.landaria.videotomp3.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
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
        // A null path opens an in-memory database, so the table lives only as long as this
        // provider instance.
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
        // Wrapping the caller's selection in parentheses keeps an OR inside it from escaping the
        // added AND filters. With no selection, "1" matches every row.
        String where = selection == null ? "1" : "(" + selection + ")";
        if (mediaType(uri) != null) where += " AND media_type = ?";
        if (id(uri) != null) where += " AND _id = ?";
        return where;
    }

    /** The selection's own arguments, then the media type and the row id the Uri names. */
    private static String[] args(Uri uri, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
        if (mediaType(uri) != null) args.add(String.valueOf(mediaType(uri)));
        if (id(uri) != null) args.add(id(uri));
        return args.toArray(new String[0]);
    }

    private static String id(Uri uri) {
        String last = uri.getLastPathSegment();
        // Only an all-digit last segment counts as a row id, so ".../audio/media" names no row and
        // ".../media/42" names row 42.
        return last != null && last.matches("\\d+") ? last : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Album art and thumbnails are not kept.
        if (uri.getPathSegments().contains("albumart") || uri.getPathSegments().contains("images")) return null;
        return db.query("files", projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Copies the values so that stamping media_type leaves the caller's object unchanged. A
        // type taken from the Uri overrides any media_type the values carry, while a .../file Uri
        // keeps the caller's.
        ContentValues row = new ContentValues(values);
        Integer type = mediaType(uri);
        if (type != null) row.put("media_type", type);
        // insertOrThrow raises an SQLException instead of returning -1 when the row cannot be
        // added.
        long id = db.insertOrThrow("files", null, row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("files", where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("files", values, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
