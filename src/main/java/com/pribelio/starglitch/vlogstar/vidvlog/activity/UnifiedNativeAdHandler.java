/*
 * Keeps a reference to a ShareVideoActivity and offers a callback for a loaded UnifiedNativeAd;
 * the callback's body is empty, so the ad it receives is not used.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.activity;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public final class UnifiedNativeAdHandler {

    private final ShareVideoActivity activity;

    public UnifiedNativeAdHandler(ShareVideoActivity activity) {
        this.activity = activity;
    }

    public final void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {}
}
