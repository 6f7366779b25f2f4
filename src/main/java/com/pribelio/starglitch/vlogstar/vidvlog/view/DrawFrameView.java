/*
 * Draws a project's timed frame overlays for the current playback time. setVideoProject takes the
 * project's frame-part list as the list this view draws. playTime stores the time and requests a
 * redraw. onDraw then draws each FramePart whose range contains that time. createFramePart builds
 * a FramePart subtype chosen by text in the resource path. Each part is sized from the phone width
 * and this view's current size, which is zero before layout.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.pribelio.starglitch.vlogstar.vidvlog.application.VideoApplication;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.Project;
import mobi.alriro.ffplayerlib.core.TimeRange;
import mobi.alriro.ffplayerlib.frame.AntMoveHWMaskFramePart;
import mobi.alriro.ffplayerlib.frame.BatHWMaskFramePart;
import mobi.alriro.ffplayerlib.frame.BoneHWMaskFramePart;
import mobi.alriro.ffplayerlib.frame.Close2ScreenFramePart;
import mobi.alriro.ffplayerlib.frame.CloseScreenFramePart;
import mobi.alriro.ffplayerlib.frame.FilmScreenFramePart;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.frame.GhostHWMaskFramePart;
import mobi.alriro.ffplayerlib.frame.HWMaskFramePart;
import mobi.alriro.ffplayerlib.frame.Open2ScreenFramePart;
import mobi.alriro.ffplayerlib.frame.OpenScreenFramePart;
import mobi.alriro.ffplayerlib.frame.PumpkinHWMaskFramePart;
import mobi.alriro.ffplayerlib.frame.SkullHWMaskFramePart;
import mobi.alriro.ffplayerlib.frame.SpiderHWMaskFramePart;
import mobi.alriro.ffplayerlib.frame.SpiderMoveHWMaskFramePart;
import mobi.alriro.ffplayerlib.frame.WitchHWMaskFramePart;
import mobi.alriro.ffplayerlib.resource.FrameRes;

public class DrawFrameView extends View {
    /**
     * Holds TimeRange entries. Only those that are FramePart instances are drawn.
     */
    private List<TimeRange> framePartList;
    /**
     * Last time passed to playTime. It is tested against each range with contains.
     */
    private long nowTime;
    private Project videoProject;


    public DrawFrameView(Context context) {
        super(context);
        iniView();
    }

    public DrawFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        framePartList = new ArrayList<>();
    }

    public void release() {

    }

    /**
     * The checks run in order and the first key found in the path wins. For example, a path
     * containing "hw_03" yields a SkullHWMaskFramePart. The path must contain one of these keys.
     * Otherwise framePart stays null and the setPath call throws NullPointerException.
     */
    public FramePart createFramePart(FrameRes frameRes, long st, long et) {
        String framePath = frameRes.getFramePath();
        FramePart framePart = null;
        if (framePath.contains("close_screen")) {
            // getWidth and getHeight give this view's laid-out size at the moment of the call, so
            // a part built before layout gets 0 × 0.
            framePart = new CloseScreenFramePart(VideoApplication.PhoneWidth(), st, et, this.getWidth(), this.getHeight());
        } else if (framePath.contains("film_screen")) {
            framePart = new FilmScreenFramePart(VideoApplication.PhoneWidth(), st, et, this.getWidth(), this.getHeight());
        } else if (framePath.contains("close2_screen")) {
            framePart = new Close2ScreenFramePart(VideoApplication.PhoneWidth(), st, et, this.getWidth(), this.getHeight());
        } else if (framePath.contains("open_screen")) {
            framePart = new OpenScreenFramePart(VideoApplication.PhoneWidth(), st, et, this.getWidth(), this.getHeight());
        } else if (framePath.contains("open2_screen")) {
            framePart = new Open2ScreenFramePart(VideoApplication.PhoneWidth(), st, et, this.getWidth(), this.getHeight());
        } else if (framePath.contains("hw_01")) {
            framePart = new HWMaskFramePart(VideoApplication.PhoneWidth(), st, et, this.getWidth(), this.getHeight());
        } else if (framePath.contains("hw_02")) {
            framePart = new BatHWMaskFramePart(VideoApplication.PhoneWidth(), st, et, this.getWidth(), this.getHeight());
        } else if (framePath.contains("hw_03")) {
            framePart = new SkullHWMaskFramePart(VideoApplication.PhoneWidth(), st, et, this.getWidth(), this.getHeight());
        } else if (framePath.contains("hw_04")) {
            framePart = new SpiderHWMaskFramePart(VideoApplication.PhoneWidth(), st, et, this.getWidth(), this.getHeight());
        } else if (framePath.contains("hw_05")) {
            framePart = new PumpkinHWMaskFramePart(VideoApplication.PhoneWidth(), st, et, this.getWidth(), this.getHeight());
        } else if (framePath.contains("hw_06")) {
            framePart = new BoneHWMaskFramePart(VideoApplication.PhoneWidth(), st, et, this.getWidth(), this.getHeight());
        } else if (framePath.contains("hw_07")) {
            framePart = new SpiderMoveHWMaskFramePart(VideoApplication.PhoneWidth(), st, et, this.getWidth(), this.getHeight());
        } else if (framePath.contains("hw_08")) {
            framePart = new AntMoveHWMaskFramePart(VideoApplication.PhoneWidth(), st, et, this.getWidth(), this.getHeight());
        } else if (framePath.contains("hw_09")) {
            framePart = new WitchHWMaskFramePart(VideoApplication.PhoneWidth(), st, et, this.getWidth(), this.getHeight());
        } else if (framePath.contains("hw_10")) {
            framePart = new GhostHWMaskFramePart(VideoApplication.PhoneWidth(), st, et, this.getWidth(), this.getHeight());
        }
        // Records the source path on the part so it keeps the resource it was built from.
        framePart.setPath(framePath);
        return framePart;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Parts are drawn in list order, so a later part that is active at the same time paints
        // over an earlier one.
        for (TimeRange timeRange : framePartList) {
            if (timeRange instanceof FramePart) {
                if (timeRange.contains(nowTime)) {
                    FramePart sticker = (FramePart) timeRange;
                    sticker.draw(canvas, nowTime);
                }
            }
        }
    }

    /**
     * invalidate must run on the UI thread, so playTime must be called from it. Drawing happens on
     * the next frame, not inside this call.
     */
    public void playTime(long nowTime) {
        this.nowTime = nowTime;
        invalidate();
    }


    public void setVideoProject(Project videoProject) {
        this.videoProject = videoProject;
        // Replaces the empty list made in iniView. The view then keeps whatever list reference
        // getFrameParts returns.
        framePartList = videoProject.getFrameParts();

    }


}
