/*
 * When a transition preview ends, posts work to the editor's handler. That work re-enables touch
 * on the progress layout and the play button, and offers the rewarded dialog for the previewed
 * transition. If the transitions view exists, it also makes that view clickable again and saves
 * the draft.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.activity;

import mobi.alriro.ffplayerlib.player.PreTransitionHandler;
import mobi.alriro.ffplayerlib.resource.TransRes;

class PreviewTransEndListener implements PreTransitionHandler.PreviewListener {

    final EditVideoActivity activity;
    final TransRes transRes;

    PreviewTransEndListener(EditVideoActivity activity, TransRes transRes) {
        this.activity = activity;
        this.transRes = transRes;
    }

    @Override
    public void onPreviewTransEnd() {
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                activity.progressLayout.setCanTouch(true);
                activity.playImage.setEnabled(true);
                activity.rewardedHandler.showUesRewardedDialog(transRes);
                // When transitionsView is null, the draft save is skipped as well.
                if(activity.transitionsView==null)return;
                activity.transitionsView.setCanClick(true);
                activity.saveMementosToDraft();
            }
        });
    }
}
