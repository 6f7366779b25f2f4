/*
 * Draws the video stickers that are visible at the current time, and lets touches select a sticker
 * or edit its placement. ACTION_DOWN finds stickers under the finger. For a sticker showing its
 * border, it takes that sticker's placement state for the current time into nowSL. ACTION_MOVE
 * then changes nowSL.matrix: a drag translates it, and the ROTATE handle scales and rotates it
 * about the sticker's mapped center. The CLOSE handle deletes that placement on touch-down.
 * playTime sets the time, clears every sticker's changeLocation flag and redraws. The listener
 * hears of each touch-down, each selection and each close.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.StickerShowState;
import mobi.alriro.ffplayerlib.resource.VideoSticker;

import nobo.svideop.lib.sticker.transform.Vector2D;

public class DrawStickerView extends View {
    /**
     * The sticker hit on the last ACTION_DOWN. It is cleared by addVideoSticker and
     * delVideoSticker, but not by a touch that misses.
     */
    private VideoSticker seletVideoSticker;
    private List<VideoSticker> videoStickerList;
    private long nowTime;

    private PointF sCenter;
    private PointF mCenter;

    private PointF touchPoint;// 手按下屏幕的坐标

    /**
     * Placement whose matrix ACTION_MOVE edits. It is taken on touch-down of a bordered sticker.
     */
    private StickerShowState nowSL;

    private float mScaleFactor = 1f;// 缩放系数

    public DrawStickerView(Context context) {
        super(context);
        iniView();
    }

    public DrawStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        videoStickerList = new ArrayList<>();

        touchPoint = new PointF();
        sCenter = new PointF();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        for (VideoSticker videoSticker : videoStickerList) {
            // The visibility window includes both ends, so a sticker shows at exactly its start
            // time and at exactly its end time.
            if (videoSticker.getStartTime() <= nowTime && nowTime <= videoSticker.getEndTime()) {
                videoSticker.draw(canvas, nowTime);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (listener != null) {
                listener.onTouch();
            }
            // The loop does not stop on a hit without a border. A later overlapping sticker can
            // replace the selection, and selectSticker may fire more than once for one press.
            for (VideoSticker videoSticker : videoStickerList) {
                if (videoSticker.getStartTime() <= nowTime && nowTime <= videoSticker.getEndTime()) {
                    if (videoSticker.contains(event.getX(), event.getY(), nowTime)) {
                        seletVideoSticker = videoSticker;
                        if (seletVideoSticker.isShowBorder()) {
                            nowSL = videoSticker.getPreviousStickerLocation(nowTime);
                            StickerShowState lastSL = seletVideoSticker.getLastStickerLocation();
                            // Runs only on the first touch since the last playTime, and only when
                            // the placement found differs from the sticker's last one. In that
                            // case the placement's matrix is replaced by the matrix shown at this
                            // time.
                            if (!seletVideoSticker.isChangeLocation()) {
                                if (lastSL != nowSL) {
                                    nowSL.matrix = videoSticker.getShowMatrix(nowTime);
                                }
                            }

                            touchPoint.x = event.getX();
                            touchPoint.y = event.getY();

                            // Setting the flag makes later touches before the next playTime skip
                            // the re-seeding above, so edits already made to the matrix are kept.
                            seletVideoSticker.setChangeLocation(true);

                            if (seletVideoSticker.getTouchType() == VideoSticker.TouchType.ROTATE) {
                                // 缩放手势开始
                                mCenter = getSpriteCenter();
                                if (mCenter != null && sCenter != null) {
                                    sCenter.set(mCenter);
                                }
                            } else if (seletVideoSticker.getTouchType() == VideoSticker.TouchType.CLOSE) {
                                // 删除图标
                                // 减去当前
                                if (nowSL != null) {
                                    // Only the placement for this time is removed. The sticker
                                    // itself stays in the list, and the listener decides what
                                    // happens next.
                                    seletVideoSticker.delStickerLocation(nowSL);
                                    if (listener != null) {
                                        listener.onClose(seletVideoSticker);
                                    }
                                }
                            }
                            // Returning true claims the gesture. Android sends the following
                            // ACTION_MOVE events to this view only because ACTION_DOWN returned
                            // true here.
                            return true;
                        } else {
                            if (listener != null) {
                                listener.selectSticker(seletVideoSticker);
                                invalidate();
                            }
                        }

                    }
                }
            }

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

            // touchPoint is reset at the end of every move, so these offsets measure only the
            // movement since the previous event.
            float offsetX = event.getX() - touchPoint.x;

            float offsetY = event.getY() - touchPoint.y;


            if (seletVideoSticker != null) {
                if (nowSL != null) {
                    mCenter = getSpriteCenter();
                    if (seletVideoSticker.getTouchType() == VideoSticker.TouchType.ROTATE) {//旋转
                        /******************* 缩放倍数计算 *******************/
                        // 中心点到最初触摸点的距离
                        float initialSpan = distance(mCenter, touchPoint);
                        // 中心点到现在位置的距离
                        float currentSpan = distance(mCenter, new PointF(event.getX(), event.getY()));
                        // This is the ratio of the new and previous distances from the center. For
                        // example, 100 px growing to 110 px gives 1.1. It is applied on top of the
                        // matrix at each move, so the scales multiply together across the drag.
                        mScaleFactor = currentSpan / initialSpan;

                        /******************* 旋转角度计算 *******************/
                        Vector2D oldVector = new Vector2D(mCenter.x, mCenter.y);// 中心点
                        Vector2D newVector = new Vector2D(touchPoint.x, touchPoint.y);// 上一次触摸点

                        newVector.subtract(oldVector);// 老手指到中点的坐标系转换
                        Vector2D newVector2 = new Vector2D(event.getX(), event.getY());
                        newVector2.subtract(oldVector);// 当前手指到中点的坐标系转换
                        // The angle between the center→previous-finger and center→current-finger
                        // vectors, converted to degrees.
                        float rotateAngle = (float) Math.toDegrees(newVector2.angleTo(newVector));// 手指移动的偏转角度

                        // 设置缩放倍数
                        nowSL.matrix.postScale(mScaleFactor, mScaleFactor, mCenter.x, mCenter.y);
                        // 设置旋转角度
                        nowSL.matrix.postRotate(rotateAngle, mCenter.x, mCenter.y);

                    } else {
                        // For a drag, the offsets in pixels since the last event move the
                        // placement directly.
                        nowSL.matrix.postTranslate(offsetX, offsetY);
                    }
                }
            }

            // Storing the current point makes the next move measure only the new movement.
            touchPoint.x = event.getX();
            touchPoint.y = event.getY();

            invalidate();
            return true;
        }
        // ACTION_DOWN with no bordered hit returns false, as do ACTION_UP and other actions. After
        // such a down, this view gets no further events from that gesture.
        return false;
    }

    private float distance(PointF a, PointF b) {
        return (float) Math.sqrt((b.x - a.x) * (b.x - a.x) + (b.y - a.y) * (b.y - a.y));
    }

    /**
     * Maps the center of the sticker's unscaled rectangle through the placement matrix. For
     * example, a 200×100 sticker with a translate of (50,30) gives (150,80). It returns null when
     * there is no placement or no selection.
     */
    private PointF getSpriteCenter() {
        if (nowSL != null) {
            if (seletVideoSticker != null) {
                RectF rectf = new RectF(0, 0, seletVideoSticker.getWidth(), seletVideoSticker.getHeight());
                Matrix matrix = nowSL.matrix;
                float[] center = new float[]{rectf.centerX(), rectf.centerY()};
                matrix.mapPoints(center);
                return new PointF(center[0], center[1]);
            }

        }
        return null;
    }

    public void addVideoSticker(VideoSticker sp) {
        videoStickerList.add(sp);
        seletVideoSticker = null;
        invalidate();
    }

    /**
     * release is called on the sticker, so callers must not draw or reuse it afterwards.
     */
    public void delVideoSticker(VideoSticker sp) {
        videoStickerList.remove(sp);
        sp.release();
        seletVideoSticker = null;
        invalidate();
    }

    public List<VideoSticker> getVideoStickerList() {
        return videoStickerList;
    }

    /**
     * Clearing every flag means the next touch seeds the placement matrix again for the new time.
     */
    public void playTime(long nowTime) {
        this.nowTime = nowTime;
        for (VideoSticker videoSticker : videoStickerList) {
            videoSticker.setChangeLocation(false);
        }
        invalidate();
    }

    /**
     * Only swaps the list reference. The selection is kept and no redraw is requested.
     */
    public void setVideoStickerList(List<VideoSticker> videoStickerList) {
        this.videoStickerList = videoStickerList;

    }


    /**
     * onTouch fires on every ACTION_DOWN, before hit-testing. selectSticker and onClose fire as
     * described in onTouchEvent.
     */
    public interface DrawStickerListener {
        public void selectSticker(VideoSticker videoSticker);

        public void onClose(VideoSticker videoSticker);

        public void changeLocation();

        void onTouch();
    }

    public void setListener(DrawStickerListener listener) {
        this.listener = listener;
    }

    private DrawStickerListener listener;
}
