package com.galnemex.app.ads;

/**
 * Outcome of an interstitial shown before the app is launched.
 */
public interface AdCallback {
    void onAdFailed();

    void onAdClosed(String networkName);

    void onAdShown();
}
