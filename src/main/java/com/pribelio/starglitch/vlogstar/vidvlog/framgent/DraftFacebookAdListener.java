/*
 * Keeps a reference to a draft list fragment and offers callbacks for ad error, load, click, media
 * download and impression events; every body is empty, so calling them changes nothing.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.framgent;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;

class DraftFacebookAdListener {
    final FindDraftFragment fragment;
    DraftFacebookAdListener(FindDraftFragment f){
        this.fragment =f;
    }
    public void onError(Ad ad, AdError error){

    }
    // Facebook广告加载成功的回调
    public void onAdLoaded(Ad ad){

    }
    // 广告被点击的回调
    public void onAdClicked(Ad ad){

    }

    // 广告图片或视频下载完成的回调
    public void onMediaDownloaded(Ad ad){

    }


    // 广告展示时候上报的回调
    public void onLoggingImpression(Ad ad){

    }
}
