/*
 * Listens for an AdMob ad load for the draft list screen. A failure is only logged with its error
 * code. A successful load hands the native content ad view, given at construction, to the
 * fragment's draft adapter, if the list and adapter exist by then.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.framgent;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.formats.NativeContentAdView;

class DraftAdmobAdListener extends AdListener {
    final FindDraftFragment fragment;
    final  NativeContentAdView adView;
    DraftAdmobAdListener(FindDraftFragment fragment, NativeContentAdView adView){
        this.fragment = fragment;
        this.adView = adView;
    }
    @Override
    public void onAdFailedToLoad(int i) {
        Log.e("TAG","AD广告 加载admob草稿广告 开始加载Admob草稿广告 失败 errorCode="+i);
        super.onAdFailedToLoad(i);

    }
    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        // Both fields stay null until the fragment's view setup has run, so a load that finishes
        // before that leaves the ad view unused.
        if(fragment.recyclerView != null && fragment.draftAdapter != null){
            fragment.draftAdapter.setAdView(adView);
        }
    }
}
