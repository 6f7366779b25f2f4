package com.pribelio.starglitch.vlogstar.vidvlog.video.report;

import android.content.Context;
import android.provider.Settings;

/**
 * Device id for the report keys, and the flag the report loops read (always 0 here).
 */
class DeviceInfo {
    static int pendingFlag = 0;

    static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
