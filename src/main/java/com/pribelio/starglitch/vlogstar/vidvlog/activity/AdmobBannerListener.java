/*
 * Handles banner ad callbacks. A failed load hides the activity's adView container (visibility 8,
 * GONE), and a successful load shows the frame passed in (0, VISIBLE).
 */
package com.pribelio.starglitch.vlogstar.vidvlog.activity;

import android.util.Log;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;

class AdmobBannerListener extends AdListener {
    final VideoManageActivity activity;
    final FrameLayout nativeView;

    AdmobBannerListener(VideoManageActivity activity, FrameLayout nativeView) {
        this.activity = activity;
        this.nativeView = nativeView;
    }

    @Override
    public void onAdFailedToLoad(int errCode) {
        super.onAdFailedToLoad(errCode);
        Log.e("TAG", "AD广告 横幅广告Admob加载失败 errorCode=" + errCode);
        if (this.activity.adView != null) {
            this.activity.adView.setVisibility(8);
        }
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        // The frame shown here is the one given to the constructor, which need not be the same
        // view as activity.adView.
        FrameLayout frameLayout = this.nativeView;
        if (frameLayout != null) {
            frameLayout.setVisibility(0);
        }
    }
}
