/*
 * Process-wide static settings: an application context used when creating preset filters,
 * directory paths, and a debug flag.
 */
package mobi.alriro.ffplayerlib.player;

import android.content.Context;

public class PlayerConfig {
    public static Context appContext;
    public static String tempDir;
    public static String cacheDir;
    public static String filesDir;
    public static boolean debugMode;
}
