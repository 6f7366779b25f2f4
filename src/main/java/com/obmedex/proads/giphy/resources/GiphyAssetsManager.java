/*
 * Lists sticker files from a folder on external storage as ImgStickerRes entries and serves them
 * through WBManager, by index or by name. The list is built when the manager is constructed with
 * GIPHY, and rebuilt only by initListFromNative. removeRes keeps the list and the folder in step
 * by deleting the file as well. getInstance keeps one shared instance that holds the application
 * context.
 */
package com.obmedex.proads.giphy.resources;

import android.content.Context;
import android.os.Environment;

import com.obmedex.proads.giphy.mementos.GiphyType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mobi.alriro.ffplayerlib.player.PlayerConfig;
import mobi.alriro.ffplayerlib.resource.ImgStickerRes;

import nobo.svideop.lib.resource.WBRes;
import nobo.svideop.lib.resource.manager.WBManager;
import nobo.svideop.lib.sysutillib.DensityUtil;

/**
 * The GIF stickers saved on the device, in &lt;ext&gt;/&lt;cacheDir&gt;/giphySticker, newest first.
 */
public class GiphyAssetsManager implements WBManager {

    /**
     * Created by the first getInstance call and kept in a static field from then on.
     */
    private static GiphyAssetsManager manager;

    private final Context mContext;
    private final List<ImgStickerRes> resList = new ArrayList<>();

    public static GiphyAssetsManager getInstance(Context context) {
        if (manager == null) {
            // Storing the application context keeps the static instance from holding an activity.
            manager = new GiphyAssetsManager(context.getApplicationContext(), GiphyType.GIPHY);
        }
        return manager;
    }

    public GiphyAssetsManager(Context context, GiphyType type) {
        mContext = context;
        if (type == GiphyType.GIPHY) {
            initListFromNative();
        }
    }

    /**
     * The path is built from the external storage root and PlayerConfig.cacheDir each time it is
     * called.
     */
    public static File getStickerDir() {
        return new File(Environment.getExternalStorageDirectory().getPath() + "/" + PlayerConfig.cacheDir + "/giphySticker");
    }

    /**
     * Reads the sticker folder again. Empty files are deleted instead of listed.
     */
    public void initListFromNative() {
        resList.clear();
        File[] files = getStickerDir().listFiles();
        // listFiles gives null when the folder is missing or unreadable, and the list then stays
        // empty.
        if (files == null) {
            return;
        }
        // Every sticker is shown at half the screen width, rounded.
        int width = Math.round(DensityUtil.getScreenWidth(mContext) * 0.5f);
        for (File file : files) {
            if (!file.isFile()) {
                continue;
            }
            // Zero-length files are deleted so they are never listed.
            if (file.length() == 0) {
                file.delete();
                continue;
            }
            String path = file.getAbsolutePath();
            ImgStickerRes res = new ImgStickerRes();
            res.setContext(mContext);
            res.setName(file.getName());
            res.setImageType(WBRes.LocationType.CACHE);
            res.setIconType(WBRes.LocationType.CACHE);
            res.setImageFileName(path);
            res.setIconFileName(path);
            res.setGroupName("giphySticker");
            res.setShowWidth(width);
            // The file's modification time is the sort key used below.
            res.setAddTime(file.lastModified());
            resList.add(res);
        }
        Collections.sort(resList, new Comparator<ImgStickerRes>() {
            @Override
            public int compare(ImgStickerRes a, ImgStickerRes b) {
                // Comparing b before a gives descending order, newest file first.
                return Long.compare(b.getAddTime(), a.getAddTime());
            }
        });
    }

    /**
     * Deletes the sticker's file and drops it from the list; other indices are ignored.
     */
    public void removeRes(int index) {
        // Takes manager indices, not adapter positions; the file is deleted before its entry is
        // dropped.
        if (index >= 0 && index < resList.size()) {
            new File(resList.get(index).getImageFileName()).delete();
            resList.remove(index);
        }
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    @Override
    public WBRes getRes(int index) {
        // No range check here; an index outside the list throws IndexOutOfBoundsException.
        return resList.get(index);
    }

    @Override
    public WBRes getRes(String name) {
        // Linear search that returns the first sticker with that file name, or null.
        for (ImgStickerRes res : resList) {
            if (res.getName().equals(name)) {
                return res;
            }
        }
        return null;
    }

    @Override
    public boolean isRes(String name) {
        return getRes(name) != null;
    }
}
