package com.pribelio.starglitch.vlogstar.vidvlog.activity;

import android.app.Activity;
import android.view.View;

import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.view.WatchAdDialog;

import nobo.svideop.lib.resource.WBRes;
import nobo.svideop.lib.resource.buy.BuyMaterial;
import vlog.star.apps.AdCenter;

/**
 * Rewarded ads of a screen: the watermark removal and the unlock of paid material. Ads go through
 * the app's ad facade; the reward alone calls cancelWatermark or buy, and the facade grants none
 * here, so the watermark and the locks stay.
 */
public class RewardedHandler {

    private Activity activity;
    private RewardedHandlerListener listener;
    private String admobRewardedId;
    private String admobUnitId;
    private WatchAdDialog watchAdDialog;

    public RewardedHandler(Activity activity, RewardedHandlerListener listener, String admobRewardedId,
                           String facebookPlacementId, String admobUnitId) {
        this.activity = activity;
        this.listener = listener;
        this.admobRewardedId = admobRewardedId;
        this.admobUnitId = admobUnitId;
    }

    public void loadRewardedAD() {
        AdCenter.loadAds(activity, admobRewardedId);
        AdCenter.loadAds(activity, admobUnitId);
    }

    /**
     * The Tencent ad library is not part of this build; the ordinary rewarded ad is loaded.
     */
    public void loadTencentdAD(View root) {
        loadRewardedAD();
    }

    public void showCancelWatermarkRewardedAd() {
        AdCenter.showAds(activity, admobUnitId);
    }

    /**
     * For a locked resource, offers the ad that unlocks it. However the dialog closes, a resource
     * still locked then is taken back through cancelBuy.
     */
    public void showUesRewardedDialog(WBRes res) {
        if (res == null || activity == null || activity.isFinishing()) {
            return;
        }
        final BuyMaterial material = res.getBuyMaterial();
        if (material == null || !material.isLook()) {
            return;
        }
        if (watchAdDialog != null && watchAdDialog.isShowing()) {
            watchAdDialog.dismiss();
        }
        final WatchAdDialog dialog = new WatchAdDialog(activity, R.style.dialog, res);
        watchAdDialog = dialog;
        dialog.setWatchAdlister(new WatchAdDialog.WatchAdinterface() {
            @Override
            public void onClickWatchAd() {
                AdCenter.showAds(activity, admobRewardedId);
                dialog.dismiss();
            }

            @Override
            public void onClickCancelAd() {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(d -> {
            if (material.isLook() && listener != null) {
                listener.cancelBuy(material);
            }
        });
        dialog.show();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        if (watchAdDialog != null && watchAdDialog.isShowing()) {
            watchAdDialog.dismiss();
        }
        watchAdDialog = null;
        listener = null;
        activity = null;
    }

    public interface RewardedHandlerListener {
        void onClickRight();

        void cancelWatermark();

        void buy(BuyMaterial material);

        void cancelBuy(BuyMaterial material);
    }
}
