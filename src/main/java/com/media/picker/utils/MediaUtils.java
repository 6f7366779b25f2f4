/*
 * Builds the content uri of the cursor's current image or video row by appending its _ID to the
 * external MediaStore collection.
 */
package com.media.picker.utils;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Content uris of MediaStore rows.
 */
public class MediaUtils {

    public static Uri getPhotoUri(Cursor cursor) {
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, getId(cursor));
    }

    public static Uri getVideoUri(Cursor cursor) {
        return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, getId(cursor));
    }

    private static long getId(Cursor cursor) {
        // The cursor must be on a row; getColumnIndexOrThrow throws IllegalArgumentException when
        // there is no _ID column.
        return cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
    }
}
