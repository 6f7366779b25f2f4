/*
 * A horizontally scrolling timeline view that draws a row of video clip holders, a time ruler and
 * effect parts (filters, touch animations and frames) over them, and turns touches into scrolling,
 * pinch zoom, trimming, selection and clip reordering. Every position comes from one shared
 * pixels-per-second scale, StarVideoConfig.savePxTimeScale, through time2pix and pix2time, which
 * walk the video holders in order. Effect parts can therefore only be placed after the video
 * holders are laid out. iniTracks must run first, because it stores the project and builds both
 * track lists that most other methods read. Animations are Runnables that repost themselves
 * through runInMainAndRepaint until their time runs out, each applying the eased change since its
 * last step, and results reach the host through MultipleTracksListener.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.tracks;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.tracks.tracks.MyEffectTrackPart;
import com.pribelio.starglitch.vlogstar.vidvlog.tracks.tracks.MyTrackTimeMeasure;
import com.pribelio.starglitch.vlogstar.vidvlog.tracks.tracks.MyVideoTrackPartHolder;
import com.pribelio.starglitch.vlogstar.vidvlog.utils.StarVideoConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import mobi.alriro.ffplayerlib.core.MusicPart;
import mobi.alriro.ffplayerlib.core.Project;
import mobi.alriro.ffplayerlib.core.TimeRange;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.part.MediaPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;

import nobo.svideop.lib.sysutillib.DensityUtil;
import nobo.svideop.videotracks.BitmapLoader;
import nobo.svideop.videotracks.BitmapPool;
import nobo.svideop.videotracks.TimelineRuler;
import nobo.svideop.videotracks.TrackMoveArrows;
import nobo.svideop.videotracks.VideoTracksConfig;
import nobo.svideop.videotracks.trackrows.FilterFirstRowLayout;
import nobo.svideop.videotracks.trackrows.TrackRowLayout;
import nobo.svideop.videotracks.parttracks.TrackPart;
import nobo.svideop.videotracks.parttracks.TransitionTrackPart;
import nobo.svideop.videotracks.parttracks.VideoPartTrack;

public class EffectMultipleTracksViews extends View {
    /**
     * Horizontal scroll in canvas pixels. onDraw shifts the canvas by startLocation - xScroll, so
     * xScroll is the track x that sits under the screen's centre line and serves as the playhead
     * position.
     */
    protected double xScroll;
    protected double yScroll;
    /**
     * Sum of all video holder widths, including their paddings. It is the right limit for panBy
     * and is recomputed by updateAllTrackCoords, or adjusted directly when a clip is added or
     * deleted.
     */
    protected float trackWidth;
    protected float validTrackWidth;
    /**
     * Last touch position in screen coordinates. moveSwapTrack reads it as the previous position
     * before onTouchEvent overwrites it, and the auto-scroll thread uses it to recompute the
     * insert position.
     */
    protected PointF touchPoint;
    /**
     * Effect track parts, drawn and hit-tested in list order. The selected part is drawn last so
     * that it stays on top.
     */
    protected List<MyEffectTrackPart> effectTracks;
    //进行滑动的主线
    protected float startLocation;
    protected TrackMoveArrows partSwapCursor;
    protected MyTrackTimeMeasure trackTimeMeasure;
    /**
     * Upper bound for the pixels-per-second scale, 35dp per second. iniTracks and postTrackScale
     * never raise savePxTimeScale above it.
     */
    protected float maxPxTimeScale;
    /**
     * Vertical scroll is applied in panBy only while this is nonzero, and yScroll is clamped to
     * the range from 0 to this value.
     */
    protected float maxYScroll;
    protected Handler handler = new Handler();
    protected Project videoProject;
    protected Paint centreLinePaint;
    /**
     * Current playback time in ms, drawn by trackTimeMeasure.drawPlayTime and updated by
     * setProgress or by scrolling.
     */
    protected long nowTime;
    /**
     * Reused list of holders to draw, refilled from a snapshot of videoTracks on every onDraw so
     * that no new list is allocated per frame.
     */
    List<MyVideoTrackPartHolder> drawVideoPartHolders = new ArrayList<>();
    protected List<MyVideoTrackPartHolder> videoTracks;
    /**
     * Currently selected track, which may be an effect part or a video holder. It gets thumb
     * handling in onDown and onScroll, is committed to times on touch up, and is drawn last.
     */
    protected TrackPart selectTrackPart;
    protected MultipleTracksListener tracksListener;
    private static final String TOUCH_EDIT_PART_KEY = "long_touch_sticker_key";
    private Paint paint;
    private Rect bgRect;
    /**
     * Placeholder in dp; iniView replaces it with the pixel value from getVideoBgMaskHeight.
     */
    private float videoBgMaskHeight = 86;
    /**
     * Pixel distance above which scrolls are animated rather than applied at once. iniView turns
     * the 5dp value into pixels, or into Float.MAX_VALUE when smooth scrolling is off, so every
     * scroll then jumps.
     */
    private float scrollMoveLimit = 5;
    /**
     * Set in onDown when the touch lands on the selected part's right or left thumb. They are
     * exclusive, and they route horizontal scrolls into trimming.
     */
    private boolean selectLeftThumbFlag = false;
    private boolean selectRightThumbFlag = false;
    /**
     * Whether cutting at the playhead is allowed, as last computed by testCutEnable.
     */
    private boolean isCutEnable = true;
    /**
     * Set when a pinch ends and handled on the following ACTION_UP, which re-enables small
     * transitions and relays out the tracks.
     */
    private boolean isChangeScale = false;
    /**
     * Guards animated scrolling: while one scroll animation runs, further animated scroll requests
     * are dropped.
     */
    private boolean xScrolling = false;
    /**
     * Converted to pixels in iniView; it is the extra length the centre line extends above and
     * below the video track.
     */
    private float dip4 = 4;
    private float touchX;
    private float touchY;
    private PaintFlagsDrawFilter drawFilter;
    /**
     * Index at which a dragged video holder would be inserted, computed by testInsertPos from the
     * cursor position.
     */
    private int insertPos;
    /**
     * Video holder being dragged for reordering. While it is non-null, horizontal scroll gestures
     * do not pan, and the holder is drawn above the others with the swap cursor.
     */
    private MyVideoTrackPartHolder moveVideoTrackPart;
    private GestureDetector mGesture;
    private ScaleGestureDetector mScaleDetector;
    /**
     * Edge auto-scroll worker. It is non-null only while the finger stays in an edge zone during a
     * drag.
     */
    private AutoMoveThread autoMoveThread;

    /**
     * Converts dp to pixels using the display density; for example, 50dp at density 3 gives 150px.
     */
    public static float dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return dpValue * scale;
    }

    public int getEffectTracksSize() {
        if (effectTracks != null) {
            return effectTracks.size();
        } else {
            return 0;
        }
    }

    /**
     * Callbacks to the host screen. They cover pausing playback when a touch starts, reporting the
     * frame or time under the playhead, selection changes, new part times after a trim, and
     * whether cutting is currently allowed.
     */
    public interface MultipleTracksListener {
        void onPausePlay();

        void changeCutEnable(boolean isCutEnable);

        void moveFrameNumber(int frameNumber);

        void moveToTime(long timeInMS);

        void onAddVideoClick();

        void onClickVideoPart(VideoPart videoPart);

        void onClickTransition(VideoPart videoPart);

        void onClickPart(TimeRange part);

        void onCancelSelect();

        void changePartTime(long timeInMs);

        void showZoomPrompt();

        void showEditPartPrompt(int count);
    }

    public EffectMultipleTracksViews(Context context) {
        super(context);
        iniView();
    }

    public EffectMultipleTracksViews(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    /**
     * Builds the lists, detectors, paints and time ruler. It must finish before any layout call,
     * since time2pix and pix2time read videoTracks and the ruler delegates to them.
     */
    private void iniView() {
        videoTracks = new ArrayList<>();
        effectTracks = new ArrayList<>();
        mGesture = new GestureDetector(getContext(), new MyGestureListener());
        mScaleDetector = new ScaleGestureDetector(getContext(), new MyScaleListener());
        paint = new Paint();
        paint.setColor(Color.parseColor("#C981DF"));
        paint.setStyle(Paint.Style.FILL);
        touchPoint = new PointF();
        centreLinePaint = new Paint();
        centreLinePaint.setStyle(Paint.Style.FILL);
        centreLinePaint.setStrokeWidth(DensityUtil.dp2px(getContext(), 2));
        centreLinePaint.setColor(Color.parseColor("#ffdb75"));
        // The playhead sits at half the screen width, so track x = 0 lines up with the screen
        // centre when xScroll is 0.
        startLocation = DensityUtil.getScreenWidth(getContext()) / 2f;
        dip4 = DensityUtil.dp2px(getContext(), dip4);
        bgRect = new Rect();
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        videoBgMaskHeight = getVideoBgMaskHeight();
        // With smooth scrolling disabled the limit becomes Float.MAX_VALUE, so the "offset >
        // limit" checks never pass and every scroll is applied in one step.
        scrollMoveLimit = DensityUtil.dp2px(getContext(), scrollMoveLimit);
        if (!VideoTracksConfig.smoothScrollEnabled) {
            scrollMoveLimit = Float.MAX_VALUE;
        }
        // Caps zoom at 35dp per second of video.
        maxPxTimeScale = DensityUtil.dp2px(getContext(), 35);
        partSwapCursor = createPartSwapCursor();
        trackTimeMeasure = new MyTrackTimeMeasure();
        // The ruler converts between time and pixels through this view, so its ticks follow the
        // clip layout, including paddings.
        trackTimeMeasure.setProxy(new TimelineRuler.TimeConverter() {
            @Override
            public long pix2time(double x1) {
                return EffectMultipleTracksViews.this.pix2time(x1);
            }

            @Override
            public double time2pix(double ms) {
                return EffectMultipleTracksViews.this.time2pix(ms);
            }
        });
        trackTimeMeasure.setHeight(DensityUtil.sp2px(getContext(), 18));
        trackTimeMeasure.setTop(true);
        // Bitmap loads trigger a repaint through the view's handler, so invalidate runs on the
        // thread that created the view.
        BitmapLoader.getInstance().setListener(() -> handler.post(() -> invalidate()));
    }

    protected TrackMoveArrows createPartSwapCursor() {
        return new TrackMoveArrows();
    }

    /**
     * Overridable hook for the mask height used by moveToSelectPart, 86dp by default.
     */
    protected float getVideoBgMaskHeight() {
        return DensityUtil.dp2px(getContext(), 86);
    }

    /**
     * Centres the video track vertically and then pushes it down by 9sp. For example, with a view
     * height of 600px and a track height of 120px, the result is 240px plus 9sp.
     */
    protected float getVideoTrackTopPadding() {
        return ((getHeight() - VideoTracksConfig.getTrackHeight())) / 2 + DensityUtil.sp2px(getContext(), 9);
    }

    /**
     * Maps a time in ms to a canvas x by walking the holders in order. For each clip before the
     * one holding the time it adds the full track width; inside that clip it adds the left padding
     * plus the valid width scaled by the fraction of the clip elapsed. With clips of 2000 ms and
     * 3000 ms and a time of 2500 ms, the result is the first track width plus the second clip's
     * left padding plus 1/6 of its valid width. Times at or past the total length return the sum
     * of all widths; no clips gives 0.
     */
    protected double time2pix(double timeInMS) {
        double retX = 0;
        double timeTotal = 0;
        // Iterates over a copy so that a concurrent change to videoTracks cannot break the loop.
        List<MyVideoTrackPartHolder> parts = new ArrayList<>(videoTracks);
        for (MyVideoTrackPartHolder part : parts) {
            MediaPart videoPart = part.getVideoPart();
            timeTotal += videoPart.getLengthInTime();
            if (timeInMS < timeTotal) {
                double timeStart = timeTotal - videoPart.getLengthInTime();
                double t = timeInMS - timeStart;
                double partPercent = (t / videoPart.getLengthInTime());
                retX += part.getValidTrackWidth() * partPercent;
                retX += part.getLeftPadding();
                break;
            } else {
                retX += part.getTrackWidth();
            }
        }
        return retX;
    }

    /**
     * Inverse of time2pix. It adds each full clip's length until x falls inside a clip's track
     * width. Inside the clip, x in the left padding adds nothing (and subtracts 100 when the clip
     * has a head transition), x in the valid area adds the proportional time, and x in the right
     * padding adds the whole length. An x past every clip returns the total length.
     */
    protected long pix2time(double x1) {
        long retTime = 0;
        double xMount = 0;
        List<MyVideoTrackPartHolder> parts = new ArrayList<>(videoTracks);
        for (MyVideoTrackPartHolder part : parts) {
            xMount += part.getTrackWidth();
            MediaPart videoPart = part.getVideoPart();
            if (x1 < xMount) {
                double xForPart = xMount - part.getTrackWidth();
                double xInPart = x1 - xForPart;
                if (xInPart < part.getLeftPadding()) {
                    if (part.getVideoPart().getHeadTransition() != null) {
                        retTime -= 100;
                    }
                } else if (xInPart < part.getTrackWidth() - part.getRightPadding()) {
                    double v = xInPart - part.getLeftPadding();
                    double percent = v / part.getValidTrackWidth();
                    retTime += videoPart.getLengthInTime() * percent;
                } else {
                    retTime += videoPart.getLengthInTime();
                }
                break;
            } else {
                retTime += videoPart.getLengthInTime();
            }
        }
        return retTime;
    }

    /**
     * Binds the project and builds everything from it: it resets both scrolls, settles the scale,
     * lays the holders end to end from x = 0, and then places effect parts and updates the ruler.
     * The project must have at least one video part, because getVideoPart(0) sets the initial
     * scale.
     */
    public void iniTracks(Project editorProject) {
        this.videoProject = editorProject;
        double rightSpacing;
        // A single clip may fill the full screen width when it first appears; with several clips
        // the first one gets half the screen minus 50dp.
        if (editorProject.getVideoPartCount() == 1) {
            rightSpacing = DensityUtil.getScreenWidth(getContext());
        } else {
            rightSpacing = (double) DensityUtil.getScreenWidth(getContext()) / 2 - (double) DensityUtil.dp2px(getContext(), 50);
        }
        yScroll = 0;
        xScroll = 0;

        // Pixels per second that make the first clip span rightSpacing. For example, a 1080px
        // screen and one 10 s clip give 108 px/s, which is then capped at maxPxTimeScale.
        float maxPxTimeScale = (float) (rightSpacing / (editorProject.getVideoPart(0).getLengthInTime() / 1000D));
        if (maxPxTimeScale > this.maxPxTimeScale) {
            maxPxTimeScale = this.maxPxTimeScale;
        }
        // The shared static scale is set only when it is still 0, so a zoom level from earlier use
        // is kept.
        if (StarVideoConfig.savePxTimeScale == 0) {
            StarVideoConfig.savePxTimeScale = maxPxTimeScale;
        }
        validTrackWidth = editorProject.getDuration() / 1000f * StarVideoConfig.savePxTimeScale;
        videoTracks.clear();
        float trackPartYPadding = getVideoTrackTopPadding();
        float currentX = 0;
        // Holders are laid out left to right with no gaps; each one starts where the previous
        // one's track width ends.
        for (int i = 0; i < editorProject.getVideoPartCount(); i++) {
            MyVideoTrackPartHolder part = createVideoTrackPartHolder(editorProject.getVideoPart(i));
            part.postLocationData(currentX, trackPartYPadding, currentX, trackPartYPadding);
            currentX += part.getTrackWidth();
            videoTracks.add(part);
        }
        partSwapCursor.setTopY(trackPartYPadding);
        trackWidth = currentX;
        // Effect parts are created after the video layout because their positions come from
        // time2pix over videoTracks.
        createEffectTracks();
        trackTimeMeasure.update(StarVideoConfig.savePxTimeScale, trackWidth, editorProject.getDuration());
        updateTracksVisible(true);
    }

    /**
     * Builds a holder with its scale and clip set. Returning null from createTransTrack gives the
     * holder no transition track. The project's first clip hides its transition slot, and every
     * holder gets a 4dp default left padding.
     */
    protected MyVideoTrackPartHolder createVideoTrackPartHolder(VideoPart videoPart) {
        MyVideoTrackPartHolder holder = new MyVideoTrackPartHolder() {
            @Override
            protected TransitionTrackPart createTransTrack() {

                return null;
            }
        };
        if (videoProject.getVideoParts().indexOf(videoPart) == 0) {
            holder.setHideTrans(true);
        }
        holder.setLeftDefaultPadding(DensityUtil.dp2px(getContext(), 4));
        holder.setPxTimeScale(StarVideoConfig.savePxTimeScale);
        holder.setVideoPart(videoPart);
        holder.update();
        return holder;
    }

    /**
     * Scrolls vertically so that a selected effect part moves into the band below the video
     * background mask. The offset is measured from the part's on-screen top, getTopValue minus
     * yScroll. Video holders and transitions are not moved.
     */
    protected void moveToSelectPart() {
        if (selectTrackPart != null) {
            if (!(selectTrackPart instanceof MyVideoTrackPartHolder || selectTrackPart instanceof TransitionTrackPart)) {
                double offset = -((getHeight() - videoBgMaskHeight - selectTrackPart.getTrackHeight()) / 2f + videoBgMaskHeight
                        - selectTrackPart.getTrackHeight() - (float) (selectTrackPart.getTopValue() - yScroll));
                // Large offsets animate over 300 ms; small ones apply at once and repaint.
                if (Math.abs(offset) > scrollMoveLimit) {
                    scrollTracksBy(0, offset, 300);
                } else {
                    scrollTracksBy(0, offset);
                    invalidate();
                }
            }
        }
    }

    /**
     * Draws in three coordinate setups. First, video holders and the ruler are drawn with only the
     * horizontal shift. Next, the play time is drawn in screen x. Last, effect parts are drawn
     * with both the horizontal shift and the vertical scroll. The centre line is drawn after the
     * canvas is back at the origin.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        double ty1 = xScroll;
        float offset = startLocation;
        float v1 = -(float) ty1 + offset;
        float v = -(float) yScroll;
        // The second translate cancels the vertical part of the first, so video holders and the
        // ruler ignore yScroll and only the effect rows scroll vertically.
        canvas.translate(Math.round(v1), v);
        canvas.translate(0, -v);
        drawVideoPartHolders.clear();

        drawVideoPartHolders.addAll(videoTracks);
        for (TrackPart videoPartHolder : drawVideoPartHolders) {
            // The dragged holder is skipped here and drawn after the ruler and swap cursor, so
            // that it appears on top.
            if (videoPartHolder != moveVideoTrackPart) {
                videoPartHolder.draw(canvas);
            }
        }
        trackTimeMeasure.draw(canvas);
        if (moveVideoTrackPart != null) {
            partSwapCursor.draw(canvas);
            moveVideoTrackPart.draw(canvas);
        }
        // Removes the horizontal shift so that the play time label stays fixed in screen x.
        canvas.translate(-Math.round(v1), 0);
        trackTimeMeasure.drawPlayTime(canvas, nowTime);
        // Applies the horizontal shift again, now together with the vertical scroll, for the
        // effect rows.
        canvas.translate(Math.round(v1), v);

        // The selected part is skipped here and drawn last, so that its thumbs sit above
        // overlapping parts.
        for (TrackPart effectTrack : effectTracks) {
            if (selectTrackPart != effectTrack) {
                effectTrack.draw(canvas);
            }
        }
        if (selectTrackPart != null) {
            selectTrackPart.draw(canvas);
        }

        canvas.translate(-Math.round(v1), -v);
        drawCentreLine(canvas);
    }

    /**
     * Draws the playhead as a vertical line at the canvas centre, reaching dip4 above and below
     * the video track.
     */
    protected void drawCentreLine(Canvas canvas) {
        canvas.drawLine(canvas.getWidth() / 2f, getVideoTrackTopPadding() - dip4,
                canvas.getWidth() / 2f, getVideoTrackTopPadding() + VideoTracksConfig.getTrackHeight() + dip4,
                centreLinePaint);
    }

    /**
     * The video track's top depends on the view height, so a size change relays out all tracks and
     * reloads the holders' frame icons.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateAllTrackCoords();
        List<TrackPart> allVideoList = new ArrayList<>(videoTracks);
        for (TrackPart trackPart : allVideoList) {
            if (trackPart instanceof MyVideoTrackPartHolder) {
                ((MyVideoTrackPartHolder) trackPart).updateVideoIcons();
            }
        }
        trackTimeMeasure.setHeight(DensityUtil.sp2px(getContext(), 9) + DensityUtil.dp2px(getContext(), 4));
        trackTimeMeasure.setTop(true);
    }

    private boolean isDoesTimeCoincide(MyEffectTrackPart part) {
        for (int i = 0; i < effectTracks.size(); i++) {
            if (part.getPart().getStartTime() >= effectTracks.get(i).getPart().getStartTime()
                    || part.getPart().getEndTime() <= effectTracks.get(i).getPart().getEndTime()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Feeds the scale detector first; the gesture detector only sees events while no pinch is in
     * progress, so a pinch does not also scroll. The action checks below then handle dragging,
     * auto-scroll shutdown and committing trims.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        if (!mScaleDetector.isInProgress()) {
            mGesture.onTouchEvent(event);
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchPoint.set(event.getX(), event.getY());
            // At the start of a drag, shifts the dragged holder so that its centre lies under the
            // finger.
            if (moveVideoTrackPart != null && moveVideoTrackPart.isMove()) {
                double offsetX = touchX2canvasX(touchPoint.x) - moveVideoTrackPart.getLeftValue()
                        - moveVideoTrackPart.getTrackWidth() / 2;
                double offsetY = touchPoint.y - moveVideoTrackPart.getTopValue()
                        - moveVideoTrackPart.getTrackHeight() / 2f;
                moveVideoTrackPart.postLeftMobile(-(float) offsetX);
                moveVideoTrackPart.postTopMobile(-(float) offsetY);
            }
            if (tracksListener != null) {
                tracksListener.onPausePlay();
            }
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (moveVideoTrackPart != null) {
                moveSwapTrack(event.getX(), event.getY());
            }
            // Updated after moveSwapTrack so that the next move event measures its delta from this
            // one.
            touchPoint.set(event.getX(), event.getY());
        }
        // End of gesture: stops edge auto-scroll, commits any trim, finishes a pinch, and
        // refreshes visibility and frame icons.
        if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (autoMoveThread != null) {
                autoMoveThread.runFlag = false;
                autoMoveThread = null;
            }
            // Turns the selected part's current pixel edges into times with pix2time, so a thumb
            // drag or move becomes a new start and end. Effect parts then have overlaps with
            // same-kind parts resolved. The host gets the end time after a right-thumb drag and
            // the start time after a left-thumb drag.
            if (selectTrackPart != null) {
                float leftValue;
                float rightValue;
                leftValue = selectTrackPart.getLeftValue();
                rightValue = selectTrackPart.getRightValue();
                long startTime = pix2time(leftValue);
                long endTime = pix2time(rightValue);
                selectTrackPart.changeStartTime(startTime);
                selectTrackPart.changeEndTime(endTime);
                if (selectTrackPart instanceof MyEffectTrackPart) {
                    moveSingleLineTrack(selectTrackPart);
                }
                updateAllTrackCoords();
                if (tracksListener != null) {
                    if (selectRightThumbFlag) {
                        tracksListener.changePartTime(endTime);
                    }
                    if (selectLeftThumbFlag) {
                        tracksListener.changePartTime(startTime);
                    }
                }
            }
            // After a pinch, small transitions are re-enabled (postTrackScale turned them off) and
            // the layout is rebuilt.
            if (isChangeScale) {
                isChangeScale = false;
                for (VideoPartTrack videoPart : videoTracks) {
                    videoPart.setEnableChangeSmallTrans(true);
                }
                updateAllTrackCoords();
            }
            updateTracksVisible(true);
            invalidate();
            selectLeftThumbFlag = false;
            selectRightThumbFlag = false;
        }
        // Always consumes the event so that the view keeps receiving the rest of the gesture, even
        // though onDown returns false.
        return true;
    }

    /**
     * Scrolls the timeline by a fixed step every 15 ms while a dragged holder is held at a screen
     * edge. Each step is posted to the view's handler, so scrolling and repainting happen on that
     * thread rather than on this one.
     */
    private class AutoMoveThread extends Thread {
        boolean runFlag = true;
        float panX;

        /**
         * Same clamping as the outer panBy, but horizontal only and without testCutEnable. A move
         * is accepted when the result stays within 0 to trackWidth, or when an out-of-range
         * position moves back toward that range. A step that would overshoot is dropped whole, not
         * clamped.
         */
        private boolean panBy(double dx) {
            double old_x = xScroll;
            double new_x = xScroll + dx;
            boolean direction = (new_x > old_x); //向右
            boolean change;
            if ((0 <= xScroll + dx && xScroll + dx <= trackWidth)) {
                change = true;
            } else if (0 > xScroll + dx && direction) {
                change = true;
            } else change = xScroll + dx > trackWidth && !direction;
            if (change) {
                xScroll += dx;
                updateTracksVisible(true);
            }
            return change;
        }

        @Override
        public void run() {
            // Runs until onTouchEvent or moveSwapTrack clears runFlag. A post is queued every 15
            // ms whether or not the previous one has run.
            while (runFlag) {
                handler.post(() -> {
                    if (panBy(panX)) {
                        if (moveVideoTrackPart != null) {
                            // The canvas moved by panX, so the dragged holder is shifted by the
                            // same amount to stay under the finger, and the insert position is
                            // retested at the finger's new canvas x.
                            moveVideoTrackPart.postLeftMobile(-panX);
                        }
                        testInsertPos((float) touchX2canvasX(touchPoint.x));
                        invalidate();
                    }
                });
                try {
                    Thread.sleep(15);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void setClickItem(boolean clickItem) {
    }

    /**
     * Video holders followed by effect parts, in draw order.
     */
    private List<TrackPart> getAllTrackList() {
        List<TrackPart> allList = new ArrayList<>();
        allList.addAll(videoTracks);
        allList.addAll(effectTracks);
        return allList;
    }

    /**
     * Video holders first, then effect parts in reverse, so the topmost drawn effect comes first.
     */
    private List<TrackPart> getTouchAllTrackList() {
        List<TrackPart> allList = new ArrayList<>();
        allList.addAll(videoTracks);
        List<MyEffectTrackPart> reverseList = new ArrayList<>(effectTracks);
        Collections.reverse(reverseList);
        allList.addAll(reverseList);
        return allList;
    }

    /**
     * Moves the dragged holder by the finger delta. Both old and new x go through touchX2canvasX
     * so the delta is in canvas pixels. Within 40dp of either screen edge it starts auto-scroll
     * toward that edge; elsewhere it stops auto-scroll and updates the insert cursor.
     */
    private void moveSwapTrack(float touchX, float touchY) {
        float oldCanvasX = (float) touchX2canvasX(touchPoint.x);
        float newCanvasX = (float) touchX2canvasX(touchX);
        float offsetX = newCanvasX - oldCanvasX;
        float offsetY = touchY - touchPoint.y;
        moveVideoTrackPart.movePart(offsetX, offsetY);

        int measuredWidth = getWidth();
        float autoDistance = DensityUtil.dp2px(getContext(), 40);
        // Only one auto-scroll thread is started per entry into an edge zone; leaving the zone
        // stops it.
        if (touchX < autoDistance || measuredWidth - touchX < autoDistance) {
            if (autoMoveThread == null) {
                // Step size is 50dp per second times 20 ms, which is 1dp per tick. At density 3
                // that is 3px every 15 ms, roughly 200 px/s.
                float x = dip2px(getContext(), 50) / 1000 * 20;
                if (touchX < autoDistance) {
                    autoMoveThread = new AutoMoveThread();
                    autoMoveThread.panX = -x;
                    autoMoveThread.start();
                } else {
                    autoMoveThread = new AutoMoveThread();
                    autoMoveThread.panX = x;
                    autoMoveThread.start();
                }
            }
        } else {
            if (autoMoveThread != null) {
                autoMoveThread.runFlag = false;
                autoMoveThread = null;
            }
            testInsertPos(newCanvasX);
        }
        invalidate();
    }

    /**
     * Finds where the dragged holder would drop. Each other holder's slot is shifted right by half
     * its left padding and widened by 2dp on both sides. A touch in the left half inserts before
     * that holder, and one in the right half inserts after it, with the cursor moved to the
     * matching slot edge. A touch in no slot goes to the end when past trackWidth and to index 0
     * otherwise.
     */
    private void testInsertPos(float touchX) {
        RectF trackRect = new RectF();
        float trackPartYPadding = DensityUtil.dp2px(getContext(), 10);
        float cursorOffsetW = DensityUtil.dp2px(getContext(), 2);
        if (videoTracks != null && moveVideoTrackPart != null) {
            boolean beInside = false;
            for (MyVideoTrackPartHolder part : videoTracks) {
                if (part == moveVideoTrackPart) {
                    continue;
                }
                float transWidth = part.getLeftPadding() / 2;
                float left = part.getLeftValue() + transWidth - cursorOffsetW;
                float right = part.getRightValue() + transWidth + cursorOffsetW;
                trackRect.set(left, 0, right, getHeight());
                // The y tested is a fixed 10dp and the slot spans the full view height, so only
                // the x coordinate decides the match.
                if (trackRect.contains(touchX, trackPartYPadding)) {
                    float x = trackRect.left + trackRect.width() / 2;
                    insertPos = videoTracks.indexOf(part);
                    if (touchX < x) {
                        moveCursor(trackRect.left + cursorOffsetW);
                    } else {
                        moveCursor(trackRect.right - cursorOffsetW);
                        insertPos++;
                    }
                    beInside = true;
                    break;
                }
            }

            if (!beInside) {
                if (touchX > trackWidth) {
                    MyVideoTrackPartHolder lastVideoTrack = videoTracks.get(videoTracks.size() - 1);
                    moveCursor(lastVideoTrack.getRightValue() + lastVideoTrack.getLeftPadding() / 2);
                    insertPos = videoTracks.size();
                } else {
                    moveCursor(0);
                    insertPos = 0;
                }
            }
        }
    }

    /**
     * Animates the swap cursor's centre to toX over 100 ms by reposting a step until the time is
     * used up. The arrow spacing stores the last target, so repeated calls with the same x do not
     * restart the animation.
     */
    private void moveCursor(float toX) {
        if (partSwapCursor.getArrowSpacing() != toX) {
            partSwapCursor.setArrowSpacing(toX);
            float oldX = partSwapCursor.getCenterX();
            ValueAnimator xAnim = ValueAnimator.ofFloat(oldX, toX);
            xAnim.setDuration(100);
            long startTime = System.currentTimeMillis();
            runInMainAndRepaint(new Runnable() {
                @Override
                public void run() {
                    long currentTimeMillis = System.currentTimeMillis();
                    // Elapsed time is capped at 100 ms so that the final step lands exactly on toX
                    // and the reposting stops.
                    long duration = Math.min(100, currentTimeMillis - startTime);
                    xAnim.setCurrentPlayTime(duration);
                    float tY = (float) xAnim.getAnimatedValue();
                    partSwapCursor.setCenterX(tY);
                    if (duration < 100) {
                        runInMainAndRepaint(this);
                    }
                }
            });
        }
    }

    /**
     * Screen x to canvas x. For example, with xScroll 1000 and startLocation 540, a touch at 740
     * maps to 1200.
     */
    private double touchX2canvasX(double touchX) {
        return xScroll + touchX - (double) startLocation;
    }

    /**
     * Gesture handling for single taps, scrolls, long presses and flings. Its two flags lock each
     * drag to whichever axis its first scroll event favoured.
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        boolean isScrollFlag = false;
        boolean isHorizontalScroll = false;

        /**
         * Resets the per-gesture state and checks the selected part's thumbs in canvas
         * coordinates; y includes yScroll because effect rows scroll vertically. The right thumb
         * is tested first, so it wins when both match.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            if (!isEnabled()) {
                return false;
            }
            isScrollFlag = false;
            selectLeftThumbFlag = false;
            selectRightThumbFlag = false;
            if (selectTrackPart != null) {
                touchX = (float) touchX2canvasX(e.getX());
                touchY = (float) yScroll + e.getY();
                if (selectTrackPart.selectRightThumb(touchX, touchY)) {
                    selectRightThumbFlag = true;
                } else if (selectTrackPart.selectLeftThumb(touchX, touchY)) {
                    selectLeftThumbFlag = true;
                }
            }
            // Returning false does not stop the gesture, because onTouchEvent returns true for
            // every event.
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        /**
         * A tap while something is selected only clears the selection. Otherwise it hit-tests the
         * effect parts and selects one, then reports the selection and seeks the playhead into the
         * part when it lies outside it.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (selectTrackPart != null) {
                unSelectPart();
                invalidate();
                tracksListener.onCancelSelect();
                return true;
            }
            float x = (float) touchX2canvasX(e.getX());
            float y = (float) yScroll + e.getY();
            long p_time = 0;
            // The first hit with a nonzero duration sets p_time. A later hit replaces the
            // selection only when its duration is at most that first duration and
            // isDoesTimeCoincide passes. If the first hit lasts 0 ms, p_time stays 0 and the next
            // hit is treated as the first.
            for (int i = 0; i < effectTracks.size(); i++) {
                MyEffectTrackPart part = effectTracks.get(i);
                if (part.contains(x, y)) {
                    if (p_time == 0) {
                        p_time = getDuration(part);
                        unSelectPart();
                        selectTrackPart = part;
                        selectTrackPart.setSelect(true);
                    } else {
                        if (getDuration(part) <= p_time) {
                            if (isDoesTimeCoincide(part)) {
                                unSelectPart();
                                selectTrackPart = part;
                                selectTrackPart.setSelect(true);
                            }
                        }
                    }
                }
            }
            invalidate();
            // Dispatches by track type: video holders and generic parts also move the playhead
            // into the part, while transitions only notify.
            if (selectTrackPart != null) {
                if (selectTrackPart instanceof VideoPartTrack) {
                    tracksListener.onClickVideoPart(((VideoPartTrack) selectTrackPart).getVideoPart());
                    movePlayToSelectPart(selectTrackPart);
                } else if (selectTrackPart instanceof TransitionTrackPart) {
                    tracksListener.onClickTransition(((TransitionTrackPart) selectTrackPart).getVideoPart());
                } else {
                    tracksListener.onClickPart(selectTrackPart.getPart());
                    movePlayToSelectPart(selectTrackPart);
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {

            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The axis is fixed on the first scroll event of a gesture, so a drag that starts
            // horizontally stays horizontal.
            if (!isScrollFlag) {
                isHorizontalScroll = Math.abs(distanceX) > Math.abs(distanceY);
                isScrollFlag = true;
            }
            if (isHorizontalScroll) {
                if (selectTrackPart != null && (selectLeftThumbFlag || selectRightThumbFlag)) {
                    if (selectLeftThumbFlag) {
                        // distanceX is the previous x minus the current x, so it is negated to
                        // move the thumb with the finger.
                        selectTrackPart.postLeftThumb(-distanceX);
                    } else {
                        selectTrackPart.postRightThumb(-distanceX);
                    }
                } else {
                    // While a holder is being dragged, horizontal movement is left to
                    // moveSwapTrack and the timeline does not pan.
                    if (moveVideoTrackPart == null) {
                        scrollTracksBy(distanceX, 0);
                        adjustNowPlayFrame(xScroll);
                    }
                }
            } else {
                scrollTracksBy(0, distanceY);
            }
            invalidate();
            return true;
        }

        /**
         * With more than one clip, asks each holder whether the press hit it, so that holder can
         * enter its move state. Raw y is used because video holders are drawn without vertical
         * scroll.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            if (videoTracks.size() > 1) {
                touchPoint.x = e.getX();
                touchPoint.y = e.getY();
                for (MyVideoTrackPartHolder part : videoTracks) {
                    if (part.selectTrackPart((float) touchX2canvasX(e.getX()), e.getY())) {
                        invalidate();
                        break;
                    }
                }
            }
        }

        /**
         * A fling scrolls by half of the start-to-end drag distance over 300 ms. For horizontal
         * flings, the frame at the target is reported first, with the target capped at trackWidth.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean horizontalScroll = Math.abs(velocityX) > Math.abs(velocityY);
            if (horizontalScroll) {
                if (!selectLeftThumbFlag && !selectRightThumbFlag) {
                    double x = e1.getX() - e2.getX();
                    double newXScroll = (xScroll + x / 2);
                    if (newXScroll > trackWidth) {
                        newXScroll = trackWidth;
                    }
                    adjustNowPlayFrame(newXScroll);
                    scrollTracksBy(x / 2, 0, 300);
                }
            } else {
                double offset = e1.getY() - e2.getY();
                scrollTracksBy(0, offset / 2, 300);
            }
            return true;
        }
    }

    /**
     * Applies a scroll step. x follows the same range rule as AutoMoveThread.panBy: for example,
     * with trackWidth 500, xScroll 490 and dx 20, the step is refused and xScroll stays 490. Each
     * accepted x change updates the cut state and visibility. Afterwards every effect part is
     * placed again from its times.
     */
    protected synchronized boolean panBy(double dx, double dy) {
        double old_x = xScroll;
        double new_x = xScroll + dx;
        boolean direction = (new_x > old_x); //向右
        boolean change;
        if ((0 <= xScroll + dx && xScroll + dx <= trackWidth)) {
            change = true;
        } else if (0 > xScroll + dx && direction) {
            change = true;
        } else change = xScroll + dx > trackWidth && !direction;
        if (change) {
            xScroll += dx;
            testCutEnable();
            updateTracksVisible(true);
        }
        // Vertical scrolling needs a nonzero maxYScroll; yScroll is then clamped to the range from
        // 0 to maxYScroll.
        if (maxYScroll != 0) {
            yScroll += dy;
            if (yScroll < 0) {
                yScroll = 0;
            }
            if (yScroll > maxYScroll) {
                yScroll = maxYScroll;
            }
        }
        for (int i = 0; i < effectTracks.size(); i++) {
            iniTrackPartLocation(effectTracks.get(i));
        }
        return change;
    }

    /**
     * Turns pinch factors into timeline zoom around the pinch focus. The end of a pinch is
     * recorded for the next ACTION_UP.
     */
    public class MyScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Zoom is ignored while a holder is dragged or a thumb is being trimmed.
            if (moveVideoTrackPart != null || selectLeftThumbFlag || selectRightThumbFlag) {
                return false;
            }
            postTrackScale(detector.getScaleFactor(), detector.getFocusX());
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            isChangeScale = true;
        }
    }

    /**
     * Finds the holder under the playhead and decides whether a cut there is allowed. A cut is
     * refused inside the holder's head padding, or when either side of the cut would be no longer
     * than the clip's minimum time. For example, at 100 px/s with the holder starting at 0 and the
     * playhead at 50, the left side is 500 ms, so a 1000 ms minimum refuses the cut.
     */
    private void testCutEnable() {
        for (MyVideoTrackPartHolder part : videoTracks) {
            float topValue = part.getTopValue();
            if (part.selectTrackPart((float) xScroll, topValue + part.getTrackHeight() / 2f)) {
                double v = part.getRightValue() - xScroll;
                double width = v / part.getPxTimeScale() * 1000;
                double offsetX = xScroll - part.getLeftValue();
                // Inside the head padding the flag is cleared without notifying the listener.
                if (part.getLeftValue() < xScroll && Math.abs(offsetX) < part.getLeftPadding()) {
                    isCutEnable = false;
                } else {
                    double minX = offsetX / part.getPxTimeScale() * 1000;
                    double min = part.getVideoPart().getMinTime();
                    if ((minX <= min) || width <= min) {
                        isCutEnable = false;
                    } else {
                        isCutEnable = true;
                    }
                    if (tracksListener != null) {
                        tracksListener.changeCutEnable(isCutEnable);
                    }
                }
                break;
            }
        }
    }

    public boolean isCutEnable() {
        return isCutEnable;
    }

    /**
     * Tells every track, the dragged holder and the ruler which canvas x range is on screen. For
     * example, xScroll 1000, startLocation 540 and width 1080 give the range 460 to 1540. When
     * drawVideoIcons is true, it collects the frames each holder now needs and has BitmapLoader
     * keep only those; when false, holders switch to rough frame lookup, as during a pinch.
     */
    protected void updateTracksVisible(boolean drawVideoIcons) {
        List<TrackPart> allTrackList = getAllTrackList();
        if (moveVideoTrackPart != null) {
            allTrackList.add(moveVideoTrackPart);
        }
        double leftValue = xScroll - startLocation;
        double rightValue = leftValue + getWidth();
        for (TrackPart videoPartHolder : allTrackList) {
            videoPartHolder.setVisibleRange((float) leftValue, (float) rightValue);
        }
        trackTimeMeasure.setVisibleRange((float) leftValue, (float) rightValue);
        if (drawVideoIcons) {
            List<BitmapLoader.FrameEntry> allFrames = new ArrayList<>();
            List<MyVideoTrackPartHolder> reverseVideoTrack = new ArrayList<>(videoTracks);
            // Holders are queried last to first, with the dragged holder after them.
            Collections.reverse(reverseVideoTrack);
            if (moveVideoTrackPart != null) {
                reverseVideoTrack.add(moveVideoTrackPart);
            }
            for (TrackPart part : reverseVideoTrack) {
                if (part instanceof MyVideoTrackPartHolder) {
                    MyVideoTrackPartHolder videoTrackPartHolder = (MyVideoTrackPartHolder) part;
                    videoTrackPartHolder.setRoughFind(false);
                    List<BitmapLoader.FrameEntry> holderFrames = videoTrackPartHolder.updateVideoIcons();
                    if (holderFrames != null) {
                        allFrames.addAll(holderFrames);
                    }
                }
            }
            BitmapLoader.getInstance().retainOnly(allFrames);
        } else {
            for (TrackPart part : videoTracks) {
                if (part instanceof MyVideoTrackPartHolder) {
                    MyVideoTrackPartHolder videoTrackPartHolder = (MyVideoTrackPartHolder) part;
                    videoTrackPartHolder.setRoughFind(true);
                }
            }
        }
    }

    /**
     * Multiplies the shared scale by the pinch factor and undoes the step if it would pass
     * maxPxTimeScale. When every holder passes testMinValidWidth, the scale is set from the
     * smallest holder minimum instead. The layout is then rebuilt and xScroll adjusted so the time
     * under the focus stays under the finger.
     */
    public void postTrackScale(float scale, float focusX) {
        float tempTimeScale = StarVideoConfig.savePxTimeScale;
        StarVideoConfig.savePxTimeScale *= scale;
        if (StarVideoConfig.savePxTimeScale > maxPxTimeScale) {
            StarVideoConfig.savePxTimeScale = tempTimeScale;
        }
        boolean b = true;
        float minScale = Float.MAX_VALUE;
        for (MyVideoTrackPartHolder part : videoTracks) {
            if (!part.testMinValidWidth(StarVideoConfig.savePxTimeScale)) {
                b = false;
            }
            float scale1 = part.getMinPxTimeScale();
            if (minScale > scale1) {
                minScale = scale1;
            }
            // Small transitions stay disabled until the touch-up that follows the pinch re-enables
            // them.
            part.setEnableChangeSmallTrans(false);
        }
        // When zooming in, the scale becomes that smallest minimum times the factor; when zooming
        // out, it becomes the minimum itself.
        if (b) {
            if (scale > 1.0f) {
                StarVideoConfig.savePxTimeScale = minScale * scale;
            } else {
                StarVideoConfig.savePxTimeScale = minScale;
            }
        }

        // The focus is measured from the playhead. For example, a focus at 740 with startLocation
        // 540 becomes 200, so the time at xScroll + 200 is kept under the finger. If that point
        // moves to 2400 after the zoom, xScroll becomes 2200.
        focusX = focusX - startLocation;
        long focusTime = pix2time(xScroll + (double) focusX);
        updateTrackCoords();
        double focusX2 = time2pix(focusTime);
        xScroll = focusX2 - focusX;
        // Passes false so that holders use rough frame lookup while the zoom is still changing.
        updateTracksVisible(false);
        if (videoProject != null) {
            trackTimeMeasure.update(StarVideoConfig.savePxTimeScale, trackWidth, videoProject.getDuration());
        }
        invalidate();
    }

    /**
     * Slides the holders from startIndex onward by moveX over 300 ms, right or left depending on
     * rightDir. The swap cursor is made fully opaque when the slide ends.
     */
    private void moveBackMoveTrack(final int startIndex, final float moveX, boolean rightDir) {
        double dx = moveX;
        long startTime = System.currentTimeMillis();
        final List<MyVideoTrackPartHolder> moveList = new ArrayList<>();
        for (int i = startIndex; i < videoTracks.size(); i++) {
            MyVideoTrackPartHolder part = videoTracks.get(i);
            moveList.add(part);
        }
        runInMainAndRepaint(new Runnable() {
            double old_x = 0;

            @Override
            public void run() {
                long currentTimeMillis = System.currentTimeMillis();
                long playTime = currentTimeMillis - startTime;
                double duration = 300;
                playTime = (long) Math.min(duration, playTime);
                // Each step applies only the change since the last step, so the steps add up to
                // exactly moveX.
                double animValue = easeOut(playTime, 0, dx, duration);
                if (videoTracks == null) {
                    return;
                }
                for (MyVideoTrackPartHolder part : moveList) {
                    if (rightDir) {
                        part.postRightMobile((float) (animValue - old_x));
                    } else {
                        part.postLeftMobile((float) (animValue - old_x));
                        updateTracksVisible(true);
                    }
                }
                old_x = animValue;
                if (playTime < duration) {
                    runInMainAndRepaint(this);
                } else {
                    partSwapCursor.setAlpha(255);
                }
            }
        });
    }

    /**
     * Applies a scroll at once, with panBy's range and clamping rules.
     */
    public void scrollTracksBy(double dx, double dy) {
        panBy(dx, dy);
    }

    /**
     * Eases a scroll over the given duration, feeding panBy the change per step. A request made
     * while another animated scroll is running is dropped, not queued.
     */
    protected void scrollTracksBy(double dx, double dy, double duration) {
        if (xScrolling) return;
        xScrolling = true;
        long startTime = System.currentTimeMillis();
        runInMainAndRepaint(new Runnable() {
            double old_x = 0;
            double old_y = 0;

            @Override
            public void run() {
                long currentTimeMillis = System.currentTimeMillis();
                double playTime = Math.min(duration, currentTimeMillis - startTime);
                double animX = easeOut(playTime, 0, dx, duration);
                double animY = easeOut(playTime, 0, dy, duration);
                panBy(animX - old_x, animY - old_y);
                old_x = animX;
                old_y = animY;
                if (playTime < duration) {
                    runInMainAndRepaint(this);
                } else {
                    xScrolling = false;
                }
            }
        });
    }

    /**
     * Converts a canvas x to a time and a frame index, stores the time for the play-time label,
     * and reports the frame to the host.
     */
    private void adjustNowPlayFrame(double xScroll) {
        if (videoProject != null) {
            nowTime = pix2time(xScroll);
            int frame = videoProject.getFrameAtTime(nowTime);
            if (tracksListener != null) {
                tracksListener.moveFrameNumber(frame);
            }
        }
    }

    /**
     * When the playhead is outside the given part, asks the host to seek to the part's start or
     * end. The start target is one pixel past the left padding, so it lands inside the clip
     * content.
     */
    private void movePlayToSelectPart(TrackPart selectTrackPart) {
        if (selectTrackPart == null) {
            return;
        }
        double v = xScroll;
        double left = selectTrackPart.getLeftValue();
        double right = selectTrackPart.getRightValue();
        if (!selectTrackPart.selectTrackPart((float) v, selectTrackPart.getTopValue() + selectTrackPart.getTrackHeight() / 2f)) {
            if (tracksListener != null) {
                if (left > v) {
                    tracksListener.moveToTime(pix2time(left + selectTrackPart.getLeftPadding() + 1));
                } else if (right < v) {
                    tracksListener.moveToTime(pix2time(right));
                }
            }
        }
    }

    /**
     * Follows playback by scrolling the playhead to the given time. Jumps bigger than
     * scrollMoveLimit animate over 100 ms; smaller ones apply at once. It then refreshes a
     * selected sticker whose end time may have changed.
     */
    public void setProgress(long currentPosition) {
        nowTime = currentPosition;
        double timePix = time2pix(currentPosition);
        double offset = timePix - xScroll;
        if (Math.abs(offset) > scrollMoveLimit) {
            scrollTracksBy(offset, 0, 100);
        } else {
            scrollTracksBy(offset, 0);
            invalidate();
        }
        updateSelectPartTime();
    }

    public void setTracksListener(MultipleTracksListener tracksListener) {
        this.tracksListener = tracksListener;
    }

    /**
     * Inserts the clip into the project at index i and adds a holder at the same index. The new
     * holder fades in over 300 ms while later holders slide right by its width. trackWidth and the
     * ruler change at once, before the animation ends.
     */
    public void addVideoPart(final int i, VideoPart videoPart) {
        videoProject.insertVideoPart(i, videoPart);
        final MyVideoTrackPartHolder videoTracePartHolder = createVideoTrackPartHolder(videoPart);
        final float thumbPartWidth = (float) videoTracePartHolder.getTrackWidth();
        float trackPartYPadding = getVideoTrackTopPadding();
        videoTracePartHolder.setAlpha(0);

        // The new holder starts at the right edge of the holder before it, or at 0 when inserted
        // first.
        if (i > 0 && videoTracks.size() > i - 1) {
            MyVideoTrackPartHolder lastTrack = videoTracks.get(i - 1);
            videoTracePartHolder.postLocationData(lastTrack.getRightValue(), trackPartYPadding,
                    lastTrack.getRightValue(), trackPartYPadding);
        } else {
            videoTracePartHolder.postLocationData(0, trackPartYPadding, 0, trackPartYPadding);
        }
        videoTracks.add(i, videoTracePartHolder);

        trackWidth += thumbPartWidth;
        trackTimeMeasure.update(StarVideoConfig.savePxTimeScale, trackWidth, videoProject.getDuration());

        long startTime = System.currentTimeMillis();
        videoProject.fixTransitions();
        runInMainAndRepaint(new Runnable() {
            double old_x = 0;

            @Override
            public void run() {
                long currentTimeMillis = System.currentTimeMillis();
                long playTime = currentTimeMillis - startTime;
                double duration = 300;
                playTime = (long) Math.min(duration, playTime);
                double animAlpha = easeOut(playTime, 0, 255, duration);
                double animX = easeOut(playTime, 0, thumbPartWidth, duration);
                videoTracePartHolder.setAlpha((int) (Math.round(animAlpha)));
                // Only holders after the new one at index i move, by the eased change in x since
                // the last step.
                for (int j = i + 1; j < videoTracks.size(); j++) {
                    MyVideoTrackPartHolder track = videoTracks.get(j);
                    track.postRightMobile((float) (animX - old_x));
                }
                updateTracksVisible(true);
                old_x = animX;
                if (playTime < duration) {
                    runInMainAndRepaint(this);
                } else {
                    videoTracePartHolder.setAlpha(255);
                }
            }
        });
    }

    /**
     * Appends a holder for a clip without animation, placed at the right edge of the current last
     * holder. Nothing happens when there are no holders yet, because that edge is needed.
     */
    public void addVideoPartTrack(VideoPart videoPart) {
        if (videoTracks.size() == 0) {
            return;
        }
        MyVideoTrackPartHolder videoTracePartHolder = createVideoTrackPartHolder(videoPart);
        float thumbPartWidth = (float) videoTracePartHolder.getTrackWidth();
        float trackPartYPadding = getVideoTrackTopPadding();
        MyVideoTrackPartHolder lastTrack = videoTracks.get(videoTracks.size() - 1);
        videoTracePartHolder.postLocationData(lastTrack.getRightValue(), trackPartYPadding,
                lastTrack.getRightValue(), trackPartYPadding);
        videoTracks.add(videoTracePartHolder);

        trackWidth += thumbPartWidth;
        trackTimeMeasure.update(StarVideoConfig.savePxTimeScale, trackWidth, videoProject.getDuration());
        updateTracksVisible(true);
    }

    public boolean isSelectPart() {
        return selectTrackPart != null;
    }

    /**
     * Starts lifting the selected video holder: it deselects it and eases the dragged holder down
     * by 70dp over 300 ms. The x offset eases from 0 to 0, so only the vertical position changes.
     */
    public void movePart() {
        if (selectTrackPart instanceof MyVideoTrackPartHolder) {
            MyVideoTrackPartHolder videoTrackPartHolder = (MyVideoTrackPartHolder) selectTrackPart;
            videoTrackPartHolder.setSelect(false);
            long startTime = System.currentTimeMillis();
            float topMove = DensityUtil.dp2px(getContext(), 70);
            runInMainAndRepaint(new Runnable() {
                double old_x = 0;
                double old_y = 0;

                @Override
                public void run() {
                    long currentTimeMillis = System.currentTimeMillis();
                    long playTime = currentTimeMillis - startTime;
                    double duration = 300;
                    playTime = (long) Math.min(duration, playTime);
                    double offsetX = easeOut(playTime, 0., 0, duration);
                    double offsetY = easeOut(playTime, 0., topMove, duration);
                    if (moveVideoTrackPart != null) {
                        moveVideoTrackPart.postBottomMobile((float) (offsetY - old_y));
                        moveVideoTrackPart.postLeftMobile((float) (offsetX - old_x));
                    }
                    old_x = offsetX;
                    old_y = offsetY;
                    if (playTime < duration) {
                        runInMainAndRepaint(this);
                    }
                }
            });
        }
    }

    /**
     * Frees the shared bitmap loader and pool. Both are singletons, so this affects every user of
     * them.
     */
    public void release() {
        BitmapLoader.getInstance().release();
        BitmapPool.getInstance().clear();
    }

    /**
     * Changes the selected part's end only when the new end is after its start, then resolves
     * overlaps with same-kind parts.
     */
    public void changeSelectEffectPartEndTime(long endTime) {
        if (selectTrackPart != null) {
            if (endTime > selectTrackPart.getPart().getStartTime()) {
                selectTrackPart.changeEndTime(endTime);
                moveSingleLineTrack(selectTrackPart);
                invalidate();
            }
        }
    }

    private long getDuration(MyEffectTrackPart part) {
        return part.getPart().getEndTime() - part.getPart().getStartTime();
    }

    public TimeRange getSelectPart() {
        if (selectTrackPart != null) {
            return selectTrackPart.getPart();
        }
        return null;
    }

    public TrackPart getSelectTrack() {
        if (selectTrackPart != null) {
            return selectTrackPart;
        }
        return null;
    }

    /**
     * Clears the selection and repaints; nothing happens when nothing is selected.
     */
    public void unSelectPart() {
        if (selectTrackPart != null) {
            selectTrackPart.setSelect(false);
            selectTrackPart = null;
            invalidate();
        }
    }

    /**
     * Resolves overlaps between the edited part and other parts of the same kind; only music and
     * filter parts are checked. A part lying fully inside the edited one is deleted. A part
     * covering it is split in two around it. A part overlapping one edge is trimmed back to that
     * edge. For example, editing a filter to 2000–4000 ms splits one at 1000–6000 into 1000–1999
     * and 4000–6000. Containment follows TimeRange.contains.
     */
    private void moveSingleLineTrack(TrackPart bPart) {
        TimeRange kPart = bPart.getPart();
        if (kPart == null) {
            return;
        }
        List<TimeRange> moveParts = new ArrayList<>();
        if (videoProject == null) {
            return;
        }
        if (kPart instanceof MusicPart) {
            if (videoProject.getMusicParts() != null) {
                moveParts.addAll(videoProject.getMusicParts());
            }
        } else if (kPart instanceof FilterPart) {
            if (videoProject.getFilterParts() != null) {
                moveParts.addAll(videoProject.getFilterParts());
            }
        }
        // Additions and deletions are collected first and applied after the loop, so the project
        // lists are not changed while they are being iterated.
        List<TimeRange> delParts = new ArrayList<>();
        List<TimeRange> addParts = new ArrayList<>();
        long start = kPart.getStartTime();
        long end = kPart.getEndTime();
        for (TimeRange timeE : moveParts) {
            if (timeE != kPart) {
                long start1 = timeE.getStartTime();
                long end1 = timeE.getEndTime();
                if (kPart.contains(start1) && kPart.contains(end1)) {
                    delParts.add(timeE);
                } else {
                    if (timeE.contains(start) && timeE.contains(end)) {
                        if (timeE instanceof MusicPart) {
                            MusicPart musicPart = (MusicPart) timeE;
                            MusicPart musicPart1 = musicPart.clone();
                            musicPart.setTimeRange(timeE.getStartTime(), start - 1);
                            musicPart1.setTimeRange(end, musicPart1.getEndTime());
                            addParts.add(musicPart1);
                        } else if (timeE instanceof FilterPart) {
                            FilterPart filterPart = (FilterPart) timeE;
                            FilterPart filterPart1 = filterPart.clone();
                            filterPart.setEndTime(start - 1);
                            filterPart1.setStartTime(end);
                            addParts.add(filterPart1);
                        }
                    } else if (timeE.contains(start)) {
                        if (timeE instanceof MusicPart) {
                            MusicPart musicPart = (MusicPart) timeE;
                            musicPart.setTimeRange(timeE.getStartTime(), start - 1);
                        } else if (timeE instanceof FilterPart) {
                            FilterPart filterPart = (FilterPart) timeE;
                            filterPart.setEndTime(start - 1);
                        }
                    } else if (timeE.contains(end)) {
                        if (timeE instanceof MusicPart) {
                            MusicPart musicPart = (MusicPart) timeE;
                            musicPart.setTimeRange(end + 1, timeE.getEndTime());
                        } else if (timeE instanceof FilterPart) {
                            FilterPart filterPart = (FilterPart) timeE;
                            filterPart.setStartTime(end + 1);
                        }
                    }
                }
            }
        }
        // New split halves are added to the project. Filter halves also get a track of their own;
        // music halves do not.
        for (TimeRange aPart : addParts) {
            if (aPart instanceof MusicPart) {
                videoProject.addMusicPart((MusicPart) aPart);
            } else if (aPart instanceof FilterPart) {
                videoProject.addFilterPart((FilterPart) aPart);
                noTestAddEffectPart(aPart);
            }
        }
        for (TimeRange timeE : delParts) {
            if (timeE instanceof MusicPart) {
                videoProject.removeMusicPart((MusicPart) timeE);
                boolean isCan = true;
                for (MusicPart musicPart : videoProject.getMusicParts()) {
                    if (((MusicPart) timeE).getAudioPart().getAudioSource() == musicPart.getAudioPart().getAudioSource()) {
                        isCan = false;
                        break;
                    }
                }
                // no remaining music part uses this audio source
                if (isCan) {
                    ((MusicPart) timeE).getAudioPart().getAudioSource().release();
                }
            } else if (timeE instanceof FilterPart) {
                videoProject.removeFilterPart((FilterPart) timeE);
            } else if (timeE instanceof FramePart || timeE instanceof AbsTouchAnimPart) {
                videoProject.removeTouchAnimPart((AbsTouchAnimPart) timeE);
                videoProject.removeFrameItem(timeE);
            }
            delPart(timeE);
        }
    }

    /**
     * Builds one effect track per filter, touch-animation and frame part, in that order, and
     * places each one from its times. The video holders must already be laid out.
     */
    private void createEffectTracks() {
        effectTracks.clear();
        List<TimeRange> allPartList = new ArrayList<>(videoProject.getFilterParts());
        allPartList.addAll(videoProject.getTouchAnimParts());
        allPartList.addAll(videoProject.getFrameParts());
        for (TimeRange timePart : allPartList) {
            MyEffectTrackPart effectTrackPart = createEffectTrackPartHolder(timePart);
            iniTrackPartLocation(effectTrackPart);
            effectTracks.add(effectTrackPart);
        }
    }

    /**
     * Places a track from its times through time2pix and stores the current scale on it. Effect
     * parts also get a rectangle spanning the video track's height.
     */
    private void iniTrackPartLocation(TrackPart part) {
        double startPixel = time2pix(part.getPart().getStartTime());
        double endPixel = time2pix(part.getPart().getEndTime());
        part.setPxTimeScale(StarVideoConfig.savePxTimeScale);
        part.setLocation((float) startPixel, (float) endPixel);
        if (part instanceof MyEffectTrackPart) {
            ((MyEffectTrackPart) part).setLocationData((float) startPixel, getVideoTrackTopPadding(),
                    (float) endPixel, getVideoTrackTopPadding() + VideoTracksConfig.getTrackHeight());
        }
    }

    /**
     * Creates an effect track whose constructor argument is the current list size, so tracks built
     * in a row get 0, 1, 2 and so on. The track is not added to the list here.
     */
    protected MyEffectTrackPart createEffectTrackPartHolder(TimeRange timeRange) {
        MyEffectTrackPart effectTrackPart = new MyEffectTrackPart(effectTracks.size());
        effectTrackPart.setPxTimeScale(StarVideoConfig.savePxTimeScale);
        effectTrackPart.setPart(timeRange);
        effectTrackPart.update();
        effectTrackPart.setSmall(false);
        return effectTrackPart;
    }

    /**
     * Wraps the tracks in a row layout that places filters first, with 35dp rows.
     */
    protected TrackRowLayout createEffectRowHandler(List<TrackPart> allList) {
        TrackRowLayout row = new FilterFirstRowLayout(allList);
        row.setLineHeight(DensityUtil.dp2px(getContext(), 35));
        return row;
    }

    /**
     * Returns the last effect part in the list, which is the one added most recently by
     * addEffectPart or noTestAddEffectPart; null when there is none.
     */
    public TimeRange getNewEffectTracks() {
        if (effectTracks != null && effectTracks.size() >= 1) {
            return effectTracks.get(effectTracks.size() - 1).getPart();
        }
        return null;
    }

    /**
     * Adds a track for a new effect part, brings filter tracks in line with the project, and
     * resolves overlaps. It then selects the new part, relays out, and scrolls vertically to it.
     * Overlap resolution can add or remove tracks, so layout and visibility are refreshed
     * afterwards.
     */
    public void addEffectPart(TimeRange timePart) {
        unSelectPart();
        MyEffectTrackPart effectTrackPart = createEffectTrackPartHolder(timePart);
        effectTracks.add(effectTrackPart);
        updateEffectPart();
        moveSingleLineTrack(effectTrackPart);
        selectTrackPart = effectTrackPart;
        selectTrackPart.setSelect(true);
        updateAllTrackCoords();
        updateTracksVisible(true);
        invalidate();
        moveToSelectPart();
    }

    /**
     * Keeps filter tracks in step with the project. It adds a track for each project filter that
     * has none, matched by identity, and removes filter tracks whose part is no longer in the
     * project. Other effect kinds are left alone.
     */
    private void updateEffectPart() {
        if (videoProject != null) {
            for (TimeRange effectPart : videoProject.getFilterParts()) {
                boolean isDs = false;
                for (TrackPart timePart : effectTracks) {
                    if (timePart.getPart() == effectPart) {
                        isDs = true;
                    }
                }
                if (!isDs) {
                    noTestAddEffectPart(effectPart);
                }
            }
        }
        if (videoProject != null) {
            // Removal uses the iterator so that the list can be changed during the loop.
            for (Iterator<MyEffectTrackPart> iterator = effectTracks.iterator(); iterator.hasNext(); ) {
                TrackPart myEffectTrackPart = iterator.next();
                if (myEffectTrackPart.getPart() instanceof FilterPart) {
                    if (!videoProject.getFilterParts().contains(myEffectTrackPart.getPart())) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Adds a track without checking for an existing one, then relays out and repaints.
     */
    private void noTestAddEffectPart(TimeRange effectPart) {
        MyEffectTrackPart part = createEffectTrackPartHolder(effectPart);
        part.setSmall(false);
        effectTracks.add(part);
        updateAllTrackCoords();
        invalidate();
    }

    /**
     * Selects the first effect track whose part is this exact object; if none matches, the
     * selection stays cleared.
     */
    public void selectEffect(TimeRange effectPart) {
        unSelectPart();
        for (TrackPart timePart : new ArrayList<>(effectTracks)) {
            if (timePart.getPart() == effectPart) {
                selectTrackPart = timePart;
                selectTrackPart.setSelect(true);
                break;
            }
        }
        invalidate();
    }

    /**
     * Selects the holder for this clip by identity. The selection becomes null when no holder
     * matches.
     */
    public void selectVideoPart(VideoPart videoPart) {
        MyVideoTrackPartHolder videoTrackPartHolder = null;
        for (MyVideoTrackPartHolder partHolder : videoTracks) {
            if (partHolder.getVideoPart() == videoPart) {
                videoTrackPartHolder = partHolder;
                break;
            }
        }
        selectTrackPart = videoTrackPartHolder;
        if (selectTrackPart != null) {
            selectTrackPart.setSelect(true);
        }
        invalidate();
    }

    /**
     * Removes the track for a part from the view only; the project is left unchanged.
     */
    public void delEffectPart(TimeRange effectPart) {
        for (TrackPart timePart : effectTracks) {
            if (timePart.getPart() == effectPart) {
                effectTracks.remove(timePart);
                break;
            }
        }
        updateMultipleTracks();
    }

    /**
     * Scrolls back to the end when the playhead has moved past the last holder.
     */
    public void alignmentXScroll() {
        if (xScroll > trackWidth) {
            double offset = trackWidth - xScroll;
            if (Math.abs(offset) > scrollMoveLimit) {
                scrollTracksBy(offset, 0, 600);
            } else {
                scrollTracksBy(offset, 0);
                invalidate();
            }
        }
    }

    /**
     * Removes the clip from the project at once, then animates: the deleted holder fades out while
     * the holders before and after slide until the gap closes at the playhead. When the 300 ms run
     * ends, the holder is removed from the list and xScroll is corrected by how far the parts
     * moved. A full relayout and a seek to the new playhead time follow.
     */
    public void delVideoPart(VideoPart videoPart) {
        int startIndex = videoProject.indexOfVideoPart(videoPart);
        int lastIndex = videoProject.getVideoPartCount() - 1;
        if (startIndex < 0) {
            return;
        }
        videoProject.removeVideoPart(videoPart);
        double ax_pix = 0, bx_pix = 0;
        // The holder list is assumed to use the same order as the project, so the project index
        // selects the holder.
        MyVideoTrackPartHolder delTrack = videoTracks.get(startIndex);
        float thumbPartWidth = (float) delTrack.getTrackWidth();

        trackWidth -= thumbPartWidth;

        trackTimeMeasure.update(StarVideoConfig.savePxTimeScale, trackWidth, videoProject.getDuration());
        videoProject.fixTransitions();

        final List<TrackPart> moveBackList = new ArrayList<>();
        for (int i = startIndex + 1; i < videoTracks.size(); i++) {
            TrackPart track = videoTracks.get(i);
            moveBackList.add(track);
        }
        final List<TrackPart> moveFrontList = new ArrayList<>();
        for (int i = 0; i < startIndex; i++) {
            TrackPart track = videoTracks.get(i);
            moveFrontList.add(track);
        }
        // Later holders move left until the first of them starts at the playhead minus its
        // padding. Earlier holders move right until the last of them ends at that same x.
        if (moveBackList.size() > 0) {
            float leftPadding = moveBackList.get(0).getLeftPadding();
            ax_pix = -leftPadding + xScroll - moveBackList.get(0).getLeftValue();
            if (moveFrontList.size() > 0) {
                float leftPadding1 = moveBackList.get(0).getLeftPadding();
                bx_pix = (xScroll - leftPadding1) - moveFrontList.get(moveFrontList.size() - 1).getRightValue();
            }
        } else if (moveFrontList.size() > 0) {
            bx_pix = xScroll - moveFrontList.get(moveFrontList.size() - 1).getRightValue();
        }
        final double backOffset = -ax_pix;
        final double frontOffset = bx_pix;
        long startTime = System.currentTimeMillis();
        runInMainAndRepaint(new Runnable() {
            double old_x_Back = 0;
            double old_x_Front = 0;

            @Override
            public void run() {
                long currentTimeMillis = System.currentTimeMillis();
                long playTime = currentTimeMillis - startTime;
                double duration = 300;
                playTime = (long) Math.min(duration, playTime);
                double animAlpha = easeOut(playTime, 0, 255, duration);
                double offsetXBack = easeOut(playTime, 0., backOffset, duration);
                double offsetXFront = easeOut(playTime, 0., frontOffset, duration);
                // The deleted holder's alpha goes from 255 to 0 as the slide progresses.
                delTrack.setAlpha((int) (Math.round(255 - animAlpha)));
                float mx = (float) (offsetXBack - this.old_x_Back);
                float my = (float) (offsetXFront - this.old_x_Front);
                for (TrackPart part : moveBackList) {
                    part.postLeftMobile(mx);
                }
                for (TrackPart part : moveFrontList) {
                    part.postRightMobile(my);
                }
                updateTracksVisible(true);
                this.old_x_Back = offsetXBack;
                this.old_x_Front = offsetXFront;
                if (playTime < duration) {
                    runInMainAndRepaint(this);
                } else {
                    if (videoTracks == null) {
                        return;
                    }
                    if (videoTracks.size() > 0) {
                        try {
                            videoTracks.remove(delTrack);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // If the first clip was deleted, the new first holder hides its transition
                        // slot.
                        if (startIndex == 0) {
                            if (videoTracks.size() > 0) {
                                videoTracks.get(0).setHideTrans(true);
                            }
                        }
                        if (moveFrontList.size() > 0) {
                            xScroll -= (frontOffset - 2);
                        } else {
                            double x_in_delTrack_Width = delTrack.getTrackWidth();
                            xScroll -= (x_in_delTrack_Width - backOffset);
                        }
                    }
                    updateMultipleTracks();
                    double v = xScroll;
                    // Posted so that alignment and the seek run after the relayout, using the
                    // xScroll captured here.
                    handler.post(() -> {
                        alignmentXScroll();
                        if (tracksListener != null) {
                            tracksListener.moveToTime(pix2time(v));
                        }
                    });
                    testCutEnable();
                }
            }
        });
    }

    /**
     * Removes the first non-video track whose part is this exact object, then relays out.
     */
    public void delPart(TimeRange timeRange) {
        List<TrackPart> allTrackList = getAllTrackList();
        allTrackList.removeAll(videoTracks);
        for (TrackPart part : allTrackList) {
            if (part.getPart() == timeRange) {
                if (effectTracks.contains(part)) {
                    effectTracks.remove(part);
                }
                break;
            }
        }
        updateMultipleTracks();
    }

    /**
     * Removes the selected part from the project by its type, drops its track, and clears the
     * selection. Touch-animation parts are removed both as frame items and as touch parts.
     */
    public void delSelectPart() {
        if (selectTrackPart == null) {
            return;
        }
        if (selectTrackPart.getPart() instanceof FilterPart) {
            videoProject.removeFilterPart((FilterPart) selectTrackPart.getPart());
        } else if (selectTrackPart.getPart() instanceof AbsTouchAnimPart) {
            videoProject.removeFrameItem(selectTrackPart.getPart());
            videoProject.removeTouchAnimPart((AbsTouchAnimPart) selectTrackPart.getPart());
        } else if (selectTrackPart.getPart() instanceof FramePart) {
            videoProject.removeFrameItem(selectTrackPart.getPart());
        }
        for (int i = 0; i < effectTracks.size(); i++) {
            if (effectTracks.get(i) == selectTrackPart) {
                effectTracks.remove(i);
            }
        }
        unSelectPart();
        updateAllTrackCoords();
        invalidate();
    }

    /**
     * Relays out all tracks and refreshes the ruler when a project is bound; the repaint is posted
     * to the handler.
     */
    public void updateMultipleTracks() {
        if (videoProject != null) {
            updateAllTrackCoords();
            trackTimeMeasure.update(StarVideoConfig.savePxTimeScale, trackWidth, videoProject.getDuration());
            handler.post(() -> invalidate());
        }
    }

    /**
     * Lays the holders end to end from x = 0 at the current scale, with only the first one hiding
     * its transition. It then clamps xScroll to the new trackWidth and places the effect parts
     * again. Video layout comes first because effect placement reads it.
     */
    protected void updateAllTrackCoords() {
        boolean isFirst = true;
        float currentX = 0;
        float trackPartYPadding = getVideoTrackTopPadding();
        for (MyVideoTrackPartHolder part : videoTracks) {
            if (isFirst) {
                part.setHideTrans(true);
                isFirst = false;
            } else {
                part.setHideTrans(false);
            }
            part.setPxTimeScale(StarVideoConfig.savePxTimeScale);
            part.update();
            part.postLocationData(currentX, trackPartYPadding, currentX, trackPartYPadding);
            currentX += part.getTrackWidth();
        }
        partSwapCursor.setTopY(trackPartYPadding);
        trackWidth = currentX;
        if (xScroll > trackWidth) {
            xScroll = trackWidth;
        }
        for (TrackPart part : effectTracks) {
            iniTrackPartLocation(part);
        }
    }

    /**
     * Same layout as updateAllTrackCoords; postTrackScale calls this one.
     */
    protected void updateTrackCoords() {
        boolean isFirst = true;
        float currentX = 0;
        float trackPartYPadding = getVideoTrackTopPadding();
        for (MyVideoTrackPartHolder part : videoTracks) {
            if (isFirst) {
                part.setHideTrans(true);
                isFirst = false;
            } else {
                part.setHideTrans(false);
            }
            part.setPxTimeScale(StarVideoConfig.savePxTimeScale);
            part.update();
            part.postLocationData(currentX, trackPartYPadding, currentX, trackPartYPadding);
            currentX += part.getTrackWidth();
        }
        partSwapCursor.setTopY(trackPartYPadding);
        trackWidth = currentX;
        if (xScroll > trackWidth) {
            xScroll = trackWidth;
        }
        for (TrackPart part : effectTracks) {
            iniTrackPartLocation(part);
        }
    }

    /**
     * For a selected video sticker whose end time has changed, places its track again and updates
     * it. Other parts are left unchanged.
     */
    public void updateSelectPartTime() {
        if (selectTrackPart != null && selectTrackPart.getPart() instanceof TouchVideoSticker) {
            TouchVideoSticker sticker = (TouchVideoSticker) selectTrackPart.getPart();
            if (sticker.isChangeEndTime()) {
                iniTrackPartLocation(selectTrackPart);
                selectTrackPart.update();
            }
        }
    }

    /**
     * Runs the step on the handler's thread and then repaints. Animation steps repost themselves
     * through this until their duration is used up.
     */
    public void runInMainAndRepaint(Runnable runnable) {
        handler.post(() -> {
            runnable.run();
            invalidate();

        });
    }

    /**
     * Attaches a show or hide animation before changing visibility, clearing any running one
     * first.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            Animation showAnim = AnimationUtils.loadAnimation(getContext(), R.anim.show_anim);
            clearAnimation();
            setAnimation(showAnim);
        } else {
            Animation hideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.hide_anim);
            clearAnimation();
            setAnimation(hideAnim);
        }
        super.setVisibility(visibility);
    }

    /**
     * Logs each project filter part's duration, one per line, at error level.
     */
    public void printing() {
        String s = "\n";
        for (int i = 0; i < videoProject.getFilterPartCount(); i++) {
            s += " index=" + i + " effectTime=" + (videoProject.getFilterPart(i).getEndTime() - videoProject.getFilterPart(i).getStartTime());
            s += "\n";
        }
        Log.e("TAG", s);
    }

    /**
     * Cubic ease-in: changeValue times (playTime/duration) cubed, plus startValue.
     */
    public double easeIn(double playTime, double startValue, double changeValue, double duration) {
        return changeValue * (playTime /= duration) * playTime * playTime + startValue;
    }

    /**
     * Cubic ease-out: changeValue * ((t/d - 1)^3 + 1) + startValue. For example, halfway through
     * (150 of 300 ms) it gives 87.5% of the change, so motion slows toward the end.
     */
    public double easeOut(double playTime, double startValue, double changeValue, double duration) {
        return changeValue * ((playTime = playTime / duration - 1) * playTime * playTime + 1) + startValue;
    }


    /**
     * Cubic ease-in-out: it accelerates through the first half of the duration and decelerates
     * through the second, reaching half the change at the midpoint.
     */
    public double easeInOut(double playTime, double startValue, double changeValue, double duration) {
        if ((playTime /= duration / 2) < 1)
            return changeValue / 2 * playTime * playTime * playTime + startValue;
        return changeValue / 2 * ((playTime -= 2) * playTime * playTime + 2) + startValue;
    }
}
