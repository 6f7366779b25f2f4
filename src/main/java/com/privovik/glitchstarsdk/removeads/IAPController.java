/*
 * Stores whether the remove-ads product is owned as the boolean "IAP" in the private
 * "IAP_CONTROLER" preferences; RemoveAdsDialog writes it from its billing callbacks and
 * CountShowIAP reads it.
 */
package com.privovik.glitchstarsdk.removeads;

import android.app.Activity;
import android.content.SharedPreferences;

public class IAPController {
    public static boolean getIAP(Activity activity){
        SharedPreferences sharedPreferences = activity.getSharedPreferences("IAP_CONTROLER", Activity.MODE_PRIVATE);
        // Reads false when the flag has never been written.
        return sharedPreferences.getBoolean("IAP", false);
    }

    public static void setIAP(Activity activity, boolean iap){
        SharedPreferences sharedPreferences = activity.getSharedPreferences("IAP_CONTROLER", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("IAP", iap);
        editor.commit();
    }
}
