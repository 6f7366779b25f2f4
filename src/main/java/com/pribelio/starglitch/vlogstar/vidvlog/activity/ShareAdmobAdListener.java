/*
 * Listens for AdMob ad events on the share screen and reacts only to a failed load, logging the
 * error code under the tag "TAG". Every other callback keeps the AdListener defaults.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.activity;

import android.util.Log;

import com.google.android.gms.ads.AdListener;

class ShareAdmobAdListener
        extends AdListener {
    final ShareVideoActivity activity;

    ShareAdmobAdListener(ShareVideoActivity shareVideoActivity) {
        this.activity = shareVideoActivity;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        Log.e("TAG", "AD广告  加载adMob分享页广告失败 errorCode=" + errorCode);
    }
}
