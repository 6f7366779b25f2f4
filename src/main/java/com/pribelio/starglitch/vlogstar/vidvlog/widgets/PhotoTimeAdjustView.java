/*
 * Lets the user set how long a still image stays on screen, starting from a 2 s floor, and writes
 * that length back into the project's image parts. setData loads the part's current length into
 * the label and the slider, and each slider move recomputes durTime. The OK button turns durTime
 * into a frame range, either on the one part or, when the all-parts toggle is on, on every image
 * part, and then reports the choice through OnPhotoTimeBackListener.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.application.VideoApplication;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.core.Project;
import mobi.alriro.ffplayerlib.part.ImageVideoPart;
import mobi.alriro.ffplayerlib.part.VideoPart;

public class PhotoTimeAdjustView extends FrameLayout {

    private SeekBar durSeekbar;
    /**
     * Length in milliseconds. setData sets it first, each slider move then replaces it, and the OK
     * button reads it.
     */
    private long durTime = 2000; // 默认2秒
    private TextView durTimeTxt;
    private TextView titleTxt;
    private View textAlllayout;
    /**
     * Flipped by tapping textAlllayout. When true, OK applies durTime to every ImageVideoPart in
     * the project instead of only videoPart.
     */
    private boolean isAllDuration = false;
    /**
     * Set true on the first OK tap and never reset here, so a caller can tell whether any change
     * was applied.
     */
    private boolean isChange = false;

    private SimpleDateFormat formatter;

    private OnPhotoTimeBackListener backListener;

    private ImageVideoPart videoPart;
    private Project videoProject;

    public PhotoTimeAdjustView(Context context) {
        super(context);
        iniView();
    }

    private void iniView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_time_seek_bar, PhotoTimeAdjustView.this, true);
        // 使后面的不可触摸
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        durSeekbar = findViewById(R.id.pic_duration_seek_bar);
        durSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each step adds 80 ms to a 2 s floor. Progress 50 gives 2 + 50 × 0.08 = 6.0 s, so
                // durTime becomes 6000 and the label reads 06.000s.
                float makeDuration = 2;
                if (progress != 0) {
                    makeDuration = 2 + progress * 0.01f * 8;
                }
                durTime = (long) (makeDuration * 1000);
                String makeTime = formatterTime(durTime) + "s";
                durTimeTxt.setText(makeTime);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // setData must run before this is tapped, since both branches read videoProject or
        // videoPart.
        findViewById(R.id.use_cut_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isChange = true;
                if (isAllDuration) {
                    for (int i = 0; i < videoProject.getVideoPartCount(); i++) {
                        VideoPart part = videoProject.getVideoPart(i);
                        if (part instanceof ImageVideoPart) {
                            // The range ends at durTime divided by the part's frame wait. For
                            // example, 3000 with a wait of 40 ends at frame 75. Parts that are not
                            // ImageVideoPart keep their ranges.
                            part.setFrameRange(0, (int) (durTime / part.getFrameWaitTime()));
                        }
                    }
                } else {
                    videoPart.setFrameRange(0, (int) (durTime / videoPart.getFrameWaitTime()));
                }
                if (backListener != null) {
                    // Passes the scope of the change, so the caller knows whether one part or all
                    // image parts were updated.
                    backListener.onPhotoTimeBack(isAllDuration);
                }
            }
        });

        durTimeTxt = findViewById(R.id.pic_dur_time_txt);
        titleTxt = findViewById(R.id.seek_title_txt);
        setTextface(R.id.txt_01s);
        setTextface(R.id.txt_10s);
        durTimeTxt.setTypeface(VideoApplication.TextFont);
        titleTxt.setTypeface(VideoApplication.TextFont);

        textAlllayout = findViewById(R.id.txt_ll);
        textAlllayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isAllDuration = !isAllDuration;
                // The selected state mirrors isAllDuration, so the layout's drawables can show
                // which scope is active.
                if (isAllDuration) {
                    textAlllayout.setSelected(true);

                } else {
                    textAlllayout.setSelected(false);

                }

            }
        });

        // Durations are formatted as a time of day from the epoch in GMT, so no zone offset shifts
        // them. Milliseconds take three digits, so 3040 ms shows as 03.040 (not 03.40).
        formatter = new SimpleDateFormat("ss.SSS");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    }

    private void setTextface(int id) {
        TextView textView = ((TextView) findViewById(id));
        textView.setTypeface(VideoApplication.TextFont);
    }

    /**
     * DateFormat.format takes a Number as milliseconds since the epoch. Only the seconds and
     * milliseconds fields are printed, so a minute or more wraps: 65000 shows as 05.000.
     */
    public String formatterTime(double durTime) {
        return formatter.format(durTime);
    }

    public boolean isAllDuration() {
        return isAllDuration;
    }

    public boolean isChange() {
        return isChange;
    }

    public void setBackListener(OnPhotoTimeBackListener backListener) {
        this.backListener = backListener;
    }

    public void setData(Project proj, ImageVideoPart part) {
        this.videoProject = proj;
        this.videoPart = part;
        durTime = (long) part.getLengthInTime();
        String makeTime = formatterTime(durTime) + "s";
        durTimeTxt.setText(makeTime);
        // Inverts the slider mapping: 3040 ms gives (3.04 − 2) / 0.08 = 13. When this differs from
        // the current position, SeekBar calls the listener above, which recomputes durTime from
        // the progress, so durTime lands on the slider's 80 ms steps. A length under 2 s gives a
        // negative value, which SeekBar clamps to its minimum.
        int durProgress = Math.round(((durTime / 1000f) - 2) / 0.08f);
        durSeekbar.setProgress(durProgress);
    }

    public interface OnPhotoTimeBackListener {
        public void onPhotoTimeBack(boolean time);
    }

}
