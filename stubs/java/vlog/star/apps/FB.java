// Stand-in for the ad facade's analytics calls (outside analytics, not available): logs to Logcat only.
package vlog.star.apps;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;

public class FB {
    public static void logEvent(Activity activity, Bundle bundle, String name) {
        Log.d("FB", name + " " + bundle);
    }

    public static void logEventFlurry(Activity activity, String name, Map<String, String> params) {
        Log.d("FB", name + " " + params);
    }
}
