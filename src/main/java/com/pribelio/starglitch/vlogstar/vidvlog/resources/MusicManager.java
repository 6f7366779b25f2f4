/*
 * Holds one shared, lazily built list of bundled music tracks as MusicRes entries. Each entry
 * holds a display name, an asset path, a local path under MainActivity.dir and a total time.
 * getInstance builds the list on first use; callers then read it by index through getRes or as a
 * whole through getResList. Lookup by name always returns null and isRes always returns false.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.resources;

import com.pribelio.starglitch.vlogstar.vidvlog.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.MusicRes;

import nobo.svideop.lib.resource.WBRes;
import nobo.svideop.lib.resource.manager.WBManager;

public class MusicManager implements WBManager {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static MusicManager manager;
    private List<MusicRes> resList;

    /**
     * MainActivity.dir is read only here, so later changes to it do not reach these paths. It is
     * joined to the file name with no separator added: a dir of cache/ gives cache/Lucky_Day.mp3.
     */
    private MusicManager() {
        resList = new ArrayList<>();

        // The asset path and local path share one file name. The last argument goes to
        // setMusicTotalTime unchanged.
        resList.add(initItem("Lucky day", "music/Lucky_Day.mp3",
                MainActivity.dir + "Lucky_Day.mp3", 30000));
        resList.add(initItem("On my way home ", "music/On_My_Way_Home.mp3",
                MainActivity.dir + "On_My_Way_Home.mp3", 30000));
        resList.add(initItem("The only girl", "music/The_Only_Girl.mp3",
                MainActivity.dir + "The_Only_Girl.mp3", 28000));
        resList.add(initItem("Bike rides", "music/bike_rides.mp3",
                MainActivity.dir + "bike_rides.mp3", 31000));
        resList.add(initItem("Floaters", "music/floaters.mp3",
                MainActivity.dir + "floaters.mp3", 31000));
        resList.add(initItem("Highway wildflowers", "music/highway_wildflowers.mp3",
                MainActivity.dir + "highway_wildflowers.mp3", 32000));
        resList.add(initItem("Shake", "music/shake.mp3",
                MainActivity.dir + "shake.mp3", 46000));

        resList.add(initItem("Popular music", "music/popular_music.mp3",
                MainActivity.dir + "popular_music.mp3", 32000));
        resList.add(initItem("Travel", "music/theme_travel_music.aac",
                MainActivity.dir + "theme_travel_music.aac", 57000));

        resList.add(initItem("Youth", "music/theme_youth_music.aac",
                MainActivity.dir + "theme_youth_music.aac", 43000));

        resList.add(initItem("Thuglife 1", "music/track1.mp3",
                MainActivity.dir + "track1.mp3", 11000));

        resList.add(initItem("Thuglife 2", "music/track2.mp3",
                MainActivity.dir + "track2.mp3", 10000));

        resList.add(initItem("All My Shuffling", "music/All_My_Shuffling.mp3",
                MainActivity.dir + "All_My_Shuffling.mp3", 35000));

        resList.add(initItem("Bumper Tag","music/Bumper_Tag.mp3",
                MainActivity.dir + "Bumper_Tag.mp3",35000));

        resList.add(initItem("Rag Time Time","music/Rag_Time_Time.mp3",
                MainActivity.dir + "Rag_Time_Time.mp3",25000));

        resList.add(initItem("Sandbox","music/Sandbox.mp3",
                MainActivity.dir + "Sandbox.mp3",30000));

        resList.add(initItem("Sunflower","music/Sunflower.mp3",
                MainActivity.dir + "Sunflower.mp3",35000));
    }

    public static MusicManager getInstance() {
        if (manager == null) {
            manager = new MusicManager();
        }
        return manager;
    }

    /**
     * Every track gets the same fixed author string.
     */
    private MusicRes initItem(String musicName, String assetsPath, String nativePath, int totalTime) {
        MusicRes musicRes = new MusicRes();
        musicRes.setMusicName(musicName);
        musicRes.setMusicAssetsPath(assetsPath);
        musicRes.setMusicNativePath(nativePath);
        musicRes.setMusicTotalTime(totalTime);
        musicRes.setMusicAuthor("From Youtube");
        return musicRes;
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    @Override
    public WBRes getRes(int i) {
        return resList.get(i);
    }

    /**
     * Returns the manager's own list, not a copy, so a caller's changes show up in getCount and
     * getRes.
     */
    public List<MusicRes> getResList() {
        return resList;
    }

    @Override
    public WBRes getRes(String s) {
        return null;
    }

    @Override
    public boolean isRes(String s) {
        return false;
    }
}
