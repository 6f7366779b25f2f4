// Stand-in for the app's ad facade (outside ad networks, not available). No ad ever fills:
// init reports status 0, loads stay silent, every show answers onError(param, "no fill").
// Callbacks are posted to the main looper, after the call has returned.
package vlog.star.apps;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AdCenter {

    private static AdsListener adListener;

    public static void init(Activity activity, String key, int count, final RequestListener listener) {
        if (listener == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onFinish(0, "no ad network");
            }
        });
    }

    public static void setAdListener(AdsListener listener) {
        adListener = listener;
    }

    public static void setEnableAds(boolean enable) {
    }

    public static void loadAds(Activity activity, String param) {
    }

    public static void showAds(Activity activity, String param) {
        noFill(param);
    }

    public static void loadAndShow(Activity activity, String param) {
        noFill(param);
    }

    private static void noFill(final String param) {
        final AdsListener listener = adListener;
        if (listener == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onError(param, "no fill");
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
