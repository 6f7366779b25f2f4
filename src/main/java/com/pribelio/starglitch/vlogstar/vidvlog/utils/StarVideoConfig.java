/*
 * Holds shared string keys for red-dot flags and for values handed between screens, a request code
 * and a result code, and mutable static fields that any code can read and set.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.utils;

public class StarVideoConfig {
    public final static String HELP_RED_DOT = "HELP_RED_DOT";//help 的小红点
    public final static String HELP_RED_DOT_KEY = "HELP_RED_DOT_KEY";
    public final static String SETTING_RED_DOT = "SETTING_RED_DOT";//setting 的小红点
    public final static String SETTING_RED_DOT_KEY = "SETTING_RED_DOT_KEY";
    public final static String PRE_SELECTION_VIDEO_SIZE = "PRE_SELECTION_VIDEO_SIZE";
    public final static String PRE_SELECTION_VIDEO_ORIGINAL_SIZE = "PRE_SELECTION_VIDEO_ORIGINAL_SIZE";
    public final static String PRE_SELECTION_VIDEO_ORIGINAL_SIZE_VALUE = "PRE_SELECTION_VIDEO_ORIGINAL_SIZE_VALUE";

    public static final int REQUEST_CODE_CUTTING_VIDEO = 6;
    /**
     * Here RESULT_OK is 100, unlike Activity.RESULT_OK which is -1, so a result must be compared
     * with the constant that was actually set.
     */
    public static final int RESULT_OK = 100;

    public static final String CUTTING_VIDEO_KEY="cutting_video_key";
    public static final String CUTTING_PHOTO_KEY="cutting_photo_key";
    /**
     * Unlike the keys around it this field is not final, so any code can reassign it.
     */
    public static String CUTTING_VOIDE_URL_KEY = "CUTTING_VOIDE_URL_KEY";

    public static final String ADD_VIDE_KEY = "ADD_VIDEO_KEY";
    public static final String ADD_VIDE_VALUE = "add video";
    public static final String SELECT_INDEX_KEY="selectPos";
    /**
     * Mutable static state with no initial value, so it reads 0 until some code sets it.
     */
    public static float savePxTimeScale;

    public static int BACKGROUND_SELECT = 0;
}
