/*
 * Checks whether the active network is a connected mobile (cellular) connection.
 */
package com.obmedex.proads.onlinemusic.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Network {

    /**
     * True when the active network is a mobile (metered cellular) one.
     */
    public static boolean isMobileEnableFlow(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
