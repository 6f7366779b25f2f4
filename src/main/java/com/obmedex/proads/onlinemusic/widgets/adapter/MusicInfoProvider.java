/*
 * Builds the list of music files offered for a soundtrack. It queries the MediaStore external
 * audio table for rows flagged as music and at least MIN_DURATION_MS long, newest added first, and
 * turns each row that has a file path into a MusicRes. getList runs a fresh query on every call.
 */
package com.obmedex.proads.onlinemusic.widgets.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.MusicRes;

/**
 * The music files on the device, from MediaStore, newest first.
 */
public class MusicInfoProvider {

    /**
     * Shorter clips (ringtones, notification sounds) are left out.
     */
    private static final long MIN_DURATION_MS = 1000;

    private final Context context;

    public MusicInfoProvider(Context context) {
        this.context = context;
    }

    public List<MusicRes> getList() {
        List<MusicRes> list = new ArrayList<>();
        String[] projection = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION};
        String selection = MediaStore.Audio.Media.IS_MUSIC + " != ? AND " + MediaStore.Audio.Media.DURATION + " >= ?";
        String[] args = {"0", String.valueOf(MIN_DURATION_MS)};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                    selection, args, MediaStore.Audio.Media.DATE_ADDED + " DESC");
            if (cursor == null) {
                return list;
            }
            while (cursor.moveToNext()) {
                // Columns are read by position, so indices 0 to 3 must follow the projection
                // order: title, artist, path, duration.
                String path = cursor.getString(2);
                if (path == null) {
                    continue;
                }
                MusicRes res = new MusicRes();
                res.setContext(context);
                res.setMusicName(cursor.getString(0));
                res.setMusicAuthor(cursor.getString(1));
                res.setMusicNativePath(path);
                res.setMusicTotalTime(cursor.getLong(3));
                list.add(res);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
}
