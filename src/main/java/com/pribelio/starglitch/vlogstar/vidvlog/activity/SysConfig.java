/*
 * Holds app-wide constants (tags, ad unit identifiers, a file provider authority) and public
 * static flags that any caller can read or set. It also has helpers that build storage paths and
 * check screen width. getMusicPath builds on getRootPath, which joins the external storage
 * directory with PlayerConfig.cacheDir.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.activity;

import android.os.Environment;

import com.pribelio.starglitch.vlogstar.vidvlog.application.VideoApplication;

import java.io.File;

import mobi.alriro.ffplayerlib.player.PlayerConfig;

import nobo.svideop.lib.sysutillib.DensityUtil;

public class SysConfig {
    public static final String SYSCONFIG_TAG = "sysconfig";
    public static final String HASHTAG_TAG = "hashtag";
    public static final String MOPUB_STUDIO = "YOUR_MOPUB_AD_UNIT_ID";

    public static final String APP_ID = "YOUR_APP_ID";
    public static final String SPLASH_ID = "YOUR_SPLASH_ID";
    public static final String NATIVE_BANNER_ID = "YOUR_NATIVE_BANNER_ID";
    public static final String REWARD_VIDEO_ID = "YOUR_REWARD_VIDEO_ID";

    public static final String ADMOIB_MAIN = "ca-app-pub-3940256099942544/2247696110";
    public static final String ADMOIB_STUDIO = "ca-app-pub-3940256099942544/2247696110";
    public static final String ADMOIB_GALLERY = "ca-app-pub-3940256099942544/2247696110";
    public static final String ADMOIB_DRAFT_GALLERY = "ca-app-pub-3940256099942544/2247696110";
    public static final String ADMOIB_WM = "ca-app-pub-3940256099942544/2247696110";
    public static final String ADMOIB_SHARE = "ca-app-pub-3940256099942544/2247696110";

    public static final String FACEBOOK_STUDIO = "YOUR_PLACEMENT_ID";
    public static final String FACEBOOK_GALLERY = "YOUR_PLACEMENT_ID";
    public static final String FACEBOOK_REVERSE = "YOUR_PLACEMENT_ID";
    public static final String FACEBOOK_WM = "YOUR_PLACEMENT_ID";
    public static final String FACEBOOK_SHARE = "YOUR_PLACEMENT_ID";
    public static final String FACEBOOK_DRAFT_GALLERY = "YOUR_PLACEMENT_ID";

    public static boolean isChina = false;
    public static boolean isShowHomeAd;
    public static boolean isArabic = false;

    public static boolean WORK_IS_REF = false;
    public static boolean DRAFT_IS_REF = false;

    public static boolean isWorkIsSelest = false;

    public static boolean isDraftIsSelest = false;

    /**
     * Returns the absolute external storage path plus "/" plus PlayerConfig.cacheDir, or null when
     * the platform reports no external storage directory.
     */
    public static String getRootPath()
    {
        File file = Environment.getExternalStorageDirectory();
        if(file!=null)
            return file.getAbsolutePath()+"/"+ PlayerConfig.cacheDir;
        return null;
    }
    /**
     * True when DensityUtil reports a screen width of 480 or less for the application context: a
     * width of 480 gives true, 481 gives false.
     */
    public static boolean isMinScreen(){
        if(DensityUtil.getScreenWidth(VideoApplication.context)<=480){
            return true;
        }
        return false;
    }
    /**
     * Appends "/.music/" to the root path; if getRootPath returns null, string concatenation turns
     * it into the text "null", giving "null/.music/".
     */
    public static String getMusicPath()
    {
        return getRootPath()+"/.music/";
    }
    public static final String FILE_PROVIDER="com.pribelio.starglitch.vlogstar.vidvlog.fileprovider";
}
