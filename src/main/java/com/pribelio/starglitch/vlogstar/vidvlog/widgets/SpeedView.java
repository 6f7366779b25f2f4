/*
 * Panel for changing a video part's playback speed, inflated from a layout that holds a back
 * button and a speed bar. setData stores the part and pushes its current speed multiple into the
 * bar, so it must run before the bar is moved. When the bar reports a speed, the view writes it
 * into the VideoPart and then forwards it to the listener. The back button also goes straight to
 * the listener, so setListener must be called before user input. formatTime turns frame positions
 * or millisecond values into mm:ss.SS text.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.view.VariableSpeedBar;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.core.Project;
import mobi.alriro.ffplayerlib.part.VideoPart;

/**
 * 调整变速视图
 */
public class SpeedView extends FrameLayout {

    private VideoPart videoPart;
    private int nowFrameNumber;

    // 移动数
    private int nowMove;

    // 当前帧索引
    private int nowPosition;


    /**
     * Set to UTC in iniView so a millisecond value formats as an elapsed duration rather than a
     * local clock time; 65000 gives 01:05.00.
     */
    private SimpleDateFormat formatter;

    private Handler handler = new Handler();
    private VariableSpeedBar variableSpeedBar;

    private SpeedViewListener listener;

    private int state;

    private Project videoProject;

    private float speed = 1.0f;
    public interface SpeedViewListener {
        void back();
        void moveFrameNumber(int frameNumber);
        void moveNowTime(String nowTimeStr);
        void adjustSpeed(float speed);
    }

    public SpeedView(Context context) {
        super(context);
        iniView();
    }

    /**
     * Rounds to two decimals away from zero using the float's exact binary value, e.g. 1.231
     * becomes 1.24.
     */
    private float arChangeNum(float f) {
        BigDecimal   b   =   new   BigDecimal(f);
        return b.setScale(2,   BigDecimal.ROUND_UP).floatValue();
    }
    private void iniView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        layoutInflater.inflate(R.layout.view_speed, this, true);
        variableSpeedBar = findViewById(R.id.variableSpeedBar);

        findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener must already be set, as it is called without a null check.
                listener.back();
            }
        });

        variableSpeedBar.setListenter(new VariableSpeedBar.OnVaribleSpeedListenter() {
            @Override
            public void onVaribleSpeed(float s) {
                Log.e("TAG"," speed="+s);
                // The part is updated before the listener is told, so the listener sees the new
                // speed already on the part.
                videoPart.setPlaySpeedMultiple(s);
                listener.adjustSpeed(s);
            }
        });
        formatter = new SimpleDateFormat("mm:ss.SS", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

    }

    /**
     * Converts a frame index to time as position / frameLength * lengthInTime; frame 150 of 300 in
     * a 10000 ms part gives 5000, shown as 00:05.00.
     */
    public String formatTime(int nowPosition2) {
        double pp = (float)nowPosition2 / (float)videoPart.getFrameLength() * videoPart.getLengthInTime();
        return formatter.format(pp);
    }

    public void setProgress(double progress) {
    }

    public void moveToStart() {
        nowMove=0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        handler.post(new Runnable() {
            public void run() {
                iniTickView();
            }
        });
    }
    private void iniTickView() {


    }

    public void release() {
    }

    /**
     * nowTimePosition is kept as the current frame number; the bar is initialised from the part's
     * existing speed so it opens at the current value.
     */
    public void setData(Project videoProject, VideoPart nowVideoPart, int nowTimePosition) {
        this.videoProject = videoProject;
        this.videoPart = nowVideoPart;


        this.nowFrameNumber = nowTimePosition;
        nowVideoPart.getVideoSource();
        int nowFrame = nowFrameNumber;
        int nowtotalframe = videoPart.getFrameLength();

        speed = videoPart .getPlaySpeedMultiple();
        variableSpeedBar.setSpeed(speed);
    }

    /**
     * DateFormat takes a Number as milliseconds via its long value, so any fractional part is
     * dropped.
     */
    public String formatTime(double nowTimeDouble) {
        return formatter.format(nowTimeDouble);
    }

    public void setListener(SpeedViewListener listener) {
        this.listener = listener;
    }

}
