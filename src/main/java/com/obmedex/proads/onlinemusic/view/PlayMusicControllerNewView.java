/*
 * A two-thumb range bar for picking a start and end time within a music track, with a white
 * overlay showing how far playback has reached. Layout depends on the view's size, so onDraw
 * recomputes it on every pass; on the first pass (isCreate) it also spreads the thumbs across the
 * whole track. onTouchEvent moves the grabbed thumb, converts its pixel position to a time using
 * musicTime, and reports it through the listener. setTime supplies the track length and shows the
 * thumbs, setPlayProgress maps a playback position to pixels, and updateView redraws from any
 * thread.
 */
package com.obmedex.proads.onlinemusic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.obmedex.proads.onlinemusic.R;
import com.obmedex.proads.onlinemusic.utils.MusicSysConfig;

import nobo.svideop.lib.sysutillib.DensityUtil;

public class PlayMusicControllerNewView extends View {
    /**
     * mFlag holds one of these codes; CLICK_INVALID means no thumb is being dragged.
     */
    private static final int CLICK_INVALID = -1;
    protected static final int CLICK_LEFT = 1;
    protected static final int CLICK_LINE = 3;
    protected static final int CLICK_PLAY = 0;
    protected static final int CLICK_RIGHT = 2;
    /**
     * Set while the right thumb sits at the minimum gap from the left one. While it is true the
     * left thumb cannot be grabbed, and it is drawn beneath the right thumb.
     */
    protected boolean above;
    /**
     * Usable track length. Thumb centres range from operationWidth / 2 to bgBarWidth +
     * operationWidth / 2, so each half-thumb stays inside the view.
     */
    protected float bgBarWidth;
    protected OnMusicPlayControllerListener listener;
    protected Drawable left;
    protected int mFlag = -1;
    protected int mHeight;
    protected float mLeftThumbX;
    protected float mLeftThumbY;
    protected Paint mBarPaint;
    protected Paint mBgBarPaint;
    protected Paint mButtonPaint;
    protected Paint mPlayBarPaint;
    /**
     * An x coordinate in pixels, not a length: the right end of the played region.
     */
    protected float mPlayDistance;
    protected float mPlayEndX; //线结束的点位置
    protected float mPlayEndY;
    protected float mPlayThumbX;
    protected float mPlayThumbY;
    protected float mRightThumbX;
    protected float mRightThumbY;
    /**
     * The largest allowed span between the thumbs. It is set to the full bgBarWidth, so dragging
     * past it slides both thumbs together.
     */
    protected float mValidDistance;
    protected int mWidth;
    /**
     * Track length in the same unit as the times reported to the listener; it stays 0 until
     * setTime is called.
     */
    protected long musicTime;
    protected long playTime;
    protected Rect touchThumbLeftRect;
    protected Rect touchThumbRightRect;
    protected int bgBarColor = getResources().getColor(R.color.bar_bg);
    protected int barColor = getResources().getColor(R.color.bar);
    /**
     * Given in dp here and turned into pixels by the constructor.
     */
    protected float barHeight = 5F;
    protected float playSize = 16F;
    protected float operationWidth = 16F;
    /**
     * Taller thumb height (1.6 × operationWidth) used by the MusicSysConfig.isMymovie layout.
     */
    protected float operationHeight;
    private float thumbTopMagin = 3F;
    protected Rect thumbLeftRect;
    protected Rect thumbRightRect;
    protected RectF bgBarRect;
    protected RectF playRect;
    protected RectF selectRect;

    protected boolean showPlayThumb = true;
    /**
     * Smallest gap in pixels kept between the two thumbs.
     */
    protected int minSize = 10;
    /**
     * The width is unknown in the constructor, so the first onDraw places the thumbs and then
     * clears this flag.
     */
    protected boolean isCreate = true;
    protected Drawable right;

    public PlayMusicControllerNewView(Context context) {
        this(context, null);
    }

    public PlayMusicControllerNewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayMusicControllerNewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Each dp default from the field initialisers is replaced by its pixel equivalent for this
        // device.
        barHeight = DensityUtil.dpToPx(context, barHeight);
        playSize = DensityUtil.dpToPx(context, playSize);
        operationWidth = DensityUtil.dpToPx(context, operationWidth);
        operationHeight = operationWidth * 1.6F;
        minSize = DensityUtil.dpToPx(context, minSize);
        thumbTopMagin = DensityUtil.dpToPx(context, thumbTopMagin);
        left = getResources().getDrawable(R.mipmap.img_mymusic_left);
        right = getResources().getDrawable(R.mipmap.img_mymusic_right);


        mPlayBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG); //抗锯齿标志
        mPlayBarPaint.setColor(Color.WHITE);
        mPlayBarPaint.setStyle(Paint.Style.FILL);
        mBgBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mButtonPaint.setColor(Color.WHITE);
        mBgBarPaint.setStyle(Paint.Style.FILL);
        mBarPaint.setStyle(Paint.Style.FILL);

        // Provisional positions only; the first onDraw overwrites them once getWidth() is known.
        mLeftThumbX = operationWidth / 2;
        mRightThumbX = mLeftThumbX + operationWidth / 2;

        thumbLeftRect = new Rect();
        thumbRightRect = new Rect();

        touchThumbLeftRect = new Rect();
        touchThumbRightRect = new Rect();

        bgBarRect = new RectF();
        playRect = new RectF();

        selectRect = new RectF();
    }

    /**
     * The hit area is a square of side 2 × playSize centred on the play thumb.
     */
    private boolean touchPlay(MotionEvent event) {
        if (!showPlayThumb) {
            return false;
        }
        RectF rectF = new RectF(mPlayThumbX - playSize, mPlayThumbY - playSize, mPlayThumbX + playSize, mPlayThumbY + playSize);
        return rectF.contains(event.getX(), event.getY());
    }

    public int getBarColor() {
        return barColor;
    }

    public float getBarHeight() {
        return barHeight;
    }

    public int getBgBarColor() {
        return bgBarColor;
    }

    /**
     * 绘图
     *
     * @param canvas 画布
     */
    @Override
    protected void onDraw(Canvas canvas) {
        mWidth = getWidth();
        mHeight = getHeight();
        // Example: with a width of 1000 and operationWidth 48, bgBarWidth is 952 and thumb centres
        // run from 24 to 976.
        bgBarWidth = mWidth - operationWidth;
        // In the isMymovie layout the thumb y sits one bar height above the middle and the thumb
        // rects hang down from it; otherwise the rects are squares centred on the bar. mHeight / 2
        // is integer division.
        if (MusicSysConfig.isMymovie) {
            mLeftThumbY = mHeight / 2 - barHeight;
        } else {
            mLeftThumbY = mHeight / 2;
        }
        mRightThumbY = mLeftThumbY;
        if (this.isCreate) {
            this.mPlayThumbY = this.mLeftThumbY;
            this.mPlayEndY = this.mLeftThumbY;
            this.mLeftThumbX = this.operationWidth / 2.0f;
            this.mValidDistance = this.bgBarWidth;
            this.mRightThumbX = this.mLeftThumbX + this.mValidDistance;
            this.isCreate = false;
        }
        if (MusicSysConfig.isMymovie) {
            thumbLeftRect.set((int) (mLeftThumbX - operationWidth / 2),
                    (int) mLeftThumbY,
                    (int) (mLeftThumbX + operationWidth / 2),
                    (int) (mLeftThumbY + operationHeight));
            thumbRightRect.set((int) (mRightThumbX - operationWidth / 2),
                    (int) mRightThumbY,
                    (int) (mRightThumbX + operationWidth / 2),
                    (int) (mRightThumbY + operationHeight));
        } else {
            thumbLeftRect.set((int) (mLeftThumbX - operationWidth / 2),
                    (int) (mLeftThumbY - operationWidth / 2),
                    (int) (mLeftThumbX + operationWidth / 2),
                    (int) (mLeftThumbY + operationWidth / 2));
            thumbRightRect.set((int) (mRightThumbX - operationWidth / 2),
                    (int) (mRightThumbY - operationWidth / 2),
                    (int) (mRightThumbX + operationWidth / 2),
                    (int) (mRightThumbY + operationWidth / 2));
        }

        // The touch rects are the drawn thumb rects grown by 5dp on every side, which makes the
        // thumbs easier to grab.
        int touchMargin = DensityUtil.dpToPx(getContext(), 5);
        touchThumbLeftRect.set(thumbLeftRect.left - touchMargin, thumbLeftRect.top - touchMargin,
                thumbLeftRect.right + touchMargin, thumbLeftRect.bottom + touchMargin);
        touchThumbRightRect.set(thumbRightRect.left - touchMargin, thumbRightRect.top - touchMargin,
                thumbRightRect.right + touchMargin, thumbRightRect.bottom + touchMargin);

        // 背景
        mBgBarPaint.setColor(bgBarColor);
        mBarPaint.setColor(barColor);
        float top = barHeight;
        // The track is centred vertically, and a corner radius of half the bar height gives it
        // rounded ends.
        bgBarRect.set(operationWidth / 2, mHeight / 2f - top / 2, mWidth - operationWidth / 2, mHeight / 2f + top / 2);
        canvas.drawRoundRect(bgBarRect, top / 2, top / 2, mBgBarPaint);

        // 可选中滑块
        selectRect.set(mLeftThumbX, mHeight / 2f - top / 2, mRightThumbX, mHeight / 2f + top / 2);
        canvas.drawRoundRect(selectRect, top / 2, top / 2, mBarPaint);
        // The played region runs from the left thumb to mPlayDistance, which setPlayProgress or a
        // drag last set.
        mPlayEndX = mPlayDistance;
        // 已播放区域
        playRect.set(mLeftThumbX, mHeight / 2f - top / 2 - 1, mPlayEndX, mHeight / 2f + top / 2 + 1);
        canvas.drawRoundRect(playRect, top / 2, top / 2, mPlayBarPaint);


        // Thumbs appear only after setTime has cleared showPlayThumb. The drawing order decides
        // which thumb ends up on top.
        if (!showPlayThumb) {
            if (above) {
                left.setBounds(thumbLeftRect);
                left.draw(canvas);
                right.setBounds(thumbRightRect);
                right.draw(canvas);
            } else {
                right.setBounds(thumbRightRect);
                right.draw(canvas);
                left.setBounds(thumbLeftRect);
                left.draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // Rounded because Rect.contains takes int coordinates.
                int downX = Math.round(event.getX()); //取整数
                int downY = Math.round(event.getY());
                // The left rect is tested first, so where the two overlap the left thumb wins
                // unless above is set.
                if (touchThumbLeftRect.contains(downX, downY)) { //触摸点是否在这个矩形中
                    if (!above) {
                        mFlag = CLICK_LEFT;
                    }
                    if (listener != null) {
                        listener.onScrollPlayBefore();
                    }
                } else if (touchThumbRightRect.contains(downX, downY)) {
                    // Grabbing the right thumb moves the playback marker back to the left thumb.
                    mPlayDistance = mLeftThumbX;
                    mFlag = CLICK_RIGHT;
                    if (listener != null) {
                        listener.onScrollPlayBefore();
                    }
                }
                // Returning true on ACTION_DOWN is what makes the view receive the later MOVE and
                // UP events.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mFlag == CLICK_LEFT) {
                    // Left drag: clamp to the track start, stay at least minSize short of the
                    // right thumb, or slide both thumbs when the span would exceed mValidDistance.
                    if (event.getX() <= operationWidth / 2) {
                        mLeftThumbX = operationWidth / 2;
                    } else if (mRightThumbX - event.getX() < mValidDistance || event.getX() < operationWidth / 2) {
                        if (event.getX() >= mRightThumbX - minSize) {
                            mLeftThumbX = mRightThumbX - minSize;
                        } else {
                            mLeftThumbX = event.getX();
                        }
                    } else {
                        // The span would go past mValidDistance, so the right thumb follows and
                        // the span is kept.
                        mLeftThumbX = event.getX();
                        mRightThumbX = mLeftThumbX + mValidDistance;
                    }
                    mPlayDistance = mLeftThumbX;
                    if (listener != null) {
                        // Example: with operationWidth / 2 = 24, bgBarWidth 952, musicTime 190400
                        // and the left thumb at 500, (476 / 952) × 190400 gives 95200.
                        listener.onStartTime((long) (((mPlayDistance - operationWidth / 2) / bgBarWidth) * musicTime));
                        listener.onEndTime((long) (((mRightThumbX - operationWidth / 2) / bgBarWidth) * musicTime));
                    }
                    updateView();
                    return true;
                } else if (mFlag == CLICK_RIGHT) {
                    // Right drag: at the minimum gap, set above so the right thumb stays grabbable
                    // and on top; otherwise clamp to the track end, or pull the left thumb along
                    // once the span reaches mValidDistance.
                    if (event.getX() <= mLeftThumbX + minSize) {
                        mRightThumbX = mLeftThumbX + minSize;
                        above = true;
                    } else if (event.getX() >= (bgBarWidth + operationWidth / 2)) {
                        mRightThumbX = (bgBarWidth + operationWidth / 2);
                        above = false;
                    } else if (event.getX() - mLeftThumbX >= mValidDistance && event.getX() <= (bgBarWidth + operationWidth / 2)) {
                        mRightThumbX = event.getX();
                        mLeftThumbX = mRightThumbX - mValidDistance;
                        above = false;
                    } else {
                        mRightThumbX = event.getX();
                        above = false;
                    }
                    // Any right drag also resets playback to the left thumb's position.
                    mPlayDistance = mLeftThumbX;
                    if (listener != null) {
                        listener.onStartTime((long) (((mPlayDistance - operationWidth / 2) / bgBarWidth) * musicTime));
                        listener.onEndTime((long) (((mRightThumbX - operationWidth / 2) / bgBarWidth) * musicTime));
                    }
                    updateView();
                    return true;
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Only a drag that actually started ends with onScrollPlayAfter. A press on the
                // left thumb while above is set calls onScrollPlayBefore but gets no matching
                // after-call.
                if (mFlag == CLICK_LEFT || mFlag == CLICK_RIGHT) {
                    if (listener != null) {
                        listener.onScrollPlayAfter();
                    }
                }
                mFlag = CLICK_INVALID;
                updateView();
            // ACTION_UP falls through to here, so it returns false after resetting the drag state.
            default:
                return false;
        }
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;
    }

    /**
     * Takes pixels, since no dp conversion is done here. None of these setters redraws the view;
     * call updateView to see the change.
     */
    public void setBarHeight(float barHeight) {
        this.barHeight = barHeight;
    }

    public void setBgBarColor(int bgBarColor) {
        this.bgBarColor = bgBarColor;
    }

    //拖动条的监听操作
    public void setOnMusicPlayControllerListener(OnMusicPlayControllerListener listener) {
        this.listener = listener;
    }

    /**
     * Inverse of the time formula in onTouchEvent. Example: progress 95200 of 190400 gives 0.5 ×
     * 952 + 24 = 500. While musicTime is still 0, the float division gives NaN or infinity.
     */
    public void setPlayProgress(long progress) {
        mPlayDistance = ((((float) progress) / ((float) this.musicTime)) * (bgBarWidth)) + (operationWidth / 2);
        updateView();
    }

    /**
     * Uses the bgBarWidth and mHeight saved by the last onDraw. If called before the first draw,
     * those are 0, and the first onDraw then re-places the thumbs because isCreate is still set.
     */
    public void setTime(long musicTime) {
        this.musicTime = musicTime;
        showPlayThumb = false;

        // Uses the isMymovie y formula whatever the config, but the next onDraw recomputes the y
        // values anyway.
        mLeftThumbY = mHeight / 2 - barHeight;
        mRightThumbY = mLeftThumbY;
        mPlayThumbY = mLeftThumbY;
        mPlayEndY = mLeftThumbY;
        mLeftThumbX = this.operationWidth / 2.0f;
        mValidDistance = this.bgBarWidth;
        mRightThumbX = mLeftThumbX + mValidDistance;
        Log.i("mLeftThumbX", "setTime: " + mValidDistance);
        updateView();
    }

    /**
     * Hit box lying between the inner edges of the two thumbs, operationHeight tall and centred on
     * the thumb y.
     */
    public boolean touchLine(MotionEvent event) {
        RectF rectF = new RectF(mLeftThumbX + operationWidth / 2, mLeftThumbY - operationHeight / 2, mRightThumbX - operationWidth / 2, mLeftThumbY + operationHeight / 2);
        return rectF.contains(event.getX(), event.getY());
    }

    public void updateView() {
        // invalidate may only be called on the UI thread; postInvalidate queues the redraw from
        // any other thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    /**
     * onScrollPlayBefore and onScrollPlayAfter bracket a thumb drag. onStartTime and onEndTime
     * fire on every move during it, with times in musicTime's unit.
     */
    public interface OnMusicPlayControllerListener {
        void onEndTime(long endTime);

        void onScrollChangePlayTime(long playTime);

        void onScrollPlayAfter();

        void onScrollPlayBefore();

        void onStartTime(long startTime);
    }

}
