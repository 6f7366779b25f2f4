/*
 * Holds a single static Context that other code can set and read.
 */
package com.obmedex.proads.onlinemusic.utils;

import android.content.Context;

public class AppMusicContext {
    public static Context context;
}
