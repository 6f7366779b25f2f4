/*
 * Runs the app's exit sequence on the UI thread: it reveals the ln_back_ads container, inflates a
 * BackAdsView into it, keeps it shown for 1.5 seconds, then finishes the activity and its task. If
 * any step throws, the overlay is skipped and the app closes at once.
 */
package com.privovik.glitchstarsdk.backapp;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;

import com.privovik.glitchstarsdk.init.ToolsAll;

public class BackAdsUtils {

    public static void funcExitApp(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    LinearLayout lnAdsView = activity.findViewById(ToolsAll.findViewId(activity, "ln_back_ads"));
                    if (lnAdsView != null) {
                        lnAdsView.setVisibility(View.VISIBLE);
                    }
                    final BackAdsView backAdsView = BackAdsView.fromXmlLayoutHome(activity, lnAdsView);
                    backAdsView.openLayoutHome();

                    // Show the back-ads overlay briefly, then close the app
                    new CountDownTimer(1500, 50) {
                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            backAdsView.closeLayoutHome();
                            activity.finish();
                            // finish closes this activity and finishAffinity also closes the
                            // activities below it in the task.
                            activity.finishAffinity();
                        }
                    }.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.finish();
                    activity.finishAffinity();
                }
            }
        });
    }
}
