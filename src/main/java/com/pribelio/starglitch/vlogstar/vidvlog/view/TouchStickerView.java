/*
 * Draws the video stickers that are visible at the current playback time and turns touches into
 * selecting, reordering, moving, scaling, rotating or recording a motion path for them.
 * setVideoProject must be called first, because ACTION_DOWN is refused while there is no project.
 * A touch first hit-tests the stickers from the top down and selects one. ACTION_MOVE then either
 * holds for longTouchTime and starts recording (playback is started through the listener and
 * playTime samples the dragged center each frame) or moves past a small threshold and edits the
 * sticker's transform directly. ACTION_UP snaps near-right-angle rotations and resets the gesture
 * state through stopRecord.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import nobo.svideop.lib.sticker.transform.RotateGestureDetector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.alriro.ffplayerlib.core.Project;
import mobi.alriro.ffplayerlib.resource.StickerShowState;
import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;
import mobi.alriro.ffplayerlib.resource.VideoSticker;

import nobo.svideop.animtext.AnimTextSticker;
import nobo.svideop.lib.sticker.transform.Vector2D;
import nobo.svideop.lib.sysutillib.DensityUtil;

public class TouchStickerView extends View {

    /**
     * Replaces the empty list built in iniView with the project's sticker list, so drawing, hit
     * tests, add, delete and double-tap reordering all work on that list from then on.
     */
    public void setVideoProject(Project videoProject) {
        this.videoProject = videoProject;
        videoStickerList=videoProject.getVideoStickers();
    }

    private Project videoProject;
    /**
     * Playback position in milliseconds, set by playTime or playAnimText; each sticker is visible
     * and touchable only while it lies inside the sticker's inclusive start and end times.
     */
    private long nowTime;
    private List<VideoSticker> videoStickerList;
    private TouchStickerListener listener;
    private AnimTextSticker previewAnimText;
    private GestureDetector mGesture;
    private RotateGestureDetector mRotateDetector;
    private float mScaleFactor = 1.f;
    /**
     * Sticker selected by the previous gesture, add or select call; its border is hidden when a
     * different sticker is touched.
     */
    private TouchVideoSticker lastSeletVideoSticker;
    private TouchVideoSticker seletVideoSticker;

    private float mRotationDegrees;
    /**
     * Wall-clock time of ACTION_DOWN, used to time the long press; set to -1 once the gesture's
     * mode is decided or stopped.
     */
    private long firstTimestamp;
    /**
     * Milliseconds a finger must stay down before a move switches to path recording.
     */
    private long longTouchTime=1200L;
    private PointF touchPoint;
    /**
     * Position dragged by finger deltas; null means the current gesture has nothing to transform,
     * and ACTION_MOVE then returns false.
     */
    private PointF stickerCenter;
    private PointF sCenter;
    private ActionType actionType = ActionType.NONE;
    /**
     * Working transform taken from the selected sticker at ACTION_DOWN and changed in place by
     * pinch and rotate steps; stopRecord clears it.
     */
    private Matrix scaleAndRotateMat;
    boolean isTwoTouch;
    /**
     * Finger distance at the previous two-finger move; 0 means there is no baseline yet.
     */
    private float twoTouchLength;
    private PointF mCenter;
    /**
     * Per-event movement threshold, 1 dp converted to pixels in iniView; at density 3 it is 3 px.
     */
    private float longTouchLocationBorder = 1.0f;
    /**
     * When true, a long press never starts recording, so only location changes can follow.
     */
    boolean isLockLocationState;
    /**
     * Margin in milliseconds before the project's end; inside it, new touches are refused and
     * active gestures stop.
     */
    private long timeBorderOffset=100L;
    /**
     * When true, every event is handed to the base View and stickers ignore touch.
     */
    boolean isLockTouch = false;

    public TouchStickerView(Context context) {
        super(context);
        iniView();
    }

    public boolean isLockLocationState() {
        return isLockLocationState;
    }

    public void setLockLocationState(boolean lockLocationState) {
        isLockLocationState = lockLocationState;
    }

    public TouchStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    /**
     * Euclidean distance, e.g. (0,0) to (3,4) gives 5.
     */
    private float distance(PointF a, PointF b) {
        return (float) Math.sqrt((b.x - a.x) * (b.x - a.x) + (b.y - a.y) * (b.y - a.y));
    }

    /**
     * Reads the rotation from the matrix values: for a rotation of θ, Android stores cos θ in
     * MSCALE_X and -sin θ in MSKEW_X, so the result is -θ, rounded to whole degrees. A uniform
     * scale does not change it.
     */
    private float getMatAngle(Matrix mat){
        float[] values = new float[9];
        mat.getValues(values);
        return Math.round(Math.atan2(values[Matrix.MSKEW_X], values[Matrix.MSCALE_X])*(180/Math.PI));
    }

    /**
     * Maps the center of the sticker's untransformed bounds through its show matrix at nowTime to
     * get the on-screen pivot. Callers only invoke it when both a selection and a working matrix
     * exist.
     */
    private PointF getSpriteCenter() {
        if (scaleAndRotateMat != null && seletVideoSticker != null) {
            RectF mSourceRect = new RectF(0, 0, seletVideoSticker.getWidth(), seletVideoSticker.getHeight());
            Matrix m = seletVideoSticker.getShowMatrix(nowTime);
            float[] f = new float[]{mSourceRect.centerX(), mSourceRect.centerY()};
            m.mapPoints(f);
            return new PointF(f[0], f[1]);
        }
        return null;
    }

    private void iniView(){
        videoStickerList = new ArrayList<>();
        touchPoint = new PointF();
        sCenter = new PointF();
        longTouchLocationBorder = DensityUtil.dp2px(getContext(), longTouchLocationBorder);
        mRotateDetector = new RotateGestureDetector(getContext(), new RotateListener());
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // onDown returns true so the detector keeps following the sequence and can recognise a
        // double tap.
        mGesture = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent motionEvent) {
                return true;
            }

            // Hit-tests from the end of the list, because onDraw paints later entries on top. The
            // hit sticker is moved to the end so it is drawn above the others and wins later hit
            // tests.
            @Override
            public boolean onDoubleTap(MotionEvent motionEvent) {
                List<VideoSticker> reversedStickerList = new ArrayList<>(videoStickerList);
                Collections.reverse(reversedStickerList);
                VideoSticker touchSticker = null;
                for (VideoSticker videoSticker : reversedStickerList) {
                    if (videoSticker.getStartTime() <= nowTime && nowTime <= videoSticker.getEndTime() && videoSticker.contains(motionEvent.getX(), motionEvent.getY(), nowTime)) {
                        touchSticker = videoSticker;
                        break;
                    }
                }

                if (touchSticker != null) {
                    videoStickerList.remove(touchSticker);
                    videoStickerList.add(touchSticker);
                    invalidate();
                }
                return true;
            }
        });
    }

    /**
     * Hides every border and drops the selection; lastSeletVideoSticker is kept.
     */
    public void cancelSelectVideoSticker(){
        for (int i = 0; i <videoStickerList.size() ; i++) {
            videoStickerList.get(i).setShowBorder(false);
        }
        seletVideoSticker=null;
        invalidate();
    }

    public void setListener(TouchStickerListener listener) {
        this.listener = listener;
    }

    public void setPreviewAnimText(AnimTextSticker previewAnimText){
        this.previewAnimText = previewAnimText;
    }

    public void setLockTouch(boolean b) {
        isLockTouch = b;
    }

    /**
     * onPause comes from stopRecord, onPlay when recording starts, selectSticker on each hit, the
     * edit and close callbacks for those touch types, and updateStickerTime when a sticker's end
     * time changes.
     */
    public interface TouchStickerListener{
        void onPause();
        void onPlay();
        void selectSticker(VideoSticker videoSticker);
        void onClickEidt(AnimTextSticker videoSticker);
        void onCloseEidt(VideoSticker videoSticker);
        void updateStickerTime();
    }

    /**
     * Gesture phase: LONG_TOUCH lasts from ACTION_DOWN until a move decides between RECORD_ING and
     * CHANGE_STICKER_LOCATION.
     */
    protected enum ActionType{
        NONE, LONG_TOUCH, RECORD_ING, CHANGE_STICKER_LOCATION
    }

    /**
     * Resets the gesture on every ACTION_UP or near-end stop, and calls onPause even if nothing
     * was recorded.
     */
    private void stopRecord(){
        if (listener!=null){
            listener.onPause();
        }
        firstTimestamp=-1;
        scaleAndRotateMat=null;
        actionType = ActionType.NONE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // While a preview text is set, only the preview is drawn and the sticker list is hidden.
        if(previewAnimText==null){
            for (VideoSticker videoSticker : videoStickerList) {
                if (videoSticker.getStartTime() <= nowTime && nowTime <= videoSticker.getEndTime()){
                    videoSticker.draw(canvas,nowTime);
                }
            }
        }else {
            previewAnimText.draw(canvas, nowTime);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Gives every sticker in the current list the view's size as its canvas size.
        if(videoStickerList!=null){
            for (VideoSticker videoSticker : videoStickerList) {
                videoSticker.setCanvasWidth(w);
                videoSticker.setCanvasHeight(h);
            }
        }
    }

    /**
     * Time advances only while a preview exists; otherwise the call does nothing.
     */
    public void playAnimText(long timeMs){
        if(previewAnimText!=null){
            nowTime = timeMs;
            invalidate();
        }
    }

    /**
     * With a 10000 ms project, time 9950 is past 9900, so any active gesture stops. Before that
     * point, a recording appends the dragged center at each played frame, even when the finger is
     * still.
     */
    public void playTime(long time){
        nowTime = time;
        if(videoProject!=null){
            if(time> videoProject.getDuration()-timeBorderOffset){
                if(actionType != ActionType.NONE){
                    stopRecord();
                }
            }else{
                if(actionType == ActionType.RECORD_ING){
                    if(seletVideoSticker!=null){
                        if(stickerCenter!=null){
                            seletVideoSticker.addTouchPoint(stickerCenter.x,stickerCenter.y,time);
                        }
                    }
                }
            }
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(isLockTouch)
            return super.onTouchEvent(event);

        // Both detectors see the event first, so the double tap and the rotation delta used below
        // reflect this event.
        mGesture.onTouchEvent(event);
        mRotateDetector.onTouchEvent(event);
        // A finger being added or lifted resets the distance baseline, so the next pinch step does
        // not compare different finger pairs.
        if(event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) twoTouchLength = 0;
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            // Returning false here declines the whole touch sequence.
            if(videoProject==null || nowTime >videoProject.getDuration()-timeBorderOffset)return false;
            touchPoint.x = event.getX();
            touchPoint.y = event.getY();
            firstTimestamp = System.currentTimeMillis();
            actionType = ActionType.LONG_TOUCH;
            stickerCenter = null;
            // Hit-tests topmost first, the same way as the double-tap handler.
            List<VideoSticker> reversedStickerList = new ArrayList<>(videoStickerList);
            Collections.reverse(reversedStickerList);
            VideoSticker touchSticker = null;
            for (VideoSticker videoSticker : reversedStickerList) {
                if (videoSticker.getStartTime() <= nowTime && nowTime <= videoSticker.getEndTime() && videoSticker.contains(event.getX(), event.getY(), nowTime)) {
                    touchSticker = videoSticker;
                    break;
                }
            }
            // Only touch-capable stickers react; a miss returns false and leaves the current
            // selection as it is.
            if (touchSticker instanceof TouchVideoSticker) {
                if(lastSeletVideoSticker!=null){
                    lastSeletVideoSticker.setShowBorder(false);
                }
                seletVideoSticker = (TouchVideoSticker) touchSticker;
                seletVideoSticker.setShowBorder(true);

                // Edit and close types only notify the listener and leave stickerCenter null, so
                // the following moves are ignored. Any other type seeds the working matrix and
                // drag center.
                if(seletVideoSticker.getTouchType() == VideoSticker.TouchType.EDIT && seletVideoSticker.isShowBorder()){
                    if(seletVideoSticker instanceof AnimTextSticker && listener!=null){
                        listener.onClickEidt((AnimTextSticker)seletVideoSticker);
                        invalidate();
                    }

                }else if(seletVideoSticker.getTouchType() == VideoSticker.TouchType.CLOSE && seletVideoSticker.isShowBorder() && seletVideoSticker instanceof VideoSticker){
                    if(listener!=null){
                        listener.onCloseEidt(seletVideoSticker);
                        invalidate();
                    }

                }else {
                    scaleAndRotateMat = seletVideoSticker.getScaleAndRotateMat(nowTime);
                    PointF pointLocation = seletVideoSticker.getPointLocation(nowTime);
                    // The sticker's recorded location at nowTime is preferred; the finger position
                    // is used only when there is none.
                    if(pointLocation!=null){
                        stickerCenter=new PointF(pointLocation.x,pointLocation.y);
                    }else {
                        stickerCenter=new PointF(touchPoint.x,touchPoint.y);
                    }
                }
                if(listener!=null){
                    if(seletVideoSticker!=null){
                        listener.selectSticker(seletVideoSticker);
                        invalidate();
                    }
                }
                return true;
            }
            return false;
        }else if(event.getAction() == MotionEvent.ACTION_MOVE){
            if(stickerCenter==null)
                return false;

            // These deltas are measured from the previous move, not from ACTION_DOWN, because
            // touchPoint is updated after each move.
            float moveX = event.getX() - touchPoint.x;
            float moveY = event.getY() - touchPoint.y;
            float a = Math.abs(moveX);
            float b = Math.abs(moveY);
            stickerCenter.x += moveX;
            stickerCenter.y += moveY;
            // Decision phase: a finger held 1300 ms starts recording. After 500 ms, a 4 px step at
            // density 3 is over the 3 px threshold and switches to location change, while a 3 px
            // step is not and waits.
            if(actionType == ActionType.LONG_TOUCH || isLockLocationState) {
                if((System.currentTimeMillis() - firstTimestamp >= longTouchTime) && !isLockLocationState){
                    // Marks the end time as adjustable and starts playback, so playTime samples
                    // stickerCenter.
                    actionType = ActionType.RECORD_ING;
                    firstTimestamp = -1;
                    if(seletVideoSticker!=null){
                        seletVideoSticker.setChangeEndTime(true);
                    }
                    if(listener!=null){
                        listener.onPlay();
                    }
                }else if(a>longTouchLocationBorder || b>longTouchLocationBorder){
                    actionType = ActionType.CHANGE_STICKER_LOCATION;
                    firstTimestamp = -1;
                    // A copy of the down-time matrix becomes the working matrix and is given to
                    // the new location state.
                    Matrix mat = new Matrix(scaleAndRotateMat);
                    if(seletVideoSticker!=null){
                        // With end 5000 and now 4900, the gap of 100 is under 120, so a state is
                        // added at nowTime. Otherwise earlier edits after the start time are
                        // discarded and one state is placed at the start time.
                        if(Math.abs(seletVideoSticker.getEndTime()-nowTime)<120){//时间接近结束时,加点
                            if(seletVideoSticker.isChangeEndTime()){
                                if(seletVideoSticker.reTouchDataEnd(nowTime)){
                                    if(listener!=null){
                                        listener.updateStickerTime();
                                    }
                                }
                            }
                            StickerShowState ssl = new StickerShowState();
                            ssl.matrix = mat;
                            ssl.startTime = nowTime;
                            seletVideoSticker.addStickerLocat(ssl);
                            scaleAndRotateMat = mat;
                        }else {
                            //时间刚开始时清除之后的
                            //删除触摸时记录的点
                            long startTime=seletVideoSticker.getStartTime();
                            seletVideoSticker.delLaterLocation(startTime);
                            seletVideoSticker.delLaterTouchLocation(startTime);
                            //停止动画，开始变换贴纸
                            StickerShowState ssl = new StickerShowState();
                            ssl.matrix = mat;
                            ssl.startTime = startTime;
                            seletVideoSticker.addStickerLocat(ssl);
                            scaleAndRotateMat = mat;
                            if(seletVideoSticker!=null){
                                seletVideoSticker.setChangeEndTime(false);
                            }
                        }
                    }
                }
            }
            if(seletVideoSticker != null) {
                if(actionType==ActionType.CHANGE_STICKER_LOCATION) {
                    if(scaleAndRotateMat!=null) {
                        // Pinch: scales about the sprite center by the distance ratio, and rotates
                        // by the negated delta that RotateListener stored from this event.
                        if (event.getPointerCount() >= 2) {
                            isTwoTouch = true;
                            PointF touch2 = new PointF(event.getX(0), event.getY(0));
                            PointF touch3 = new PointF(event.getX(1), event.getY(1));
                            mCenter = getSpriteCenter();
                            float two2two = distance(touch2, touch3);
                            // twoTouchLength is 0 on the first two-finger move, because ACTION_UP
                            // and pointer down or up reset it, so the first frame scales by 1 instead of jumping. With
                            // fingers 200 px apart and then 250 px apart, the factor is 1.25.
                            if (twoTouchLength != 0) {
                                mScaleFactor = two2two / twoTouchLength;
                            } else {
                                mScaleFactor = 1;
                            }
                            scaleAndRotateMat.postScale(mScaleFactor
                                    , mScaleFactor, mCenter.x, mCenter.y);
                            scaleAndRotateMat.postRotate(-mRotationDegrees, mCenter.x, mCenter.y);
                            twoTouchLength = two2two;
                        } else {//缩放
                            // One-finger handle drag: with center (100,100), previous finger
                            // (200,100) and current (100,300), the distances 100 and 200 give
                            // scale 2, and the vectors (100,0) and (0,200) give a 90-degree turn.
                            if (seletVideoSticker.getTouchType() == VideoSticker.TouchType.ROTATE) {
                                mCenter = getSpriteCenter();
                                float distanceCLast = distance(mCenter, touchPoint);
                                float distanceC = distance(mCenter, new PointF(event.getX(), event.getY()));
                                mScaleFactor = distanceC / distanceCLast;

                                Vector2D a1 = new Vector2D(mCenter.x, mCenter.y);
                                Vector2D b1 = new Vector2D(touchPoint.x, touchPoint.y);
                                b1.subtract(a1);
                                Vector2D c1 = new Vector2D(event.getX(), event.getY());
                                c1.subtract(a1);
                                float rotation = (float) Math.toDegrees(c1.angleTo(b1));
                                scaleAndRotateMat.postScale(mScaleFactor, mScaleFactor, mCenter.x, mCenter.y);
                                scaleAndRotateMat.postRotate(rotation, mCenter.x, mCenter.y);
                            } else if (!isTwoTouch) {//移动
                                seletVideoSticker.addTouchPoint(stickerCenter.x,stickerCenter.y,nowTime);
                            }
                        }
                    }
                } else if (actionType==ActionType.RECORD_ING){
                    // While recording, moves also append points, in addition to those added by
                    // playTime.
                    seletVideoSticker.addTouchPoint(stickerCenter.x,stickerCenter.y,nowTime);
                }
                touchPoint.x = event.getX();
                touchPoint.y = event.getY();
            }
            invalidate();
            return true;
        }else if (event.getAction() == MotionEvent.ACTION_UP){
            isTwoTouch = false;
            twoTouchLength=0;
            // Because getMatAngle returns the negative, a turn of 85 degrees reads as -85. This is
            // within 10 of -90, so postRotate(5) completes a 90-degree turn.
            if(seletVideoSticker!=null && actionType==ActionType.CHANGE_STICKER_LOCATION &&scaleAndRotateMat!=null){
                mCenter = getSpriteCenter();
                float angle=getMatAngle(scaleAndRotateMat);
                // snap the rotation to the nearest right angle when within 10 degrees
                for (int i = -360; i <=360 ; i=i+90) {
                    if(Math.abs(i-angle)<10){
                        scaleAndRotateMat.postRotate(angle-i, mCenter.x, mCenter.y);
                    }
                }
            }
            // Kept so its border can be hidden when another sticker is touched next.
            lastSeletVideoSticker=seletVideoSticker;
            stopRecord();
        }
        // ACTION_UP and other actions fall through to false.
        return false;
    }

    /**
     * The sticker must be a TouchVideoSticker or the cast throws. It becomes both the current and
     * the last selection.
     */
    public void addVideoSticker(VideoSticker videoSticker) {
        if(seletVideoSticker!=null)seletVideoSticker.setShowBorder(false);

        videoStickerList.add(videoSticker);
        seletVideoSticker = (TouchVideoSticker)videoSticker;
        lastSeletVideoSticker=seletVideoSticker;
        invalidate();
    }

    /**
     * Clears all borders first, so exactly one sticker shows its border afterwards.
     */
    public void selectVideoSticker(VideoSticker videoSticker) {
        cancelSelectVideoSticker();

        seletVideoSticker = (TouchVideoSticker)videoSticker;
        seletVideoSticker.setShowBorder(true);
        lastSeletVideoSticker=seletVideoSticker;
    }

    /**
     * Removes and releases the sticker, clears any external touch listener and drops the
     * selection.
     */
    public void delVideoSticker(VideoSticker videoSticker) {
        videoStickerList.remove(videoSticker);
        videoSticker.release();
        setOnTouchListener(null);
        if(seletVideoSticker!=null)seletVideoSticker.setShowBorder(false);
        seletVideoSticker = null;
        invalidate();
    }

    /**
     * Stores the rotation delta reported for the latest event; the two-finger branch of
     * ACTION_MOVE reads it.
     */
    private class RotateListener extends RotateGestureDetector.SimpleRotateListener {
        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            mRotationDegrees = detector.getRotationDegreesDelta();
            return true;
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mScaleFactor = detector.getScaleFactor();
            return true;
        }
    }

}
