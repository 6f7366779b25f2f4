package com.obmedex.proads.onlinemusic.utils;

import android.graphics.Typeface;

/**
 * Settings of the music screens, set by the application at start-up.
 */
public class MusicSysConfig {
    public static boolean isChina = false;
    public static boolean isArabic = false;
    public static boolean isMymovie = false;
    public static boolean isStarVideo = false;
    public static Typeface TextFont;
    public static Typeface TimeFont;
    /**
     * Folder of the native music copies, ending with a separator.
     */
    public static String dir;
    /**
     * Base URL of the online music API; the track page URLs are built from it. Tests and the local
     * music server set "http://127.0.0.1:&lt;port&gt;".
     */
    public static String onlineMusicApi = "https://api-music.icons8.com";
}
