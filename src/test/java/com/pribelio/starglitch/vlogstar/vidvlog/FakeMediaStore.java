/*
 * Serves MediaStore content URIs in tests from an in-memory SQLite database, with video, images
 * and audio tables that share one column set. Every call picks its table from the URI's path
 * segments. A numeric last segment narrows a query, update or delete to that row id. Inserts draw
 * ids from one counter across all three tables, and openFile looks up a row's _data path and opens
 * that file read-only. install must run before any resolver call reaches the MediaStore authority.
 */
package com.pribelio.starglitch.vlogstar.vidvlog;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

import org.robolectric.Robolectric;

/** The device's media provider for tests: video, images and audio tables in an in-memory database. */
public class FakeMediaStore extends ContentProvider {

    /**
     * The numeric columns default to 0 and is_music to 1, so a test row need only carry the values
     * it checks.
     */
    private static final String COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
            + " _display_name TEXT, mime_type TEXT, album TEXT, artist TEXT, _size INTEGER DEFAULT 0,"
            + " duration INTEGER DEFAULT 0, datetaken TEXT, date_added INTEGER DEFAULT 0,"
            + " width INTEGER DEFAULT 0, height INTEGER DEFAULT 0, orientation INTEGER DEFAULT 0,"
            + " bucket_display_name TEXT, is_music INTEGER DEFAULT 1)";
    /**
     * Created with a null path, so the database lives in memory and is lost with the provider.
     */
    private SQLiteDatabase db;
    /** One id sequence for all tables, as the device's media provider keeps them in one files table. */
    private long lastId;

    /**
     * Registering under MediaStore.AUTHORITY routes resolver calls for any MediaStore URI to this
     * class.
     */
    public static void install() {
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"video", "images", "audio"}) {
            db.execSQL("CREATE TABLE " + table + " " + COLUMNS);
        }
        return true;
    }

    private static String table(Uri uri) {
        // The first table name found in the path wins, in the order video, images, audio. A URI
        // naming none of them throws instead of falling back to a table.
        for (String table : new String[]{"video", "images", "audio"}) {
            if (uri.getPathSegments().contains(table)) {
                return table;
            }
        }
        throw new IllegalArgumentException("unknown media uri " + uri);
    }

    private static String where(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        // A URI ending in 7 gives "_id=7". With the selection "_data=?" the clause becomes
        // "(_data=?) AND _id=7", and the parentheses keep an OR in the selection from escaping the
        // id filter. A non-numeric last segment such as "media" leaves the selection as given, and
        // a null selection then matches every row.
        if (last != null && last.matches("\\d+")) {
            String byId = "_id=" + last;
            return selection == null ? byId : "(" + selection + ") AND " + byId;
        }
        return selection;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query(table(uri), projection, where(uri, selection), args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Works on a copy, so the caller's ContentValues never gains the _id.
        values = new ContentValues(values);
        // The counter is bumped before use, so a video and then an image get ids 1 and 2. No id
        // repeats across tables within one provider, and any _id the caller passed is overwritten.
        values.put("_id", ++lastId);
        // A failed insert throws here instead of returning -1 and producing a URI ending in -1.
        long id = db.insertOrThrow(table(uri), null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), where(uri, selection), args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, where(uri, selection), args);
    }

    /** Opens the row's file for reading, as the device's provider serves content:// media. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = query(uri, new String[]{"_data"}, null, null, null)) {
            // A URI with no matching row is reported as a missing file.
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            // Opens the path stored in _data read-only; the caller owns the returned descriptor.
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
