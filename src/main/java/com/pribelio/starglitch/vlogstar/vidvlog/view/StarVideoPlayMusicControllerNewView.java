/*
 * Range selector bar for music playback that replaces the superclass's drawing and setup. On each
 * draw it lays a rounded background bar, then the selected range between the left and right
 * thumbs, then a playback bar from the left thumb to mPlayDistance, and finally the two thumb
 * drawables unless showPlayThumb is set. On the first draw after isCreate is set, the thumbs are
 * placed at the two ends of the bar. onSizeChanged must run before drawing because it loads the
 * thumb drawables and sets the bar height and operationHeight that onDraw relies on.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.obmedex.proads.onlinemusic.utils.MusicSysConfig;
import com.obmedex.proads.onlinemusic.view.PlayMusicControllerNewView;
import com.pribelio.starglitch.vlogstar.vidvlog.R;

import nobo.svideop.lib.sysutillib.DensityUtil;

public class StarVideoPlayMusicControllerNewView extends PlayMusicControllerNewView {

    public StarVideoPlayMusicControllerNewView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public StarVideoPlayMusicControllerNewView(Context context, AttributeSet attrs) {
        super(context, attrs,0);
    }
    public StarVideoPlayMusicControllerNewView(Context context) {
        // Calls the superclass two-argument constructor with null attributes.
        super(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {//绘制的地方
        // 获取视图宽高
        mWidth = getWidth();
        mHeight = getHeight();
        // 条带区域宽度,总宽度减去滑块操作区域的宽度
        bgBarWidth = mWidth - operationWidth;

        // Both branches give the vertical center, so the thumbs sit on the bar's midline whatever
        // MusicSysConfig.isMymovie is.
        if(MusicSysConfig.isMymovie){
            mLeftThumbY = mHeight/2;
        }else {
            mLeftThumbY = mHeight /2;
        }

        mRightThumbY=mLeftThumbY;

        // Runs only on the first draw while isCreate is set: with a width of 500 and
        // operationWidth 40, the left thumb goes to 20 and the right to 20 + 460 = 480, so the
        // selection covers the whole bar; later draws keep whatever thumb positions are set
        // elsewhere.
        if (isCreate) {
            mPlayThumbY=mLeftThumbY;
            mPlayEndY=mLeftThumbY;

            mLeftThumbX=operationWidth/2;
            mValidDistance=bgBarWidth;
            mRightThumbX=mLeftThumbX+mValidDistance;
            isCreate = false;
        }
        // Each thumb rect reaches a quarter of the operation size on each side of the thumb
        // center, so operationWidth 40 gives a 20 by 20 box; the two branches match once
        // onSizeChanged has set operationHeight equal to operationWidth.
        if(MusicSysConfig.isMymovie) {
            thumbLeftRect.set((int) (mLeftThumbX - operationWidth / 4), (int) (mLeftThumbY
                    - operationHeight / 4),
                    (int) (mLeftThumbX + operationWidth / 4), (int) (mLeftThumbY
                            + operationHeight / 4));

            thumbRightRect.set((int) (mRightThumbX - operationWidth / 4), (int) (mRightThumbY
                            - operationHeight / 4),
                    (int) (mRightThumbX + operationWidth / 4), (int) (mRightThumbY
                            + operationHeight / 4));
        }else{
            thumbLeftRect.set((int) (mLeftThumbX - operationWidth / 4), (int) (mLeftThumbY
                            - operationWidth / 4),
                    (int) (mLeftThumbX + operationWidth / 4), (int) (mLeftThumbY
                            + operationWidth / 4));

            thumbRightRect.set((int) (mRightThumbX - operationWidth / 4), (int) (mRightThumbY
                            - operationWidth / 4),
                    (int) (mRightThumbX + operationWidth / 4), (int) (mRightThumbY
                            + operationWidth / 4));
        }
        // The touch areas are the drawn thumb rects grown by 5dp on every side, which makes them
        // easier to hit than the visible thumbs.
        int add = DensityUtil.dip2px(getContext(),5);
        touchThumbLeftRect.set(thumbLeftRect.left-add,thumbLeftRect.top-add,thumbLeftRect.right+add,thumbLeftRect.bottom+add);
        touchThumbRightRect.set(thumbRightRect.left-add,thumbRightRect.top-add,thumbRightRect.right+add,thumbRightRect.bottom+add);

        // 设置用于绘制条带的 画笔颜色
        mBgBarPaint.setColor(bgBarColor);
        // 设置用于绘制范围选定的 画笔颜色
        mBarPaint.setColor(barColor);

        // A corner radius of half the bar height gives fully rounded ends.
        float radiusY = barHeight/2;

        // 绘制背景条带
        bgBarRect.set(operationWidth/2,mHeight/2f-radiusY,mWidth-operationWidth/2,mHeight/2f+radiusY);
        canvas.drawRoundRect(bgBarRect,radiusY, radiusY, mBgBarPaint);

        // 绘制选定范围的条带
        selectRect.set(mLeftThumbX,mHeight/2f-radiusY,mRightThumbX,mHeight/2f+radiusY);
        canvas.drawRoundRect(selectRect,radiusY, radiusY,mBarPaint);


        // mPlayDistance is used as an absolute x coordinate, not as an offset from the left thumb.
        mPlayEndX = mPlayDistance;

        // One pixel taller above and below, so the playback bar fully covers the selected bar
        // drawn beneath it.
        playRect.set(mLeftThumbX,mHeight/2f-radiusY-1,mPlayEndX,mHeight/2f+radiusY+1);
        canvas.drawRoundRect(playRect,radiusY, radiusY,mPlayBarPaint);


        // 绘制左右滑块
        if(!showPlayThumb) {
            if(above) {
                left.setBounds(thumbLeftRect);
                left.draw(canvas);
                right.setBounds(thumbRightRect);
                right.draw(canvas);
            }else{
                right.setBounds(thumbRightRect);
                right.draw(canvas);
                left.setBounds(thumbLeftRect);
                left.draw(canvas);
            }
        }
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {// 在尺寸发生变化的时候调用
        super.onSizeChanged(w, h, oldw, oldh);
        // Ties operationHeight to operationWidth so the thumbs are square in both modes of onDraw.
        operationHeight=operationWidth;

        // 条带高度
        barHeight = DensityUtil.dip2px(getContext(),2);

        // 设置左边滑块的图片
        left = getResources().getDrawable(R.drawable.icon_musicc_contro);
        // 设置右边滑块的图片
        right = getResources().getDrawable(R.drawable.icon_musicc_contro);
        // These are only starting bounds at the drawables' minimum size; onDraw replaces them with
        // the thumb rects before drawing.
        left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
        right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
        invalidate();
    }
}
