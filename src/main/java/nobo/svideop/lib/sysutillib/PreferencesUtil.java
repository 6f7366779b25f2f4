package nobo.svideop.lib.sysutillib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one SharedPreferences store: each value lives in the private file {@code file} under
 * {@code key}, so a value written on one screen is read on another through the same names.
 */
public final class PreferencesUtil {

    private PreferencesUtil() {
    }

    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /** Null when nothing is stored. */
    public static String getString(Context context, String file, String key) {
        return prefs(context, file).getString(key, null);
    }

    public static String get(Context context, String file, String key) {
        return getString(context, file, key);
    }

    public static void putString(Context context, String file, String key, String value) {
        prefs(context, file).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String file, String key, boolean def) {
        return prefs(context, file).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        prefs(context, file).edit().putBoolean(key, value).apply();
    }

    /** 0 when nothing is stored. */
    public static int getInt(Context context, String file, String key) {
        return prefs(context, file).getInt(key, 0);
    }

    public static int getIntValue(Context context, String file, String key) {
        return getInt(context, file, key);
    }

    public static void putInt(Context context, String file, String key, int value) {
        prefs(context, file).edit().putInt(key, value).apply();
    }

    public static void putIntValue(Context context, String file, String key, int value) {
        putInt(context, file, key, value);
    }

    public static void remove(Context context, String file, String key) {
        prefs(context, file).edit().remove(key).apply();
    }
}
