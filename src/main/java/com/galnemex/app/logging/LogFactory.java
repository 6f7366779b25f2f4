package com.galnemex.app.logging;

import android.util.Log;

/**
 * Debug log of the splash base; writes only while debug is on.
 */
public class LogFactory {

    public static boolean debug = false;

    private static LogFactory instance;

    public static synchronized LogFactory getInstance() {
        if (instance == null) {
            instance = new LogFactory();
        }
        return instance;
    }

    public void log(String message) {
        if (debug) {
            Log.d("LogFactory", String.valueOf(message));
        }
    }
}
