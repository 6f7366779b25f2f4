/*
 * Ad callback for the studio grid: when a native ad loads, it gives the ad view to the activity's
 * adapter and inserts an Integer placeholder into the shared list.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.formats.NativeContentAdView;

class AdLoadListener extends AdListener {
    final MyStudioActivity activity;
    final NativeContentAdView adView;

    AdLoadListener(MyStudioActivity activity, NativeContentAdView contentAdView) {
        this.activity = activity;
        this.adView = contentAdView;
    }

    @Override
    public void onAdFailedToLoad(int i) {
        super.onAdFailedToLoad(i);
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        // Needs at least one item, because add(1, …) on an empty list would throw; with exactly
        // one item the placeholder is appended, so it still lands second.
        if (activity.objectList.size() > 0){
            activity.studioAdapter.setAdView(adView);
            activity.objectList.add(1,1);
            activity.studioAdapter.notifyDataSetChanged();
        }
    }
}
