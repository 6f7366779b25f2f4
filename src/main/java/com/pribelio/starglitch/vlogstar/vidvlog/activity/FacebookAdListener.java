/*
 * Holds the activity and offers handlers with the com.facebook.ads Ad and AdError signatures;
 * every handler is empty, so no ad event changes the screen.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;

class FacebookAdListener {
    final VideoManageActivity activity;

    FacebookAdListener(VideoManageActivity activity) {
        this.activity = activity;
    }

    public void onError(Ad paramAd, AdError paramAdError) {
    }

    public void onAdLoaded(Ad paramAd) {
    }

    public void onAdClicked(Ad paramAd) {
    }

    public void onLoggingImpression(Ad paramAd) {
    }

    public void onMediaDownloaded(Ad paramAd) {
    }
}
