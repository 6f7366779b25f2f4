/*
 * Keeps a reference to the studio activity; the adView argument is not stored, and
 * onContentAdLoaded has an empty body, so a loaded content ad changes nothing here.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.activity;

import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

class ContentAdListener {
    final MyStudioActivity activity;
    ContentAdListener(MyStudioActivity activity, NativeContentAdView adView){
        this.activity = activity;
    }

    public void onContentAdLoaded(NativeContentAd nativeAppInstallAd) {
    }
}
