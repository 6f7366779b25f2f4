package com.galnemex.base;

import android.app.Activity;
import android.content.Intent;

/**
 * Splash base: per-screen flags for the ad shown before launch, and the launch of the next screen.
 */
public class BaseActivity extends Activity {

    public static boolean debugFlag = false;

    private boolean adClosed;
    private boolean appLaunched;

    static void setAdClosed(BaseActivity activity, boolean closed) {
        activity.adClosed = closed;
    }

    static boolean isAdClosed(BaseActivity activity) {
        return activity.adClosed;
    }

    static boolean isAppLaunched(BaseActivity activity) {
        return activity.appLaunched;
    }

    static void finishActivity(BaseActivity activity) {
        activity.finish();
    }

    /**
     * Starts the screen whose class name is tag, once, and closes this one.
     */
    void launchApp(String tag) {
        if (appLaunched) {
            return;
        }
        appLaunched = true;
        try {
            startActivity(new Intent().setClassName(this, tag));
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }
}
