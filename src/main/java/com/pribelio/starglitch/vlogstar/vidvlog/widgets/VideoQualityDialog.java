/*
 * Shows an export settings dialog where the user picks an output resolution and a low, medium or
 * high quality, and writes both choices into the Project. The bitrate is interpolated between a
 * fixed 100,000 floor and the chosen resolution's bitrate by the quality scale. The result is
 * shown as an estimated file size and stored via setIndex. Resolution and quality handlers both
 * recompute the rate from the shared maxMbps and bitQualityScale fields, so either can change
 * first. dipFiltration, run at the end of onCreate, offers only resolutions the footage reaches
 * and clicks a default.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.application.VideoApplication;

import java.text.DecimalFormat;

import mobi.alriro.ffplayerlib.core.VideoResolution;
import mobi.alriro.ffplayerlib.core.Project;
import mobi.alriro.ffplayerlib.part.VideoPart;

import nobo.svideop.lib.sysutillib.DensityUtil;

public class VideoQualityDialog extends Dialog {
    private Project videoProject;
    private View btn320p, btn480p, btn640p, btn720p, btn1080p;
    private TextView txt320p, txt480p, txt640p, txt720p, txt1080p;
    private View lowButton, mediumButton, highButton;

    /**
     * Floor of the interpolated rate; low quality lands 30% of the way from here to the
     * resolution's bitrate.
     */
    private int minMbps = 100 * 1000;
    private float nowMbps;

    /**
     * Stays 0 until a resolution is applied through showMbps.
     */
    private int maxMbps;
    private float bitQualityScale = 1.0f;
    private long time;

    /**
     * project must be non-null, because its duration and parts are read in onCreate.
     */
    public VideoQualityDialog(Context context, Project project, int theme) {
        super(context, theme);
        this.videoProject = project;
    }

    private TextView sizeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_video_quality);
        btn320p = findViewById(R.id.btn_320p);
        btn320p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickDPI(txt320p);
                showMbps(VideoResolution.DPI_320);
            }
        });
        btn480p = findViewById(R.id.btn_480p);
        btn480p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickDPI(txt480p);
                showMbps(VideoResolution.DPI_480);
            }
        });
        btn640p = findViewById(R.id.btn_640p);
        btn640p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickDPI(txt640p);
                showMbps(VideoResolution.DPI_640);
            }
        });
        btn720p = findViewById(R.id.btn_720p);
        btn720p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickDPI(txt720p);
                showMbps(VideoResolution.DPI_720);
            }
        });
        btn1080p = findViewById(R.id.btn_1080p);
        btn1080p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickDPI(txt1080p);
                showMbps(VideoResolution.DPI_1080);
            }
        });

        txt320p = findViewById(R.id.btn_320p_txt);
        txt480p = findViewById(R.id.btn_480p_txt);
        txt640p = findViewById(R.id.btn_640p_txt);
        txt720p = findViewById(R.id.btn_720p_txt);
        txt1080p = findViewById(R.id.btn_1080p_txt);
        sizeText = findViewById(R.id.out_size_text);

        // Read once here, so the size estimate does not follow later changes to the project's
        // duration.
        time = videoProject.getDuration();

        txt320p.setTypeface(VideoApplication.DialogFont);
        txt480p.setTypeface(VideoApplication.DialogFont);
        txt640p.setTypeface(VideoApplication.DialogFont);
        txt720p.setTypeface(VideoApplication.DialogFont);
        txt1080p.setTypeface(VideoApplication.DialogFont);
        sizeText.setTypeface(VideoApplication.DialogFont);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                DensityUtil.dip2px(getContext(), 310),
                DensityUtil.dip2px(getContext(), 270));
        findViewById(R.id.root_layout).setLayoutParams(params);


        lowButton = findViewById(R.id.btn_low_quality);
        mediumButton = findViewById(R.id.btn_medium_quality);
        highButton = findViewById(R.id.btn_high_quality);
        lowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitQualityScale = 0.3f;
                // For example, with a resolution bitrate of 2,000,000: (2,000,000 - 100,000) × 0.3
                // + 100,000 = 670,000.
                nowMbps = (float) (maxMbps - minMbps) * bitQualityScale;
                nowMbps += minMbps;
                setRightMbpsText();
                setSelectQuality(lowButton);
                videoProject.setFrameRate(4);
            }
        });
        mediumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitQualityScale = 0.63f;
                nowMbps = (float) (maxMbps - minMbps) * bitQualityScale;
                nowMbps += minMbps;
                setRightMbpsText();
                setSelectQuality(mediumButton);
                videoProject.setFrameRate(6);
            }
        });
        highButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitQualityScale = 1.0f;
                nowMbps = (float) (maxMbps - minMbps) * bitQualityScale;
                nowMbps += minMbps;
                setRightMbpsText();
                setSelectQuality(highButton);
                videoProject.setFrameRate(10);
            }
        });

        dipFiltration();
    }

    /**
     * The export button lives in the layout set in onCreate, so this has to be called after the
     * dialog has been created or shown.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        findViewById(R.id.btn_export).setOnClickListener(listener);
    }

    /**
     * Resets every resolution label to grey, then highlights only the chosen one.
     */
    private void clickDPI(TextView btn) {
        txt320p.setTextColor(Color.parseColor("#bebebe"));
        txt480p.setTextColor(Color.parseColor("#bebebe"));
        txt640p.setTextColor(Color.parseColor("#bebebe"));
        txt720p.setTextColor(Color.parseColor("#bebebe"));
        txt1080p.setTextColor(Color.parseColor("#bebebe"));

        btn.setTextColor(Color.parseColor("#ffcd00"));
    }

    private void setRightMbpsText() {
        DecimalFormat format = new DecimalFormat("0.00");
        format.format(nowMbps / 1000000.0f);
        // Size = rate / 8e6 × time / 1000, rounded before formatting, e.g. 1,297,000 with time
        // 60,000 → 9.73 → "10.00M".
        sizeText.setText(format.format(Math.round(nowMbps / 8000000.0f * time / 1000.0f)) + "M");
        videoProject.setIndex(Math.round(nowMbps));
    }

    private void dipFiltration() {
        int dpiMax = 0;
        // The largest short side across all parts bounds the offered resolutions; for example,
        // parts of 1280×720 and 640×480 give 720.
        for (VideoPart part : videoProject.getVideoParts()) {
            int x = Math.min(part.getVideoWidth(), part.getVideoHeight());
            if (x > dpiMax) {
                dpiMax = x;
            }
        }
        View lastBtn = null;
        View btns[] = {btn320p, btn480p, btn640p, btn720p, btn1080p};
        int j = 0;
        // Relies on VideoResolution.values() listing resolutions in the same order as btns. The
        // loop stops at the first one that is too large, leaving j as the index of the highest
        // offered resolution and lastBtn as its button.
        for (int i = 0; i < btns.length; i++) {
            if (dpiMax >= VideoResolution.values()[i].dpi) {
                j = i;
                btns[i].setVisibility(View.VISIBLE);
                lastBtn = btns[i];
            } else {
                break;
            }
        }
        // Sets the quality scale to 0.63 before any resolution is applied, so the resolution click
        // below computes the medium rate. At this point maxMbps is still 0, so the interim rate is
        // 100,000 - 100,000 × 0.63 = 37,000.
        mediumButton.callOnClick();

        // Picks a default below the highest available resolution: screens up to 480 px default to
        // 480p, up to 640 px to 640p, and other screens step 1080p down to 720p.
        if (DensityUtil.getScreenWidth(getContext()) <= 480) {
            if (j >= 1) {
                lastBtn = btn480p;
            }
        } else if (DensityUtil.getScreenWidth(getContext()) <= 640) {
            if (j >= 2) {
                lastBtn = btn640p;
            }
        } else {
            if (j == 4) {
                lastBtn = btn720p;
            }
        }
        // When even the smallest resolution exceeds the footage, no button is made visible and
        // nothing is clicked, so maxMbps stays 0.
        if (lastBtn != null) {
            lastBtn.callOnClick();
        }
    }


    /**
     * Keeps the current bitQualityScale, so switching resolution preserves the low, medium or high
     * choice.
     */
    private void showMbps(VideoResolution resolution) {
        maxMbps = resolution.bitrate;
        nowMbps = (float) (maxMbps - minMbps) * bitQualityScale;
        nowMbps += minMbps;
        setRightMbpsText();
        videoProject.setResolution(resolution);
    }


    /**
     * Leaves exactly one quality button selected.
     */
    private void setSelectQuality(View view) {
        lowButton.setSelected(false);
        mediumButton.setSelected(false);
        highButton.setSelected(false);
        view.setSelected(true);
    }
}
