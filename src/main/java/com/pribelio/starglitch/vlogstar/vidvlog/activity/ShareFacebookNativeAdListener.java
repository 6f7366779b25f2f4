/*
 * Keeps a reference to the share activity and takes Facebook ad callbacks for a native ad's
 * lifecycle, from load and error to impression, click and media download. Every callback body is
 * empty, so receiving an event changes no state.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;

class ShareFacebookNativeAdListener {
    final ShareVideoActivity activity;

    ShareFacebookNativeAdListener(ShareVideoActivity shareVideoActivity) {
        this.activity = shareVideoActivity;
    }

    public void onAdClicked(Ad ad) {
    }

    public void onAdLoaded(Ad ad) {
    }

    public void onError(Ad ad, AdError adError) {
    }

    public void onLoggingImpression(Ad ad) {
    }

    public void onMediaDownloaded(Ad ad) {
    }
}
