/*
 * Draws a horizontal clip bar between two draggable handles, with a centred, shortened clip name,
 * small inward notches along the top and bottom edges, and edge lines, and reports handle
 * positions to an OnDragTouchListener. A touch-down decides whether the gesture started on the bar
 * interior, the left handle or the right handle. Moves then shift the chosen handle within the
 * padding limits while keeping the two handles at least two handle widths apart. A touch-up fires
 * onPlay and, for a short tap, onTouch. barWidth is kept equal to mRightThumbX minus mLeftThumbX
 * by the drag code and the setters. Every redraw sends both handle positions to the listener as
 * fractions of the measured width.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pribelio.starglitch.vlogstar.vidvlog.R;

import mobi.alriro.ffplayerlib.core.MusicPart;

import nobo.svideop.lib.sysutillib.DensityUtil;

public class MusicTimeControllerView extends View {

    private float mWidth;
    private float mHeight;
    /**
     * Part the current gesture started on, one of the CLICK_* values; set on ACTION_DOWN and read
     * on ACTION_MOVE.
     */
    private int mFlag;
    private float mLeftThumbX;
    private float mRightThumbX;
    private float mLeftThumbY;
    private float mRightThumbY;
    /**
     * Lowest x the left handle can be dragged to.
     */
    private float mLeftPadding;
    /**
     * Highest x the right handle can be dragged to; 0 means the measured width mWidth is used
     * instead.
     */
    private float mRightPadding;
    private float mThumbWidth;
    /**
     * Distance in pixels between the two handle edges; it drives the text truncation and the
     * number of notches.
     */
    private float barWidth;
    private float barHeight;
    /**
     * Spacing between notch pairs, measured from the left handle; it starts equal to barWidth, so
     * there is one pair at the right end.
     */
    private float musicWidth;
    private int barColor = Color.parseColor("#594A90E2");
    private int mThumbColor = Color.parseColor("#4A90E2");
    private int textColor = Color.WHITE;
    private String musicName = "Music";
    private float textSize;
    private float round;
    private Paint mBarPaint;
    private Paint mThumbPaint;
    private Paint mTrianglePaint;
    private Paint mTextPaint;
    private Paint mLinearPaint;
    private Path topTriangle;
    private Path bottomTriangle;
    /**
     * Inset of the top and bottom edge lines from each end of the bar.
     */
    private int linearOfset;

    private Drawable left;
    private Drawable right;
    private Drawable leftSelected;
    private Drawable rightSelected;

    private Bitmap musicIcon;
    private Typeface tp;
    /**
     * Picks the highlighted handle drawables and line colour; it is kept apart from View's own
     * selected state.
     */
    private boolean isSelected;

    private static final int CLICK_INVALID = 0;
    private static final int CLICK_BAR = 1;
    private static final int CLICK_LEFT = 2;
    private static final int CLICK_RIGHT = 3;

    private OnDragTouchListener dragTouchListener;

    /**
     * Extra pixels added to each horizontal side of the handle hit boxes.
     */
    private int touchRedundancy = 20;

    /**
     * Touch-down coordinates, compared on ACTION_UP to tell a tap from a drag.
     */
    float eventX;
    float eventY;

    /**
     * Index passed back in every listener call; it stays -1 until setPosition is called.
     */
    private int position = -1;
    private String path;


    /**
     * Receives the handle positions from onDraw as thumb x divided by mWidth; for example, a left
     * x of 270 with mWidth 1080 gives 0.25. drawLeftAndRight is true only between a touch-down on
     * a handle and the following ACTION_UP.
     */
    public interface OnDragTouchListener {
        /**
         * 左边块拖动
         */
        void dragLeft(float percent, int positinons, boolean drawLeftAndRight);

        /**
         * 右边块拖动
         */
        void dragRight(float percent, int positinons, boolean drawLeftAndRight);

        /**
         * 点中
         */
        void onTouch(int position);

        /**
         * Called on every ACTION_UP this view receives, before the tap check.
         */
        void onPlay();
    }

    /**
     * Created on a touch-down inside the bar interior with the down point and position; cleared on
     * ACTION_UP and when the view is deselected.
     */
    private MusicTimeControllerTabStrip.MoveBean moveBean;

    /**
     * Only stored and returned here, never read by the drawing or touch code.
     */
    private MusicPart addMusicPart;

    public MusicTimeControllerView(Context context) {
        this(context, null);
    }

    public MusicTimeControllerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicTimeControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        topTriangle = new Path();
        bottomTriangle = new Path();
        mTrianglePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBarPaint.setColor(barColor);
        mThumbPaint.setColor(mThumbColor);
        mTextPaint.setColor(textColor);
        mTrianglePaint.setColor(Color.parseColor("#363636"));
        // The initial bar spans a fifth of the screen; for example, a 1080 px screen gives 216 px,
        // with the right handle placed at that x.
        barWidth = DensityUtil.getScreenWidth(context) / 5;
        musicWidth = barWidth;
        barHeight = DensityUtil.dip2px(context, 50f);
        tp = Typeface.DEFAULT;
        mThumbWidth = DensityUtil.dip2px(context, 12f);
        textSize = DensityUtil.dip2px(context, 12f);
        mTextPaint.setTypeface(tp);
        mTextPaint.setTextSize(textSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        round = DensityUtil.dip2px(context, 2f);
        mLinearPaint.setStrokeWidth(DensityUtil.dip2px(getContext(), 2f));
        mLinearPaint.setColor(Color.WHITE);
        left = getResources().getDrawable(R.mipmap.img_choice_left);
        right = getResources().getDrawable(R.mipmap.img_choice_right);
        leftSelected = getResources().getDrawable(R.mipmap.img_choice_left_select);
        rightSelected = getResources().getDrawable(R.mipmap.img_choice_right_select);
        musicIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.img_adjust_music);
        mLeftThumbX = 0f;
        mRightThumbX = mLeftThumbX + barWidth;
        linearOfset = DensityUtil.dip2px(context, 3f);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Content width, used as the denominator for the reported fractions and as the default
        // right drag limit.
        mWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        mHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingBottom() - getPaddingTop();
        // Both handles are centred vertically in the content height.
        mLeftThumbY = mHeight / 2;
        mRightThumbY = mHeight / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Fill and notches go first, then the text, then the handles on top, then the edge lines;
        // drawing the handles also fires dragLeft and dragRight.
        drawBar(canvas);
        drawMusicName(canvas);
        drawLeftThumb(canvas);
        drawRightThumb(canvas);
        drawTopButtonLinear(canvas);
    }

    private void drawLeftThumb(Canvas canvas) {

        if (!isSelected) {
            // The handle is mThumbWidth wide, starts at mLeftThumbX and is barHeight tall, centred
            // on the thumb y.
            left.setBounds((int) mLeftThumbX, (int) (mLeftThumbY - barHeight / 2), (int) (mLeftThumbX + mThumbWidth), (int) (mLeftThumbY + barHeight / 2));
            left.draw(canvas);
        } else {
            leftSelected.setBounds((int) mLeftThumbX, (int) (mLeftThumbY - barHeight / 2), (int) (mLeftThumbX + mThumbWidth), (int) (mLeftThumbY + barHeight / 2));
            leftSelected.draw(canvas);
        }
        if (dragTouchListener != null) {
            // Fires on every invalidate, including selection or name changes, not only during
            // drags.
            dragTouchListener.dragLeft(mLeftThumbX / mWidth, position, isCanDrawLeftAndRight);
        }

    }

    private void drawRightThumb(Canvas canvas) {

        if (!isSelected) {
            // The right handle ends at mRightThumbX, so both handles sit inside the filled bar.
            right.setBounds((int) (mRightThumbX - mThumbWidth), (int) (mRightThumbY - barHeight / 2), (int) (mRightThumbX), (int) (mLeftThumbY + barHeight / 2));
            right.draw(canvas);
        } else {
            rightSelected.setBounds((int) (mRightThumbX - mThumbWidth), (int) (mRightThumbY - barHeight / 2), (int) (mRightThumbX), (int) (mLeftThumbY + barHeight / 2));
            rightSelected.draw(canvas);
        }

        if (dragTouchListener != null) {
            dragTouchListener.dragRight(mRightThumbX / mWidth, position, isCanDrawLeftAndRight);
        }

    }

    private void drawTopButtonLinear(Canvas canvas) {
        mLinearPaint.setColor(isSelected ? -13463297 : Color.WHITE);
        // bottom and top edge lines of the bar
        canvas.drawLine(mLeftThumbX + linearOfset, mHeight, mRightThumbX - linearOfset, mHeight, mLinearPaint);
        canvas.drawLine(mLeftThumbX + linearOfset, 0, mRightThumbX - linearOfset, 0, mLinearPaint);
    }

    private void drawBar(Canvas canvas) {
        // The fill spans exactly from the left x to the right x, barHeight tall and centred.
        RectF barRect = new RectF(mLeftThumbX, mLeftThumbY - barHeight / 2, mRightThumbX, mRightThumbY + barHeight / 2);
        canvas.drawRoundRect(barRect, round, round, mBarPaint);
        drawTriangle(canvas);
    }

    /**
     * Drops characters from the end of the name so it roughly fits between the handles of the
     * default bar width. The average character width is measured text width divided by the
     * character count; the excess width is divided by that average and floored; the result is
     * clamped to between 0 and the name length. For example, 300 px for 10 characters gives 30;
     * barWidth 216 minus two 36 px handles leaves 144; (300-144)/30 = 5.2, so 5 characters are
     * dropped.
     */
    private void drawMusicName(Canvas canvas) {

        Rect rect = new Rect();
        mTextPaint.getTextBounds(musicName, 0, musicName.length(), rect);
        float textWidth = barWidth - mThumbWidth * 2;
        float totalTextWidth = rect.width();
        int percent = rect.width() / musicName.length();
        float length = (totalTextWidth - textWidth) / percent;
        length = (int) Math.floor(length);
        if (length > 0) {
            if (length >= musicName.length()) {
                length = musicName.length();
            }
        } else {
            length = 0;
        }

        // Centred between the handles; the baseline is the vertical centre plus half the measured
        // text height.
        canvas.drawText(musicName, 0, (int) (musicName.length() - length), (mRightThumbX - mLeftThumbX) / 2 + mLeftThumbX, mHeight / 2 + rect.height() / 2, mTextPaint);

    }

    /**
     * Draws floor(barWidth / musicWidth) pairs of small triangles, one pair at each multiple of
     * musicWidth to the right of the left handle. For example, barWidth 500 and musicWidth 216
     * give pairs at 216 and 432. Each triangle is 4 dp wide and points 2 dp into the bar from its
     * top or bottom edge.
     */
    private void drawTriangle(Canvas canvas) {
        float number = (float) Math.floor(barWidth / musicWidth);
        // The notches are drawn into an offscreen layer that is composited back at restoreToCount.
        int layerId = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null,
                Canvas.ALL_SAVE_FLAG);
        // When the bar is narrower than musicWidth, the count floors to 0 and no notches are
        // drawn.
        if (number != 0) {
            for (float i = 1; i <= number; i++) {
                topTriangle.reset();
                topTriangle.moveTo(musicWidth * i - DensityUtil.dip2px(getContext(), 2f) + mLeftThumbX, mHeight / 2 - barHeight / 2);
                topTriangle.lineTo(musicWidth * i + mLeftThumbX, mHeight / 2 - barHeight / 2 + DensityUtil.dip2px(getContext(), 2f));
                topTriangle.lineTo(musicWidth * i + DensityUtil.dip2px(getContext(), 2f) + mLeftThumbX, mHeight / 2 - barHeight / 2);
                topTriangle.close();
                canvas.drawPath(topTriangle, mTrianglePaint);
                bottomTriangle.reset();
                bottomTriangle.moveTo(musicWidth * i - DensityUtil.dip2px(getContext(), 2f) + mLeftThumbX, mHeight / 2 + barHeight / 2);
                bottomTriangle.lineTo(musicWidth * i + mLeftThumbX, mHeight / 2 + barHeight / 2 - DensityUtil.dip2px(getContext(), 2f));
                bottomTriangle.lineTo(musicWidth * i + DensityUtil.dip2px(getContext(), 2f) + mLeftThumbX, mHeight / 2 + barHeight / 2);
                bottomTriangle.close();
                canvas.drawPath(bottomTriangle, mTrianglePaint);
            }
        }
        canvas.restoreToCount(layerId);
    }

    /**
     * Set on a touch-down that hits a handle and cleared on ACTION_UP; it is forwarded to the
     * listener on each draw.
     */
    private boolean isCanDrawLeftAndRight = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                eventX = event.getX();
                eventY = event.getY();
                // The bar interior is tested first; because the handle hit boxes reach
                // touchRedundancy into the bar, a touch in that overlap counts as a bar touch.
                if (touchBar(event)) {
                    mFlag = CLICK_BAR;
                    moveBean = new MusicTimeControllerTabStrip.MoveBean(true, eventX, eventY, position);
                } else if (touchLeft(event)) {
                    isCanDrawLeftAndRight = true;
                    mFlag = CLICK_LEFT;
                    updateView();
                    // Returning true claims the gesture, so standard dispatch sends the later MOVE
                    // and UP events to this view.
                    return true;
                } else if (touchRight(event)) {
                    isCanDrawLeftAndRight = true;
                    mFlag = CLICK_RIGHT;
                    updateView();
                    return true;
                } else {
                    mFlag = CLICK_INVALID;
                }
                updateView();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mFlag == CLICK_LEFT) {
                    // Clamps the left handle between mLeftPadding and two handle widths short of
                    // the right handle; for example, right 500 with 36 px handles caps left at
                    // 428.
                    if (event.getX() <= mLeftPadding) {
                        mLeftThumbX = mLeftPadding;
                    } else if (event.getX() >= mRightThumbX - mThumbWidth * 2) {
                        mLeftThumbX = mRightThumbX - mThumbWidth * 2;
                    } else {
                        mLeftThumbX = event.getX();
                    }
                } else if (mFlag == CLICK_RIGHT) {
                    // Keeps the right handle at least two handle widths past the left one and no
                    // further than mRightPadding, or mWidth when that padding is 0.
                    if (event.getX() <= mLeftThumbX + mThumbWidth * 2) {
                        mRightThumbX = mLeftThumbX + mThumbWidth * 2;
                    } else if (event.getX() >= (mRightPadding == 0 ? mWidth : mRightPadding)) {
                        mRightThumbX = mRightPadding == 0 ? mWidth : mRightPadding;
                    } else {
                        mRightThumbX = event.getX();
                    }
                }
                // Recomputed after either handle moves; for bar or invalid gestures, both x values
                // are unchanged, so the width stays the same.
                barWidth = mRightThumbX - mLeftThumbX;
                updateView();
                return true;
            case MotionEvent.ACTION_UP:
                isCanDrawLeftAndRight = false;
                if (dragTouchListener != null) {
                    dragTouchListener.onPlay();
                }
                // Movement since touch-down on each axis; both must be under 20 px for the UP to
                // count as a tap.
                float dx = Math.abs(eventX - event.getX());
                float dy = Math.abs(eventY - event.getY());
                // a small movement counts as a click
                if (!(dx >= 20) && !(dy >= 20) && dragTouchListener != null) {
                    dragTouchListener.onTouch(position);
                }
                updateView();
                moveBean = null;
                break;
        }
        // Returned for bar and empty touch-downs and for UP, so under standard dispatch those
        // gestures fall through to the parent.
        return false;
    }

    private boolean touchBar(MotionEvent event) {
        // Covers only the space between the handles, so handle touches are not taken as bar
        // touches.
        RectF barRect = new RectF(mLeftThumbX + mThumbWidth, mHeight / 2 - barHeight / 2, mRightThumbX - mThumbWidth, mHeight / 2 + barHeight / 2);
        return barRect.contains(event.getX(), event.getY());
    }

    /**
     * 是否点击了左边的控制块
     */
    private boolean touchLeft(MotionEvent event) {
        // The hit box is widened by touchRedundancy only horizontally; its height is the bar
        // height.
        RectF leftRect = new RectF(mLeftThumbX - touchRedundancy, mLeftThumbY - barHeight / 2, mLeftThumbX + mThumbWidth + touchRedundancy, mRightThumbY + barHeight / 2);
        return leftRect.contains(event.getX(), event.getY());
    }

    /**
     * 是否点击了右边的控制块
     */
    private boolean touchRight(MotionEvent event) {
        RectF rightRect = new RectF(mRightThumbX - mThumbWidth - touchRedundancy, mRightThumbY - barHeight / 2, mRightThumbX + touchRedundancy, mRightThumbY + barHeight / 2);
        return rightRect.contains(event.getX(), event.getY());
    }

    /**
     * Can be called from any thread: it invalidates directly on the main thread and posts the
     * invalidate otherwise.
     */
    public void updateView() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    public float getmLeftThumbX() {
        return mLeftThumbX;
    }

    /**
     * Moves only the left edge and keeps the right x fixed, so barWidth changes; no padding clamp
     * is applied.
     */
    public void setmLeftThumbX(float mLeftThumbX) {
        this.mLeftThumbX = mLeftThumbX;
        barWidth = mRightThumbX - mLeftThumbX;
        updateView();
    }

    public float getmRightThumbX() {
        return mRightThumbX;
    }

    /**
     * Moves only the right edge and keeps the left x fixed, with no clamp.
     */
    public void setmRightThumbX(float mRightThumbX) {
        this.mRightThumbX = mRightThumbX;
        barWidth = this.mRightThumbX - mLeftThumbX;
        updateView();
    }

    /**
     * A value of 0 makes dragging fall back to mWidth as the right limit.
     */
    public void setmRightPadding(float mRightPadding) {
        this.mRightPadding = mRightPadding;
        updateView();
    }

    public void setmLeftPadding(float mLeftPadding) {
        this.mLeftPadding = mLeftPadding;
        updateView();
    }

    public float getmWidth() {
        return mWidth;
    }

    public float getBarWidth() {
        return barWidth;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
        updateView();
    }

    public void setMusicWidth(float musicWidth) {
        this.musicWidth = musicWidth;
        updateView();
    }

    /**
     * Keeps the left x and moves the right handle to left plus the new width.
     */
    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
        mRightThumbX = barWidth + mLeftThumbX;

        updateView();
    }


    /**
     * Keeps its own flag without calling super; deselecting also drops any pending moveBean.
     */
    @Override
    public void setSelected(boolean selected) {
        isSelected = selected;
        if(!isSelected){
            moveBean = null;
        }
        updateView();
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    public float getmThumbWidth() {
        return mThumbWidth;
    }


    public void setOnDragTouchListener(OnDragTouchListener dragTouchListener) {
        this.dragTouchListener = dragTouchListener;
    }


    public MusicPart getAddMusicPart() {
        return addMusicPart;
    }

    public void setAddMusicPart(MusicPart addMusicPart) {
        this.addMusicPart = addMusicPart;
    }


    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }


    /**
     * Hit test on the whole bar, handles included, with no touchRedundancy margin.
     */
    public boolean getLocationRect(MotionEvent event) {
        RectF barRect = new RectF(mLeftThumbX, mLeftThumbY - barHeight / 2, mRightThumbX, mRightThumbY + barHeight / 2);
        return barRect.contains(event.getX(), event.getY());
    }

    /**
     * Non-null only between a touch-down on the bar interior and the following UP or deselection.
     */
    public MusicTimeControllerTabStrip.MoveBean getMoveBean() {
        return moveBean;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }


    public float getmRightPadding() {
        return mRightPadding;
    }

    public float getmLeftPadding() {
        return mLeftPadding;
    }
}
