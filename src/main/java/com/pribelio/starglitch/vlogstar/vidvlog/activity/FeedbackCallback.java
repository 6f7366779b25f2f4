package com.pribelio.starglitch.vlogstar.vidvlog.activity;

import nobo.svideop.lib.rate.OnFeedbackListener;

/**
 * Forwards a feedback request to mail feedback on the editor.
 */
class FeedbackCallback implements OnFeedbackListener {

    final EditVideoActivity activity;

    FeedbackCallback(EditVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void startFeedback() {
        activity.toMailFeedback(activity);
    }
}
