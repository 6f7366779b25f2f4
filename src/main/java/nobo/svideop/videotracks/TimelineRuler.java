/*
 * Draws a time ruler strip and the play-time badges for a video track. update picks a tick
 * interval from timeLevels so that neighbouring ticks stay about 20dp apart. setVisibleRange turns
 * the visible pixel span into a padded time window through the TimeConverter, and draw walks every
 * tick from 0 up to duration, drawing only those inside that window as labels, dots or short
 * lines. setProxy must come before setVisibleRange, which otherwise does nothing, and update must
 * set duration before draw shows anything.
 */
package nobo.svideop.videotracks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import nobo.svideop.lib.sysutillib.DensityUtil;

/**
 * 刻度尺
 * 不根据可视区域的起止时间来绘制时间刻度，而是根据timeInterval等间隔跳跃着绘
 * 制时间刻度，根据时间刻度是否在可视范围内判断是否需要绘制。
 */
public class TimelineRuler {
    public interface TimeConverter {
        long pix2time(double pix);  //像素位置转时间
        double time2pix(double time);   //时间转像素位置
    }

    protected long duration;
    //当前使用的时间刻度间隔(ms)
    private long timeInterval = 10000l;
    /**
     * Candidate tick intervals in ascending ms, from 1 s to 1 h; draw reads the chosen index to
     * pick a format: index 8 (1 h) uses H:mm:ss, 4 to 7 (1 to 30 min) use mm:ss, and lower indexes
     * use seconds.
     */
    private long timeLevels[] = {1000, 5000, 10000, 30000, 60000, 300000, 600000, 1800000, 3600000};
    private int timeLevelIndex;
    private float pxTimeScale;
    private float trackWidth;

    //可见区域的起止时间，两端各扩展了一个timeInterval
    private long visibleSTime;
    private long visibleETime;
    protected Context context;
    protected Paint paint;
    private Paint timePaint;
    private Paint rectPaint;
    private Paint paintMask;
    protected float height;     //刻度尺高度
    protected float lineHeight;
    private float lineWidth;
    private float dotSize;
    protected TimeConverter proxy;
    private SimpleDateFormat formatter1;
    private SimpleDateFormat formatter2;
    private SimpleDateFormat formatter3;

    public TimelineRuler() {
        // VideoTracksConfig.context must be set before construction, since every dp size below is
        // converted with it.
        context = VideoTracksConfig.context;
        height = DensityUtil.dpToPx(context, 24.0f);
        lineHeight = DensityUtil.dpToPx(context, 5.0f);
        lineWidth = DensityUtil.dpToPx(context, 2.0f);
        dotSize = DensityUtil.dpToPx(context, 1.0f);

        paint = new Paint();
        paint.setColor(Color.parseColor("#7B7B7B"));
        paint.setStrokeWidth(lineWidth);
        paint.setStrokeCap(Paint.Cap.ROUND); //线头圆形
        paint.setTextSize(DensityUtil.dpToPx(context, 12.0f));
        paint.setTypeface(VideoTracksConfig.regularTypeface);

        paintMask = new Paint();
        paintMask.setColor(Color.parseColor("#f4f4f4"));
        paintMask.setStyle(Paint.Style.FILL);

        timePaint = new Paint();
        timePaint.setColor(Color.parseColor("#4E4E4E"));
        timePaint.setTextSize(DensityUtil.dpToPx(context, 12.0f));
        timePaint.setStyle(Paint.Style.FILL);
        timePaint.setTypeface(VideoTracksConfig.regularTypeface);

        rectPaint = new Paint();
        rectPaint.setColor(Color.parseColor("#414141"));
        rectPaint.setStyle(Paint.Style.FILL);

        formatter1 = new SimpleDateFormat("ss", Locale.US);
        // Durations in ms are formatted as dates; a whole-hour offset leaves the minute and second
        // fields unchanged, and formatter3 uses GMT so its hour equals elapsed hours for durations
        // under a day.
        formatter1.setTimeZone(TimeZone.getTimeZone("GMT+12:00"));
        formatter2 = new SimpleDateFormat("mm:ss", Locale.US);
        formatter2.setTimeZone(TimeZone.getTimeZone("GMT+12:00"));
        formatter3 = new SimpleDateFormat("H:mm:ss", Locale.US);
        formatter3.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    }

    private void drawTextTime(Canvas canvas, String text, double centerX ){
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        float textTop = (height - rect.height()) / 2.0f;
        float textLeft = (float) (centerX - rect.width() / 2.0f);

        RectF touchRect = new RectF(textLeft, textTop, textLeft + rect.width(), textTop + rect.height());
        canvas.drawRect(touchRect, paintMask);

        // getTextBounds is measured from the baseline with a negative top, so subtracting top puts
        // the glyph top at textTop: with height 72, top -26 and bottom 2, textTop is 22 and the
        // baseline is 48.
        float baseline = (height - rect.height()) / 2.0f - rect.top;
        float centerY = baseline;
        canvas.drawText(text, (float) (centerX - rect.width() / 2.0f), centerY, paint);
    }

    public void draw(Canvas canvas){
        if (null == proxy)
            return;

        int index = 0;

        //刻度数量较少时，每个刻度都显示时间
        if((int) (duration / timeInterval) <= 4){
            for (long time = 0; time < duration; time += timeInterval){
                if (visibleSTime <= time && time <= visibleETime ){
                    double pos = proxy.time2pix(time);

                    if(time == 0){
                        drawTextTime(canvas, "0s", pos );
                    }else if(timeLevelIndex >= 8){
                        drawTextTime(canvas, formatter3.format(time), pos );
                    }else if(timeLevelIndex >= 4){
                        drawTextTime(canvas, formatter2.format(time), pos );
                    }else{
                        drawTextTime(canvas, formatter1.format(time) + "s", pos );
                    }
                }
            }
        }else{
            //绘制刻度时间
            for (long time = 0; time < duration; time += timeInterval) {
                if (visibleSTime <= time && time <= visibleETime ) {
                    double pos = proxy.time2pix(time);
                    // At the 1 h level every tick gets a label, and at 30 min every tick except 0
                    // does (the 1 h pass below labels 0); finer levels get one dot per tick.
                    if(timeLevelIndex == 8){
                        if(time == 0){
                            drawTextTime(canvas, "0s", pos );
                        }else{
                            drawTextTime(canvas, formatter3.format(time), pos );
                        }
                    }else if(timeLevelIndex == 7){
                        if(time != 0){
                            drawTextTime(canvas, formatter2.format(time), pos );
                        }
                    }else{
                        canvas.drawPoint((float) pos, height / 2f, paint);
                    }
                }
            }

            //在更大的时间级别上绘制时间文字或刻度线
            if(timeLevelIndex < 8){
                boolean drawMinute = true;
                //刻度线垂直居中
                float top = (height - lineHeight) / 2.0f;
                // Coarser levels draw over the same positions in ascending order, so a tick shared
                // by several levels ends with the coarsest format: at the 1 s level, 60 000 ms is
                // first drawn as "00s" and then covered by "01:00".
                for(index = timeLevelIndex + 1; index < timeLevels.length; index++){
                    for (long time = 0; time < duration; time += timeLevels[index]) {
                        if (visibleSTime <= time && time <= visibleETime ) {
                            double pos = proxy.time2pix(time);
                            if(time == 0){
                                drawTextTime(canvas, "0s", pos );
                            }else if(index >= 8){
                                drawTextTime(canvas, formatter3.format(time), pos );
                            }else if(index >= 4){
                                drawTextTime(canvas, formatter2.format(time), pos );
                            }else if(index == 2){
                                drawTextTime(canvas, formatter1.format(time) + "s", pos );
                                // Once any 10 s label is drawn, the 30 s level draws no lines;
                                // lines at the 5 s level come earlier in the loop and are
                                // unaffected.
                                drawMinute = false;
                            }else if(drawMinute){
                                canvas.drawLine((float) pos, top, (float) pos, top + lineHeight, paint);
                            }
                        }
                    }
                }
            }
        }
    }

    public void drawPlayTime(Canvas canvas, long playTime) {
        //绘制当前的播放进度
        SimpleDateFormat formatter = null;
        // Under one hour the badges show mm:ss, otherwise H:mm:ss; the same test sets the badge
        // width in the private overload.
        if(duration < 3600000l){
            formatter = formatter2;
        }else{
            formatter = formatter3;
        }

       String time = formatter.format(playTime);
        // Both badges share rectPaint and timePaint, so the colours are reset before each one: a
        // white badge with dark text for the play time, then a dark badge with light text for the
        // total, 30dp from the right edge.
        rectPaint.setColor(Color.parseColor("#ffffffff"));
        timePaint.setColor(Color.parseColor("#4e4e4e"));
        drawPlayTime(canvas, time, canvas.getWidth() / 2f);

        //绘制右侧时间
        String maxTime = formatter.format(duration);
        rectPaint.setColor(Color.parseColor("#414141"));
        timePaint.setColor(Color.parseColor("#DBDBDB"));
        drawPlayTime(canvas, maxTime, canvas.getWidth() - DensityUtil.dpToPx(context, 30.0f));
    }

    public float getHeight() {
        return height;
    }

    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        paintMask.setAlpha(alpha);
        timePaint.setAlpha(alpha);
        rectPaint.setAlpha(alpha);
    }

    /**
     * 设置时间与像素位置的转换器
     * @param proxy
     */
    public void setProxy(TimeConverter proxy) {
        this.proxy = proxy;
    }

    /* 设置当前可见区域的起止时间 */
    public void setVisibleRange(float sx, float ex){
        if (null != proxy) {
            //往两边添加一个timeInterval长度的绘制时间
            this.visibleSTime = proxy.pix2time(sx) - timeInterval;
            this.visibleETime = proxy.pix2time(ex) + timeInterval;
        }
    }

    /* 当前缩放比例改变，重新计算动态刻度范围 */
    public void update(float pxTimeScale, float trackWidth, long duration){
        this.pxTimeScale = pxTimeScale;
        this.trackWidth = trackWidth;
        this.duration = duration;

        //保证时间相邻的刻度在屏幕上有一定的间隔像素
        int secPixel = Math.round(DensityUtil.dpToPx(context, 20.0f) / pxTimeScale);
        long intervalSec = secPixel * 1000;
        int i = 0;
        for(; i < timeLevels.length; i++){
            if (intervalSec <= timeLevels[i]) {
                break;
            }
        }
        if (i >= timeLevels.length) {
            // Past the 1 h level, the previous interval and index are kept.
            return;
        }

        timeInterval = timeLevels[i];
        timeLevelIndex = i;
    }

    private void drawPlayTime(Canvas canvas, String time, float centerX) {
        float w = 0f;
        if(duration < 3600000l){
            w= DensityUtil.dpToPx(context, 44.0f);
        }else{
            w = DensityUtil.dpToPx(context, 60.0f);
        }

        float h = DensityUtil.dpToPx(context, 14.0f);
        float l = centerX - w / 2f;
        float t =  (height - h) / 2f;

        // A radius far beyond half the 14dp height rounds the ends into a pill.
        float round = DensityUtil.dpToPx(context, 84.0f);
        canvas.drawRoundRect(new RectF(l, t, l + w, t + h), round, round, rectPaint);

        Rect rect = new Rect();
        timePaint.getTextBounds(time, 0, time.length(), rect);
        float baseline = (height - rect.height()) / 2.0f - rect.top;

        // Subtracting rect.left centres the glyph box itself rather than the pen origin.
        float left =  centerX - rect.width() / 2f - rect.left;
        canvas.drawText(time, left , baseline, timePaint);
    }
}
