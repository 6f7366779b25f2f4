package com.obmedex.proads.giphy.utils;

/**
 * API key of a sticker search service; empty: no search.
 */
public class GiphyUrlKey {
    public static String key = "";
}
