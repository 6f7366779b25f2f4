/*
 * Lists the user's saved videos and deletes them. getList asks VideoLoader for every video, then
 * keeps only entries whose path sits inside the save folder and whose file still exists on disk.
 * getSaveDir picks that folder: PlayerConfig.filesDir when it is set, otherwise the external
 * storage root joined with PlayerConfig.cacheDir. deleteVideoItemInfo removes the file first and
 * then the MediaStore row with the entry's id.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.utils;

import android.content.Context;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.core.VideoLoader;
import mobi.alriro.ffplayerlib.player.PlayerConfig;

/**
 * The user's finished works: the MP4 rows of MediaStore that lie in the save folder, the folder
 * Project.createVideoFile writes to.
 */
public class StudioInfoProvider {
    private Context context;

    public StudioInfoProvider(Context context) {
        this.context = context;
    }

    /**
     * A null or empty filesDir falls through: with filesDir "" and cacheDir "x", the result is
     * "<external root>/x".
     */
    private static String getSaveDir() {
        if (PlayerConfig.filesDir != null && !PlayerConfig.filesDir.equals("")) {
            return PlayerConfig.filesDir;
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + PlayerConfig.cacheDir;
    }

    /**
     * Never null; newest first, as VideoLoader sorts them.
     */
    public List<VideoItemInfo> getList() {
        List<VideoItemInfo> list = new ArrayList<>();
        List<VideoItemInfo> all = new VideoLoader(context).loadAllVideos();
        if (all == null) {
            return list;
        }
        // The File round trip drops a trailing separator before one is appended, so the prefix
        // never has a doubled slash. The slash also keeps sibling folders out: with "/a/Vlog/" as
        // the prefix, "/a/Vlog2/b.mp4" does not match.
        String dir = new File(getSaveDir()).getAbsolutePath() + "/";
        for (VideoItemInfo info : all) {
            // The exists check drops MediaStore rows whose file has already been removed.
            if (info.getPath() != null && info.getPath().startsWith(dir) && new File(info.getPath()).exists()) {
                list.add(info);
            }
        }
        return list;
    }

    /**
     * Deletes the file and its MediaStore row.
     */
    public void deleteVideoItemInfo(VideoItemInfo info) {
        if (info == null) {
            return;
        }
        if (info.getPath() != null) {
            // The result of delete is ignored, so the MediaStore row is removed even when the file
            // stays or the path is null.
            new File(info.getPath()).delete();
        }
        context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.VideoColumns._ID + "=?", new String[]{String.valueOf(info.getId())});
    }
}
