/*
 * Starts the ad flow for the start-up screen and opens the main screen when that flow ends. start
 * passes a decoded id to AdsUtil.start along with a listener whose AdsFinished calls showMainAct.
 * AdsUtil also calls showMainAct directly when the start-up placement is dismissed or fails.
 */
package com.privovik.glitchstarsdk.init;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.quavilia.CountryActivity;
import com.privovik.glitchstarsdk.config.SecurityUtils;
import com.pribelio.starglitch.vlogstar.vidvlog.activity.MainActivity;

public class BadMan {
    public static void start(final Activity activity) {
        final String flurryId = SecurityUtils.decode("R0s1WFNGS01ZRk0zVEc3RFdWN0Y=");
        SecurityUtils.decode("MTo0MjY3NjU1MTc2OTI6YW5kcm9pZDo5ZTY3M2VkYzYxY2FmZDE3MTA5YWY5");
        SecurityUtils.decode("QUl6YVN5Qk1iRFB1bDg4X01pSHMyYjJqU2N3elBRWTFMQUlkX1BZ");
        AdsUtil.start(activity, flurryId,  new AdsUtil.OnAdsUtilListener() {
            @Override
            public void AdsFinished(Activity paramActivity, String paramIdItemAds) {
                showMainAct(paramActivity);

            }

            @Override
            public void OnAdsError(Activity paramActivity, String paramIdItemAds) {

            }
        });
    }

    /**
     * Starts MainActivity, then finishes the splash activity if one is registered, so going back
     * does not return to it; any exception is printed and swallowed.
     */
    public static void showMainAct(Context context) {
        try {
            context.startActivity(new Intent(context, MainActivity.class));
            if(CountryActivity.getSplashAppActivity() != null) CountryActivity.getSplashAppActivity().finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same test as AdsUtil.isNetworkAvailable, but any exception, for example from a null context,
     * yields false instead of propagating.
     */
    public static boolean isNetworkConnected(Activity context) {
        boolean value = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected()) {
                value = true;
            } else {
                value = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return value;
    }
}
