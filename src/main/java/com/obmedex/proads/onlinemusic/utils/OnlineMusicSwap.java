package com.obmedex.proads.onlinemusic.utils;

import java.util.List;

import mobi.alriro.ffplayerlib.resource.MusicRes;

/**
 * Hands a freshly downloaded track to OnlineMusicManager.addListdata.
 */
public class OnlineMusicSwap {
    public static List<MusicRes> resList;
}
