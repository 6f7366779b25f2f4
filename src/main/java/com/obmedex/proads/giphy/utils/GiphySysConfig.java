/*
 * Holds one static, writable flag, isArabic, which stays false until code sets it.
 */
package com.obmedex.proads.giphy.utils;

public class GiphySysConfig {
    public static boolean isArabic = false;
}
