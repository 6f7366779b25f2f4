/*
 * Playback bar showing the current and total time beside a VideoProgress seek bar. The constructor
 * inflates view_video_control, sets the shared VideoApplication.TimeFont on both time labels and
 * puts the progress at 0. The setters pass text, position, a control listener and a drag flag
 * straight through.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.application.VideoApplication;
import com.pribelio.starglitch.vlogstar.vidvlog.view.VideoProgress;

public class VideoControlView extends FrameLayout {

    private int allTime = 0;
    private TextView totalTime;
    private TextView nowTime;
    private VideoProgress videoProgress;

    public VideoControlView(Context context) {
        super(context);
        iniView();
    }

    public VideoControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_video_control, this, true);
        nowTime = findViewById(R.id.txt_now_time);
        totalTime = findViewById(R.id.txt_total_time);
        nowTime.setTypeface(VideoApplication.TimeFont);
        totalTime.setTypeface(VideoApplication.TimeFont);
        videoProgress = findViewById(R.id.video_progress);
        videoProgress.setPosition(0);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // Only the play-back button gets the listener, not this frame.
        findViewById(R.id.btn_play_back).setOnClickListener(listener);
    }

    public void setTotalTime(String time) {
        totalTime.setText(time);
    }

    public void setNowTime(String time) {
        // The appended separator makes the current time read as "00:10 / " in front of the total
        // label.
        nowTime.setText(time + " / ");
    }

    public void setProgress(int x) {
        videoProgress.setPosition(x);
    }

    public void setVideoProgressControListener(VideoProgress.OnControlListener listener) {
        videoProgress.setListener(listener);
    }

    /**
     * This and setVideoProgressEnabled both end in setCanMove, so either one turns dragging on or
     * off.
     */
    public void setVideoIsCanMove(boolean videoIsCanMove) {
        videoProgress.setCanMove(videoIsCanMove);
    }

    public void setVideoProgressEnabled(boolean enable) {
        videoProgress.setCanMove(enable);
    }
}
