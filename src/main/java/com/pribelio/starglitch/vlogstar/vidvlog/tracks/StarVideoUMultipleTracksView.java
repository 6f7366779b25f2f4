/*
 * A timeline view that shows the project's video track plus at most one overlay row, chosen by
 * ViewType. Each music, sticker and text row and part factory returns null unless the view type
 * matches. Effect part holders are built only in EFFECT mode, while the effect row factory never
 * builds a row. Call setViewType before setViewHeight, because setViewHeight derives rowTopPadding
 * from the type and then builds the rows. Previous and next navigation finds the selected part by
 * identity in textTracks or stickerTracks, selects its neighbour and asks tracksListener to seek
 * to that neighbour's midpoint. The zoom scale can be stored in and restored from StarVideoConfig.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.tracks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;

import com.pribelio.starglitch.vlogstar.vidvlog.tracks.rows.MyTrackPartRowHandler;
import com.pribelio.starglitch.vlogstar.vidvlog.tracks.tracks.MyMusicTrackPart;
import com.pribelio.starglitch.vlogstar.vidvlog.tracks.tracks.MyStickerTrackPart;
import com.pribelio.starglitch.vlogstar.vidvlog.tracks.tracks.MyTextTrackPart;
import com.pribelio.starglitch.vlogstar.vidvlog.tracks.tracks.MyTrackTimeMeasure;
import com.pribelio.starglitch.vlogstar.vidvlog.tracks.tracks.MyVideoTrackPartHolder;
import com.pribelio.starglitch.vlogstar.vidvlog.utils.StarVideoConfig;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.MusicPart;
import mobi.alriro.ffplayerlib.core.Project;
import mobi.alriro.ffplayerlib.core.TimeRange;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.resource.VideoSticker;

import nobo.svideop.animtext.AnimTextSticker;
import nobo.svideop.lib.sysutillib.DensityUtil;
import nobo.svideop.videotracks.AddVideoButton;
import nobo.svideop.videotracks.MultipleTracksView;
import nobo.svideop.videotracks.TimelineRuler;
import nobo.svideop.videotracks.VideoTracksConfig;
import nobo.svideop.videotracks.parttracks.TrackPart;
import nobo.svideop.videotracks.parttracks.TransitionTrackPart;
import nobo.svideop.videotracks.parttracks.VideoPartTrack;
import nobo.svideop.videotracks.trackrows.SingleRowLayout;
import nobo.svideop.videotracks.trackrows.TrackRowLayout;

public class StarVideoUMultipleTracksView extends MultipleTracksView {

    /**
     * Only release uses it, clearing its callbacks and then dropping the reference.
     */
    private Handler handler = new Handler();
    /**
     * NO_PART is the default, so until setViewType is called every overlay row and part factory
     * returns null.
     */
    private ViewType viewType = ViewType.NO_PART;

    /**
     * Starts as a dp count and iniView converts it to pixels; drawCentreLine uses it to extend the
     * centre line past the video track on both sides.
     */
    private float dip4 = 4;

    /**
     * Zero until setViewHeight runs, so getVideoTrackTopPadding and the scroll limits depend on
     * that call having happened.
     */
    private int viewHeight;

    private int rowHeight;

    /**
     * Computed in setViewHeight and passed to each row handler as its top margin when the row is
     * created.
     */
    private int rowTopPadding;

    /**
     * Scans from the end for the entry that is the same object as selectTrackPart. If that entry
     * has a predecessor, this selects the predecessor, seeks to its midpoint and returns it. It
     * returns null when the selection is first or absent.
     */
    private TimeRange selectBeforeTracks(List<TrackPart> tracks) {

        for (int i = tracks.size(); i > 0; i--) {
            if (selectTrackPart == tracks.get(i - 1)) {
                if (i > 1) {
                    TimeRange timeRange = tracks.get(i - 2).getPart();
                    selectVideoSticker(timeRange);

                    // Integer midpoint; for a range of 2000 to 6001 this gives 2000 + 4001/2 =
                    // 4000.
                    long t = timeRange.getStartTime() + (timeRange.getEndTime() - timeRange.getStartTime()) / 2;

                    tracksListener.moveToTime(t);

                    return timeRange;
                } else {
                    return null;
                }
            }
        }

        return null;
    }


    /**
     * Mirrors selectBeforeTracks in the forward direction and returns null when the selection is
     * last or not in the list.
     */
    private TimeRange selectNextTracks(List<TrackPart> tracks) {

        for (int i = 0; i < tracks.size(); i++) {
            if (selectTrackPart == tracks.get(i)) {
                if (i < tracks.size() - 1) {
                    TimeRange timeRange = tracks.get(i + 1).getPart();
                    selectVideoSticker(timeRange);

                    long t = timeRange.getStartTime() + (timeRange.getEndTime() - timeRange.getStartTime()) / 2;

                    tracksListener.moveToTime(t);

                    return timeRange;
                } else {
                    return null;
                }
            }
        }

        return null;
    }


    @Override
    public void addVideoSticker(VideoSticker sticker) {

        // The end time is set before super adds the sticker, so a new sticker is stored with its
        // default length.
        long endTime = calculationEndTim(sticker);

        sticker.setEndTime(endTime);
        super.addVideoSticker(sticker);
    }

    /**
     * trackW is the whole timeline in pixels: pxTimeScale times the duration in seconds. When the
     * timeline is wider than the screen, the sticker covers a quarter screen width of time.
     * Otherwise the covered share shrinks as the track fills the screen. With w=1000 and
     * trackW=600, rate 0.6 becomes 0.4, giving 240 px. At trackW=900 the rate is capped at 0.75,
     * giving 0.25 and 225 px. When trackW equals w it also lands on w/4. The end time is then
     * clamped to the project duration.
     */
    public long calculationEndTim(VideoSticker sticker) {
        int w = DensityUtil.getScreenWidth(getContext());
        long trackW = (long) (pxTimeScale * (videoProject.getDuration() / 1000.0F));

        long endTime = 0;

        if (trackW > w) {
            endTime = sticker.getStartTime() +
                    pix2time(w / 4);
        } else {
            float rate = ((float) trackW) / w;
            rate = rate > 0.75F ? 0.75F : rate;
            rate = 1.0F - rate;
            endTime = sticker.getStartTime() +
                    pix2time(trackW * rate);
        }



        if(endTime > videoProject.getDuration()) {
            endTime = videoProject.getDuration();
        }

        return endTime;
    }

    @Override
    protected void changeBorderYScroll() {
        // Sums only the rows that exist, which in practice is at most the one matching the view
        // type.
        float allHeight = 0;
        if (musicRowHandler != null) {
            allHeight += musicRowHandler.getHeight();
        }
        if (effectRowHandler != null) {
            allHeight += effectRowHandler.getHeight();
        }
        if (stickerRowHandler != null) {
            allHeight += stickerRowHandler.getHeight();
        }
        if (textRowHandler != null) {
            allHeight += textRowHandler.getHeight();
        }

        // The visible row area is the view height minus the video mask band at the bottom.
        float viewH = viewHeight - videoBgMaskHeight;

        // When the rows are taller than the visible area, yScroll may go negative down to the
        // overflow. Otherwise scrolling is locked and yScroll is reset to 0.
        if (allHeight > viewH) {
            maxYScroll = 0;
            minYScroll = -(allHeight - viewH);
        } else {
            minYScroll = maxYScroll = 0;
            yScroll = 0.0D;
        }
    }

    @Override
    protected AddVideoButton createAddPartButton() {
        return new MyAddPartButton(false);
    }

    @Override
    protected TrackPart createEffectTrackPartHolder(TimeRange partTime) {
        if (viewType == ViewType.EFFECT) {
            return super.createEffectTrackPartHolder(partTime);
        } else {
            return null;
        }
    }

    @Override
    protected TrackRowLayout createMusicRowHandler(List<TrackPart> parts) {
        if (viewType == ViewType.MUSIC) {
            TrackRowLayout musicRowHandler = new SingleRowLayout(parts);
            // 45 dp matches rowHeight from iniView, which setViewHeight uses when it places
            // non-music rows.
            musicRowHandler.setLineHeight(DensityUtil.dip2px(getContext(), 45));
            musicRowHandler.setTopMagin(rowTopPadding);
            return musicRowHandler;
        } else {
            return null;
        }
    }

    @Override
    protected TrackPart createMusicTrackPartHolder(MusicPart musicPart) {
        if (viewType == ViewType.MUSIC) {
            TrackPart tp = new MyMusicTrackPart();

            tp.setPxTimeScale(pxTimeScale);
            tp.setPart(musicPart);
            tp.update();
            tp.setSmall(false);
            return tp;
        } else {
            return null;
        }
    }

    @Override
    protected TrackRowLayout createStickerRowHandler(List<TrackPart> parts) {
        if (viewType == ViewType.STICKER) {
            TrackRowLayout musicRowHandler = new MyTrackPartRowHandler(parts);
            musicRowHandler.setLineHeight(DensityUtil.dip2px(getContext(), 45));
            musicRowHandler.setTopMagin(rowTopPadding);
            return musicRowHandler;
        } else {
            return null;
        }
    }

    @Override
    protected TrackPart createStickerTrackPartHolder(VideoSticker sticker) {
        if (viewType == ViewType.STICKER) {
            TrackPart tp = new MyStickerTrackPart();

            tp.setPxTimeScale(pxTimeScale);
            tp.setPart(sticker);
            tp.setSmall(false);
            tp.update();
            return tp;
        } else {
            return null;
        }
    }

    /**
     * Left empty so the base path builds no rows; rows are built only when setViewHeight calls
     * createTrackRowHandlers, after rowTopPadding is known.
     */
    @Override
    protected void callCreateTrackRowHandlers() {

    }


    @Override
    protected TrackRowLayout createTextRowHandler(List<TrackPart> parts) {
        if (viewType == ViewType.TEXT) {
            TrackRowLayout musicRowHandler = new MyTrackPartRowHandler(parts);
            musicRowHandler.setLineHeight(DensityUtil.dip2px(getContext(), 45));
            musicRowHandler.setTopMagin(rowTopPadding);
            return musicRowHandler;
        } else {
            return null;
        }
    }

    @Override
    protected TrackPart createTextTrackPartHolder(AnimTextSticker animTextSticker) {
        if (viewType == ViewType.TEXT) {
            TrackPart tp = new MyTextTrackPart();

            tp.setPxTimeScale(pxTimeScale);
            tp.setPart(animTextSticker);
            tp.update();
            tp.setSmall(false);
            return tp;
        } else {
            return null;
        }
    }

    @Override
    protected TrackRowLayout createEffectRowHandler(List<TrackPart> parts) {
        // No effect row is created in any mode.
        return null;
    }

    @Override
    protected VideoPartTrack createVideoTrackPartHolder(VideoPart videoPart) {

        // The anonymous subclass returns no transition track, so no transition markers are built
        // for video parts.
        MyVideoTrackPartHolder pth = new MyVideoTrackPartHolder() {
            @Override
            protected TransitionTrackPart createTransTrack() {
                return null;
            }
        };

        // indexOf relies on equals; the first part hides its transition, and a part not in the
        // list (index -1) does not.
        if (videoProject.getVideoParts().indexOf(videoPart) == 0) {
            pth.setHideTrans(true);
        }

        pth.setPxTimeScale(pxTimeScale);
        pth.setVideoPart(videoPart);
        pth.update();
        int dp4 = DensityUtil.dip2px(getContext(), 4);
        pth.setLeftDefaultPadding(dp4);
        pth.setSmallPadding(dp4);
        return pth;
    }

    @Override
    protected void drawCentreLine(Canvas canvas) {
        // The line spans the video track plus dip4 above and below it.
        canvas.drawLine(canvas.getWidth() / 2.0f, getVideoTrackTopPadding() - dip4, canvas.getWidth() / 2.0f, getVideoTrackTopPadding() + VideoTracksConfig.getTrackHeight() + dip4, centreLinePaint);
    }

    @Override
    protected void finishMoveVideoTrack(float xScroll) {
        super.finishMoveVideoTrack(xScroll);
        // After a drag ends, the view scrolls vertically back to the selected overlay part.
        moveToSelectPart();
    }

    @Override
    protected float getVideoTrackTopPadding() {
        // Places the video track at the bottom of the view, 18 sp above the bottom edge.
        return viewHeight - VideoTracksConfig.getTrackHeight() - DensityUtil.sp2px(getContext(), 18);
    }

    @Override
    protected void iniRowHandlerSequence() {

    }

    @Override
    public void iniTracks(Project videoProject) {
        // Null projects and projects without video parts never reach the base initialisation, so
        // the tracks keep their previous state.
        if(videoProject == null) {
            return;
        }

        if(videoProject.getVideoPartCount() == 0) {
            return;
        }

        super.iniTracks(videoProject);
    }

    public StarVideoUMultipleTracksView(Context context) {
        super(context, null);
        iniView();
    }

    public StarVideoUMultipleTracksView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    public void iniView() {

        dip4 = DensityUtil.dip2px(getContext(), dip4);
        // 65 dp is the bottom band reserved for the video track; changeBorderYScroll and
        // setViewHeight subtract it.
        videoBgMaskHeight = DensityUtil.dip2px(getContext(), 65);
        rowHeight = DensityUtil.dip2px(getContext(), 45);

        bgPaint.setColor(Color.parseColor("#f4f4f4"));

        trackTimeMeasure = new MyTrackTimeMeasure();
        ((MyTrackTimeMeasure) trackTimeMeasure).setTop(false);
        trackTimeMeasure.setProxy(new TimelineRuler.TimeConverter() {
            @Override
            public long pix2time(double pix) {
                return StarVideoUMultipleTracksView.this.pix2time(pix);
            }

            @Override
            public double time2pix(double time) {
                return StarVideoUMultipleTracksView.this.time2pix(time);
            }
        });


    }




    @Override
    protected void testCutEnable() {
        // Checks the video tracks in order and handles the first one hit at the centre position
        // xScroll, halfway down the track.
        for (VideoPartTrack vtk : videoTracks) {
            float height = vtk.getTopValue();
            if (vtk.selectTrackPart((float) xScroll, height + vtk.getTrackHeight() / 2.0F)) {
                // Pixels are converted to milliseconds as pixels / pxTimeScale × 1000; 300 px
                // right of the centre at 100 px per second gives 3000 ms.
                double selectDurationRight = (((double) vtk.getRightValue()) - xScroll)
                        / ((double) vtk.getPxTimeScale()) * 1000.0D;
                double selectDurationLeft = (xScroll
                        - ((double) vtk.getLeftValue()) - ((double) vtk.getLeftPadding())) / ((double) vtk.getPxTimeScale()) * 1000.0D;

                // When the centre lies left of the part's content, the loop stops without
                // notifying the listener.
                if (xScroll < (vtk.getLeftValue() + vtk.getLeftPadding())) {
                    break;
                }
                boolean can = true;
                // Cutting is allowed only if both resulting pieces are longer than the part's
                // minimum time.
                if (selectDurationLeft <= vtk.getVideoPart().getMinTime()
                        || selectDurationRight <= vtk.getVideoPart().getMinTime()) {
                    can = false;
                }
                if (tracksListener != null) {
                    tracksListener.changeCutEnable(can);
                }
                break;
            }
        }
    }

    /**
     * Whether video tracks may be dragged; always disabled in this view.
     */
    public boolean isCanMave() {
        return false;
    }

    @Override
    protected void startMoveVideoTrack(VideoPartTrack videoPart, float downX) {
        // isCanMave always returns false, so drags never start here.
        if (isCanMave()) {
            tracksListener.onCancelSelect();
            super.startMoveVideoTrack(videoPart, downX);
        }
    }

    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
        ((MyTrackTimeMeasure) trackTimeMeasure).setHeight(viewHeight * 2.0F - DensityUtil.sp2px(getContext(), 9) - DensityUtil.dip2px(getContext(), 4));

        // The background starts where the video mask band begins.
        bgTopPadding = viewHeight - videoBgMaskHeight;

        // In MUSIC mode a 48 dp band is centred in the space above the video track. In other modes
        // the row's bottom sits at the background top. For example, with bgTopPadding 405 and
        // rowHeight 135, rowTopPadding is 270.
        if (viewType == ViewType.MUSIC) {
            rowTopPadding = (int) ((getVideoTrackTopPadding()) / 2 - DensityUtil.dip2px(getContext(), 48) / 2.0F);
        } else {
            rowTopPadding = Math.round(bgTopPadding - rowHeight);
        }

        // Rows are rebuilt here with the new padding and the current view type.
        createTrackRowHandlers();
    }

    /**
     * Takes effect only on the next row creation, that is the next setViewHeight call.
     */
    public void setViewType(ViewType muteType) {
        this.viewType = muteType;
    }

    public void updateAllPart() {
        createStickerTracks();
        createMusicTracks();
        createEffectTracks();
        // Needs videoProject, so it must follow a successful iniTracks call.
        trackTimeMeasure.update(pxTimeScale, trackWidth, videoProject.getDuration());
    }


    public enum ViewType {
        MUSIC,
        TEXT,
        STICKER,
        EFFECT,
        NO_PART,
        NO_PART_USER_TRANS,
    }

    public TrackPart getSelectTrack() {
        return selectTrackPart;
    }

    /**
     * Returns the selected part's time range, or null when nothing is selected.
     */
    public TimeRange getSelectTrackPart() {
        if (selectTrackPart != null) {
            return selectTrackPart.getPart();
        }

        return null;
    }

    /**
     * Returns true only when the selection is at the boundary in the asked direction: the first
     * entry for before, the last for next. With three tracks and the third selected, next gives
     * true and before gives false. With no selection it gives false.
     */
    public boolean isShowNextAndBefore(List<TrackPart> tracks, boolean isBefore) {
        for (int i = tracks.size(); i > 0; i--) {
            if (selectTrackPart == tracks.get(i - 1)) {
                if (isBefore) {
                    if (i <= 1) {
                        return true;
                    }
                } else {
                    if (i >= tracks.size()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Only TEXT and STICKER modes have navigable lists; other modes give false.
     */
    public boolean isNextShow() {
        if (viewType == ViewType.TEXT) {
            return isShowNextAndBefore(textTracks, false);
        } else if (viewType == ViewType.STICKER) {
            return isShowNextAndBefore(stickerTracks, false);
        } else {
            return false;
        }
    }

    public boolean isBeforeShow() {
        if (viewType == ViewType.TEXT) {
            return isShowNextAndBefore(textTracks, true);
        } else if (viewType == ViewType.STICKER) {
            return isShowNextAndBefore(stickerTracks, true);
        } else {
            return false;
        }
    }

    public TimeRange selectBefore() {
        if (viewType == ViewType.TEXT) {
            return selectBeforeTracks(textTracks);
        } else if (viewType == ViewType.STICKER) {
            return selectBeforeTracks(stickerTracks);
        } else {
            return null;
        }
    }

    public TimeRange selectNext() {
        if (viewType == ViewType.TEXT) {
            return selectNextTracks(textTracks);
        } else if (viewType == ViewType.STICKER) {
            return selectNextTracks(stickerTracks);
        } else {
            return null;
        }
    }

    /**
     * Clears the current selection, then selects the music track whose part is the same object as
     * range. If none matches, nothing stays selected. The view redraws in either case.
     */
    public void selectMusic(TimeRange range) {
        unSelectPart();
        List<TrackPart> allTracks = new ArrayList<>(musicTracks);

        for (TrackPart trackPart : allTracks) {
            if (trackPart.getPart() == range) {
                selectTrackPart = trackPart;
                selectTrackPart.setSelect(true);
                break;
            }
        }
        invalidate();
    }

    @Override
    public void setProgress(long progress) {
        super.setProgress(progress);
    }

    public boolean isSelectPart(){
        return selectTrackPart != null;
    }

    @Override
    public void moveToSelectPart() {
        if(selectTrackPart != null) {
            if(selectTrackPart instanceof VideoPartTrack
                    || selectTrackPart instanceof TransitionTrackPart) {
                return;
            }

            // The offset runs from the track's on-screen top to a target of (visible height −
            // track height)/2 − track height. Video and transition selections are skipped because
            // they do not scroll vertically.
            double scrollToY = selectTrackPart.getTopValue() - yScroll;
            float trackHeight = selectTrackPart.getTrackHeight();
            scrollToY -= (viewHeight - videoBgMaskHeight - trackHeight) / 2.0f - selectTrackPart.getTrackHeight();

            // Large offsets scroll with a duration of 300; smaller ones jump and redraw at once.
            if (Math.abs(scrollToY) > scrollMoveLimit) {
                float duration = 300;
                scrollTracksBy(0, scrollToY, duration);
            } else {
                scrollTracksBy(0, scrollToY);
                invalidate();
            }
        }
    }

    @Override
    public void release() {
        super.release();
        // The null check makes a second release call harmless.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public void savePxTimeScale() {
        // Stored in a static field, so the scale outlives this view instance.
        StarVideoConfig.savePxTimeScale = pxTimeScale;
    }

    public void setPxTimeScale() {
        // 0 means nothing was saved, and then the current scale is kept.
        if (StarVideoConfig.savePxTimeScale != 0.0f) {
            pxTimeScale = StarVideoConfig.savePxTimeScale;
        }
    }
}
