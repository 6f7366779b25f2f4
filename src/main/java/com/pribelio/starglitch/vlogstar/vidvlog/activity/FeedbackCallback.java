package com.pribelio.starglitch.vlogstar.vidvlog.activity;

import nobo.svideop.lib.rate.OnFeedbackListener;

/**
 * Forwards a feedback request to mail feedback on the activity reached through parent.outer.
 */
class FeedbackCallback implements OnFeedbackListener {

    final EditVideoActivity$23$1 parent;

    FeedbackCallback(EditVideoActivity$23$1 parent) {
        this.parent = parent;
    }

    @Override
    public void startFeedback() {
        parent.outer.activity.toMailFeedback(parent.outer.activity);
    }
}
