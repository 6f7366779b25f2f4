/*
 * Holds one shared, mutable list of image sticker resources for any code that reads or fills it.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.utils;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.ImgStickerRes;

public class StickerSwap {
    public static List<ImgStickerRes> resList = new ArrayList<>();
}
