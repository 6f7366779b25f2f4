/*
 * Lazily creates one shared logger that writes info and debug lines under a single tag.
 * String.valueOf turns a null message into the text "null" instead of throwing.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.video.logging;

import android.util.Log;

/**
 * One logger for the report classes, over android.util.Log.
 */
public class LoggerHolder {
    private static final String TAG = "VideoReport";
    private static LoggerHolder instance;

    /**
     * The method is synchronized so that two threads calling it for the first time cannot each
     * build an instance.
     */
    public static synchronized LoggerHolder getInstance() {
        if (instance == null) {
            instance = new LoggerHolder();
        }
        return instance;
    }

    public void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
