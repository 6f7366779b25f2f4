package nobo.svideop.lib.activity;

import android.util.Log;

/**
 * Event log of the engine (recorders, reverse); it only writes to logcat.
 */
public class ProjectActivity {

    private static final String TAG = "ProjectEvent";

    public static void logEvent(String category, String action, String label) {
        Log.i(TAG, category + " / " + action + " / " + label);
    }
}
