/*
 * Static helpers that find views in a given activity by resource name through ToolsAll and attach
 * click actions to them. The ad and remove-ads helpers first show the view only when
 * IAPController.getIAP reports no purchase. numberBackVideo keeps a back-press counter in
 * ConfigFlurry and chooses between finishing and showing the rate dialog. Each helper looks up its
 * view at once, so it must run after the activity's layout is set.
 */
package com.privovik.glitchstarsdk.utilss;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.privovik.glitchstarsdk.activities.MainAppActivity;
import com.privovik.glitchstarsdk.init.ConfigFlurry;
import com.privovik.glitchstarsdk.init.ToolsAll;
import com.privovik.glitchstarsdk.moreapp.RemotesMoreApp;
import com.privovik.glitchstarsdk.rateApp.RateAppDialog;
import com.privovik.glitchstarsdk.removeads.IAPController;
import com.privovik.glitchstarsdk.removeads.RemoveAdsDialog;

import vlog.star.apps.AdCenter;

public class ActionUtils {

    /**
     * namdIdView is a resource name, not an ID; it is turned into an ID at call time.
     */
    public static void actionMoreApp(final Activity activity, String namdIdView) {
        View mView = activity.findViewById(ToolsAll.findViewId(activity, namdIdView));
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemotesMoreApp.showMoreApp(activity);
            }
        });
    }

    public static void actionButtonAds(final Activity activity) {
        LinearLayout lnAds = activity.findViewById(ToolsAll.findViewId(activity, "btn_show_ads"));
        // The view is visible only without a purchase; the click listener below is attached either
        // way.
        if (!IAPController.getIAP(activity)) {
            lnAds.setVisibility(View.VISIBLE);
        } else {
            lnAds.setVisibility(View.GONE);
        }
        lnAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows an ad through AdCenter using the fixed key "param_item".
                AdCenter.loadAndShow(activity, "param_item");
            }
        });
    }

    public static void funcShowAdsVideo(final Activity activity, String namdIdView) {
        FrameLayout lnAds = activity.findViewById(ToolsAll.findViewId(activity, namdIdView));
        if (!IAPController.getIAP(activity)) {
            lnAds.setVisibility(View.VISIBLE);
        } else {
            lnAds.setVisibility(View.GONE);
        }
        lnAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdCenter.loadAndShow(activity, "param_item");
            }
        });
    }

    public static void actionShowMainAct(final Activity activity) {
        FrameLayout lnAds = activity.findViewById(ToolsAll.findViewId(activity, "fl_show_main"));
        lnAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing after the start keeps this screen off the back stack.
                activity.startActivity(new Intent(activity, MainAppActivity.class));
                activity.finish();
            }
        });
    }

    public static void showRemoveAds(final Activity activity, String namdIdView) {
        FrameLayout lnAds = activity.findViewById(ToolsAll.findViewId(activity, namdIdView));
        if (!IAPController.getIAP(activity)) {
            lnAds.setVisibility(View.VISIBLE);
        } else {
            lnAds.setVisibility(View.GONE);
        }
        lnAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RemoveAdsDialog removeAdsDialog = new RemoveAdsDialog(activity);
                removeAdsDialog.show();
            }
        });
    }

    /**
     * Counter trace: 0 or below becomes 1 with the rate dialog; 1 becomes 2 and 2 becomes 3, each
     * finishing the activity; at 3 it resets to 1 and shows the rate dialog again. So the rate
     * dialog appears on the first press and then on every third.
     */
    public static void numberBackVideo(Activity activity) {
        int backNumberApp = ConfigFlurry.getNumberBackApp(activity);
        if (backNumberApp > 0) {
            // Any count that is not a multiple of 3 just advances and closes the activity.
            if (backNumberApp % 3 != 0) {

                backNumberApp++;
                ConfigFlurry.setNumberBackApp(activity, backNumberApp);
                activity.finish();
            } else {
                backNumberApp = 1;
                ConfigFlurry.setNumberBackApp(activity, backNumberApp);
                RateAppDialog.funcShowRateApp(activity, backNumberApp);
            }

        } else {
            backNumberApp = 1;
            ConfigFlurry.setNumberBackApp(activity, backNumberApp);
            RateAppDialog.funcShowRateApp(activity, backNumberApp);
        }
    }
}
