/*
 * Adapts the base multi-track timeline: it places the video track below a time ruler, builds the
 * app's own part holders and add button, and draws a mute toggle beside the first track. Tapping
 * the toggle mutes or restores the project's video volume, and it keeps the last volumes so they
 * can be restored. iniView must run before iniTracks, since iniView creates the toggle and
 * iniTracks reads project volume into it. Horizontal panning is limited to the track's width, and
 * vertical scroll is held at zero.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.tracks;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.pribelio.starglitch.vlogstar.vidvlog.tracks.tracks.MyTrackTimeMeasure;
import com.pribelio.starglitch.vlogstar.vidvlog.tracks.tracks.MyVideoTrackPartHolder;

import java.util.List;

import mobi.alriro.ffplayerlib.core.Project;
import mobi.alriro.ffplayerlib.part.VideoPart;

import nobo.svideop.lib.sysutillib.DensityUtil;
import nobo.svideop.videotracks.AddVideoButton;
import nobo.svideop.videotracks.parttracks.TrackPart;
import nobo.svideop.videotracks.parttracks.VideoPartTrack;

public class MainMultipleTracksView extends StarVideoUMultipleTracksView {

    public MainMultipleTracksView(Context context) {
        super(context);
    }

    public MainMultipleTracksView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    private CloseAudioButton closeAudioButton;
    /**
     * -1 marks "nothing saved yet"; both values are set only when the toggle mutes audio.
     */
    private float lastMusicVolume = -1;
    private float lastVideoVolume = -1;

    public float getLastVideoVolume() {
        return lastVideoVolume;
    }

    public void setLastVideoVolume(float lastVideoVolume) {
        this.lastVideoVolume = lastVideoVolume;
    }

    public float getLastMusicVolume() {
        return lastMusicVolume;
    }

    public void setLastMusicVolume(float lastMusicVolume) {
        this.lastMusicVolume = lastMusicVolume;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

    }

    @Override
    public boolean isCanMave() {
        return true;
    }

    @Override
    protected float getVideoTrackTopPadding() {
        // With a ruler, the result is (view height - 45 dp + ruler height) / 2, e.g. at density 1,
        // height 200 and ruler 18 give (200 - 45 + 18) / 2 = 86.5; without a ruler it is height -
        // 45 dp, e.g. 155.
        if(trackTimeMeasure!=null){
            return (getHeight()- DensityUtil.dip2px(getContext(),45)+trackTimeMeasure.getHeight())/2.0f;
        }
        return getHeight()- DensityUtil.dip2px(getContext(),45);
    }

    @Override
    protected VideoPartTrack createVideoTrackPartHolder(VideoPart part) {
        // The project's first part gets no transition marker, since no part precedes it; a part
        // missing from the project gives indexOf -1 and keeps its transition.
        MyVideoTrackPartHolder holder = new MyVideoTrackPartHolder();
        int _i = videoProject.getVideoParts().indexOf(part);
        if(_i == 0){
            holder.setHideTrans(true);
        }
        holder.setPxTimeScale(pxTimeScale);
        holder.setVideoPart(part);
        holder.setLeftDefaultPadding(DensityUtil.dip2px(getContext(), 30));
        holder.update();
        return holder;
    }

    @Override
    protected AddVideoButton createAddPartButton() {
        // true makes the add button actually draw; with false it would take space but stay
        // invisible.
        return new MyAddPartButton(true);
    }

    @Override
    public void iniTracks(Project project) {
        super.iniTracks(project);
        // The toggle starts "open" only when the project's video volume is above zero.
        closeAudioButton.setOpenAudio(project.getVideoVolume()>0);
    }

    @Override
    public void iniView() {
        super.iniView();
        ((MyTrackTimeMeasure)trackTimeMeasure).setHeight(DensityUtil.sp2px(getContext(), 18.0f));
        ((MyTrackTimeMeasure)trackTimeMeasure).setTop(true);
        closeAudioButton = new CloseAudioButton();
    }

    @Override
    protected void onDrawWidgets(Canvas c, List<VideoPartTrack> removeTrack) {
        // The toggle's right edge is placed at x = 0, so it spans -width to 0 beside the first
        // track; its hit rectangle only moves here, so it stays empty until a draw happens with at
        // least one track.
        if(removeTrack.size()>0) {
            VideoPartTrack trackPart = removeTrack.get(0);
            closeAudioButton.update(0, trackPart.getTrackHeight(), trackPart.getTopValue());
            closeAudioButton.draw(c);
        }

    }

    @Override
    protected boolean isClickWidgets(float x, float y) {
        // Unmuting restores the saved video volume, or 1 if none was saved; muting saves both
        // music and video volume before setting video volume to 0. Returning true consumes the
        // tap.
        if(closeAudioButton.isClick(x,y)){
            closeAudioButton.setOpenAudio(!closeAudioButton.isOpenAudio());
            if(closeAudioButton.isOpenAudio()) {
                if(getLastVideoVolume() == -1) {
                    videoProject.setVideoVolume(1);
                }else{
                    videoProject.setVideoVolume(getLastVideoVolume());
                }
            }else {
                setLastMusicVolume(videoProject.getMusicVolume());
                setLastVideoVolume(videoProject.getVideoVolume());
                videoProject.setVideoVolume(0);
            }
            invalidate();
            return true;
        }
        return false;
    }

    @Override
    protected void onAlphaWidgets(int alpha) {
        closeAudioButton.setAlpha(alpha);
    }

    @Override
    protected void drawCentreLine(Canvas canvas) {
        // The vertical centre line runs at half the canvas width, from 9 dp below the ruler to 9
        // dp above the view's bottom.
        canvas.drawLine(canvas.getWidth()/2.0f, trackTimeMeasure.getHeight()+ DensityUtil.dip2px(getContext(),9), canvas.getWidth()/2.0f, getHeight()- DensityUtil.dip2px(getContext(),9), centreLinePaint);
    }

    @Override
    public void setProgress(long progress) {
        // Progress updates are ignored while the view is not visible.
        if(getVisibility() == View.VISIBLE) {
            super.setProgress(progress);
        }
    }

    @Override
    public void updateAllTrackCoords() {
        super.updateAllTrackCoords();
    }

    @Override
    protected synchronized boolean panBy(double distanceX, double distanceY) {
        boolean isMove;
        boolean dir = (xScroll + distanceX > xScroll);//true表示右移
        // A move is allowed when the new scroll stays within 0..trackWidth, or when it lies
        // outside but heads back toward that range, e.g. xScroll -10 with distanceX 5 gives -5
        // moving right, which is allowed.
        if (((0 <= xScroll + distanceX) && (xScroll + distanceX <= trackWidth))
                || ((0 > xScroll + distanceX) && dir)
                || ((trackWidth < xScroll + distanceX) && !dir)) {
            isMove = true;
            xScroll += distanceX;
            testCutEnable();
            updateTracksVisible(true);
        } else {
            isMove = false;
        }
        // Vertical scrolling is always cancelled.
        yScroll = 0;

        return isMove;

    }

    /**
     * Inserts the new part's track at index, starting it at the previous track's right edge (or at
     * 0 for the first). It then adds the part's width to trackWidth and refreshes the ruler from
     * the new total width and project duration.
     */
    public void addVideoPartTrack(int index, VideoPart videoPart) {
        VideoPartTrack videoPartTrackPartHolder = createVideoTrackPartHolder(videoPart);
        if(videoPartTrackPartHolder == null){
            return;
        }
        float w = (float) videoPartTrackPartHolder.getTrackWidth();

        if(index == 0) {
            videoPartTrackPartHolder.postLocationData(0, getVideoTrackTopPadding(), 0, getVideoTrackTopPadding());
        }else {
            TrackPart trackNext = videoTracks.get(index -1);
            videoPartTrackPartHolder.postLocationData(trackNext.getRightValue(), getVideoTrackTopPadding(), trackNext.getRightValue(), getVideoTrackTopPadding());
        }
        videoTracks.add(index, videoPartTrackPartHolder);
        // A transition track is inserted only when the holder has one.
        if(videoPartTrackPartHolder.getTransTrack()!=null){
            transTracks.add(index, videoPartTrackPartHolder.getTransTrack());
        }
        trackWidth+=w;
        trackTimeMeasure.update(pxTimeScale, trackWidth, videoProject.getDuration());
        updateTracksVisible(true);
    }

    @Override
    public void unSelectPart() {
        super.unSelectPart();
    }

    @Override
    public void updateTracksVisible(boolean visible) {
        super.updateTracksVisible(visible);
    }

    @Override
    public void shotAllTrackPart() {
        super.shotAllTrackPart();
    }
}
