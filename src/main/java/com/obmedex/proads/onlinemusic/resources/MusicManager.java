/*
 * Supplies a fixed, in-memory list of four music entries through WBManager: two placeholders
 * followed by two bundled tracks whose audio and icons come from app assets. One shared instance
 * is created lazily and keeps the Context of its first caller.
 */
package com.obmedex.proads.onlinemusic.resources;

import android.content.Context;

import com.obmedex.proads.onlinemusic.utils.MusicSysConfig;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.MusicRes;

import nobo.svideop.lib.resource.WBRes;
import nobo.svideop.lib.resource.manager.WBManager;

public class MusicManager implements WBManager {

    private List<MusicRes> resList;

    private static MusicManager manager;

    private Context context;

    /**
     * Not synchronized; the context argument is used only on the first call, and later arguments
     * are ignored.
     */
    public static MusicManager getInstance(Context context) {
        if (manager == null)
            manager = new MusicManager(context);
        return manager;
    }

    private MusicManager(Context context) {
        this.context = context;
        resList = new ArrayList<>();
        // Placeholders carry empty audio paths and a total time of 0, and they sit at indices 0
        // and 1, ahead of the real tracks.
        resList.add(initItem("None", "", "", "music/icons/img_music_icon_none.png", 0));
        resList.add(initItem("More", "", "", "music/icons/img_music_more.png", 0));
        // Total time is given as seconds times 1000, here 37 * 1000 = 37000.
        resList.add(initItem("Don't fret", "music/casey_dont_you_fret.mp3", MusicSysConfig.dir + "casey_dont_you_fret.mp3", "music/icons/img_casey_dont_you_fret.png", 37 * 1000));
        resList.add(initItem("Corporate", "music/corporate_mellow_groove.mp3", MusicSysConfig.dir + "corporate_mellow_groove.mp3", "music/icons/img_corporate_mellow_groove.png", 26 * 1000));
    }

    private MusicRes initItem(String name, String musicAssetsPath, String musicNativePath, String iconFileName, int totalTime) {
        MusicRes musicRes = new MusicRes();
        musicRes.setContext(context);
        musicRes.setMusicName(name);
        musicRes.setMusicAssetsPath(musicAssetsPath);
        musicRes.setMusicNativePath(musicNativePath);
        musicRes.setMusicTotalTime(totalTime);
        musicRes.setIconFileName(iconFileName);
        // Icons are marked as asset-located, so they resolve against the icon paths passed above.
        musicRes.setIconType(WBRes.LocationType.ASSERT);
        return musicRes;
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    @Override
    public WBRes getRes(int index) {
        return resList.get(index);
    }

    public List<MusicRes> getResList() {
        return resList;
    }

    /**
     * Lookup by uuid is not supported and always yields null, so callers reach entries by index
     * only.
     */
    @Override
    public WBRes getRes(String uuid) {
        return null;
    }

    @Override
    public boolean isRes(String path) {
        return false;
    }
}
