/*
 * Holds one character's drawing state (position, offsets, size, colour, alpha, skew, blur, border
 * and shadow) plus two lists of ValueAnimators that change that state. AnimText subclasses fill
 * the lists and set the durations. On every frame, onDraw picks a phase from the owning AnimText's
 * start and end times, seeks the matching animators or asks AnimText for a start or default state,
 * and then draws the glyph. Two paints are reused across frames: paint fills the glyph,
 * sideTracesPaint strokes the optional border, and setPaintShadowLayer puts the shadow on only one
 * of them.
 */
package nobo.svideop.animtext;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.PlayerConfig;

import nobo.svideop.lib.instatextview.text.TextDrawer;
import nobo.svideop.lib.sysutillib.DensityUtil;

/**
 * 封装单个字符的所有属性信息和动画信息
 */
public class CharAnim {

    // 动画过程参数
    private float x;
    private float y;
    private int alpha;
    /**
     * When non-null, this is parsed with Color.parseColor on every draw and overrides color.
     */
    private String colorGradual; // 渐变色 参数
    private int color;

    private int shadowColor = Color.WHITE; // 阴影
    private int borderColor = Color.WHITE; // 字体描边


    private float skew; // 斜度
    private float rotate; // 旋转角度
    private float scaleX = 1;//文字x方向比列
    /**
     * 主要是动画值控制
     */
    private float offsetx;
    private float offsety;
    /**
     * Added to size to give the drawn text size, so animators can grow or shrink a glyph without
     * touching its base size.
     */
    private float offsetSize;
    /**
     * Must be above 0 to take effect: onDraw then builds a BlurMaskFilter of ten times this value,
     * and 0 or less removes the filter.
     */
    private float blurRadius; // 模糊半径
    private float scaleSize; // 字符缩放动画
    private float radiusShadow;
    /**
     * Shadow offsets in whole pixels. Their sign is chosen per alignment in setPaintShadowLayer.
     */
    private int dxShadow, dyShadow;
    private TextDrawer.SHADOWALIGN shadowAlign = TextDrawer.SHADOWALIGN.NONE;
    /**
     * Also decides which paint carries the shadow, which is why setUseBorder reapplies the shadow
     * layer.
     */
    private boolean isUseBorder = false; //外部传入,默认false

    // 字符固有状态
    private CharSequence aChar;
    private float size;
    private Typeface typeface; // 字体
    private Paint paint, sideTracesPaint;// fill color,sideTracesPaint:border and shadow color
    /**
     * Stroke width of the border. The border glyph is also shifted by a quarter of this value
     * using integer division: at 6 px the shift is 6/4 = 1 px.
     */
    private final int sideTracesWidthPX; //边的宽度默认2dip
    private Context context = PlayerConfig.appContext;
    private List<ValueAnimator> startAnimators; // 字符开始动画
    private List<ValueAnimator> endAnimators; // 字符结束动画
    private long startAnimDuration;
    private long endAnimDuration;
    /**
     * When true, the start phase spans the whole text duration, and start animators replay every
     * startAnimDuration.
     */
    private boolean foreverLoopAnim;
    private Paint shadowPaint;
    private AnimText animText;

    public boolean isUseBorder() {
        return isUseBorder;
    }

    public TextDrawer.SHADOWALIGN getShadowAlign() {
        return shadowAlign;
    }

    public float getRadiusShadow() {
        return radiusShadow;
    }

    /**
     * setRadiusShadow, setShadowColor, setTypeface and setUseBorder all reapply the shadow with
     * the current alignment, so a new value reaches the paint at once instead of waiting for the
     * next alignment change.
     */
    public void setRadiusShadow(float radiusShadow) {
        this.radiusShadow = radiusShadow;
        setPaintShadowLayer(shadowAlign);
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public int getBorderColor() {
        return borderColor;
    }

    /**
     * The value only reaches sideTracesPaint in onDraw, so a change shows on the next frame and
     * only when the border is on.
     */
    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public float getScaleX() {
        return scaleX;
    }

    /**
     * 默认透明。动画0-255
     *
     * @param alpha
     */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setBlurRadius(float blurRadius) {
        this.blurRadius = blurRadius;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setColorGradual(String colorGradual) {
        this.colorGradual = colorGradual;
    }

    public void setEndAnimDuration(long endAnimDuration) {
        this.endAnimDuration = endAnimDuration;
    }

    public void setForeverLoopAnim(boolean foreverLoopAnim) {
        this.foreverLoopAnim = foreverLoopAnim;
    }

    public void setOffsetSize(float offsetSize) {
        this.offsetSize = offsetSize;
    }

    public void setOffsetx(float offsetx) {
        this.offsetx = offsetx;
    }

    public void setOffsety(float offsety) {
        this.offsety = offsety;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public void setScaleSize(float scaleSize) {
        this.scaleSize = scaleSize;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        setPaintShadowLayer(shadowAlign);

    }

    public void setSize(float size) {
        this.size = size;
    }

    public void setSkew(float skew) {
        this.skew = skew;
    }

    public void setStartAnimDuration(long startAnimDuration) {
        this.startAnimDuration = startAnimDuration;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        paint.setTypeface(this.typeface);
        sideTracesPaint.setTypeface(this.typeface);
        setPaintShadowLayer(shadowAlign);

    }

    public void setUseBorder(boolean useBorder) {
        this.isUseBorder = useBorder;
        setPaintShadowLayer(shadowAlign);

    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setaChar(CharSequence aChar) {
        this.aChar = aChar;
    }



    /**
     * Both paints are created here before any setter can use them. The border paint is a bold
     * black stroke 2 dip wide. Size and alpha start at 0, so the glyph draws invisibly until they
     * are set.
     */
    public CharAnim(CharSequence aChar, AnimText animText) {
        super();
        this.aChar = aChar;
        paint = new Paint();
        paint.setAntiAlias(true);

        startAnimators = new ArrayList<>();
        endAnimators = new ArrayList<>();

        this.animText = animText;

        radiusShadow = DensityUtil.dipToPx(PlayerConfig.appContext, 2.0f);
        dxShadow = DensityUtil.dipToPx(PlayerConfig.appContext, 1.5f);
        dyShadow = DensityUtil.dipToPx(PlayerConfig.appContext, 1.5f);


        sideTracesWidthPX = DensityUtil.dipToPx(PlayerConfig.appContext, 2.0f);
        sideTracesPaint = new Paint();
        sideTracesPaint.setFakeBoldText(true);
        sideTracesPaint.setAntiAlias(true);
        sideTracesPaint.setStyle(Paint.Style.STROKE);
        sideTracesPaint.setColor(0xFF000000);
        sideTracesPaint.setStrokeWidth(sideTracesWidthPX);
    }


    public void addEndAnim(ValueAnimator valueAnimator) {
        endAnimators.add(valueAnimator);
    }

    public void addStartAnim(ValueAnimator anim) {
        startAnimators.add(anim);
    }

    /**
     * Drops every start and end animator, so AnimText can run its builders again.
     */
    void clearAnimators() {
        startAnimators.clear();
        endAnimators.clear();
    }

    public int getAlpha() {
        return alpha;
    }

    public float getBlurRadius() {
        return blurRadius;
    }

    public int getColor() {
        return color;
    }

    public String getColorGradual() {
        return colorGradual;
    }

    public long getEndAnimDuration() {
        return endAnimDuration;
    }

    public float getOffsetSize() {
        return offsetSize;
    }

    public float getOffsetx() {
        return offsetx;
    }

    public float getOffsety() {
        return offsety;
    }

    public float getRotate() {
        return rotate;
    }

    public float getScaleSize() {
        return scaleSize;
    }

    public float getSize() {
        return size;
    }

    public float getSkew() {
        return skew;
    }

    public long getStartAnimDuration() {
        return startAnimDuration;
    }



    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public CharSequence getaChar() {
        return aChar;
    }

    public boolean isForeverLoopAnim() {
        return foreverLoopAnim;
    }

    /**
     * 绘制字符: 开始动画时间内播放开始动画(循环动画按 startAnimDuration 循环),
     * 之后恢复默认状态, 距结束时间不超过 endAnimDuration 时播放结束动画
     *
     * @param canvas
     * @param currentTime 当前时间
     */
    public void onDraw(Canvas canvas, long currentTime) {
        // Both times are read from the owning AnimText, in the same time base as currentTime.
        long beginTime = animText.startTime;
        long endTime = animText.endTime;
        long currentPlayTime = currentTime - beginTime; // 相对时间
        // This is the distance to endTime in either direction, so it stays positive after the end
        // as well.
        long currentPlayTime2 = Math.abs(endTime - currentTime); // 距结束时间,结束动画用到

        // 动画文本的时间
        long animTextSuggestedTime = animText.getEndTime() - animText.getStartTime();

        // A looping character's start phase lasts for the whole text. Otherwise it lasts
        // startAnimDuration.
        long animDuration = (!foreverLoopAnim) ? startAnimDuration : animTextSuggestedTime;
        long animDurationEnd = endAnimDuration;

        // 1. 渲染开始动画状态
        if (startAnimators != null && currentPlayTime <= animDuration) {
            boolean isNoAnimRunning = true;
            for (ValueAnimator anim : startAnimators) {
                if (foreverLoopAnim) {
                    long animDelay = anim.getStartDelay();
                    long animTotalTime = anim.getDuration();
                    // Gives the position inside the current loop cycle minus the animator's delay,
                    // so startAnimDuration must not be 0 here. With a period of 2300, a delay of
                    // 1100 and a play time of 3500: 3500 - 2300 = 1200, minus 1100 gives 100 ms
                    // into the animator.
                    long currentAnimPlayTime = (currentPlayTime - (currentPlayTime / startAnimDuration) * startAnimDuration) - animDelay;
                    // Outside the animator's own window the frame is skipped, so its property
                    // keeps the last value set.
                    if ((currentAnimPlayTime < 0) || (currentAnimPlayTime > animTotalTime)) {
                        continue;
                    }
                    anim.setCurrentPlayTime(currentAnimPlayTime);
                } else {
                    // There is no upper bound here, so a finished animator keeps being seeked past
                    // its duration. For a delay of 300 at play time 200, the result is -100 and
                    // the animator is skipped.
                    long currentAnimPlayTime = currentPlayTime - anim.getStartDelay(); // 相对startAnim动画开始时间
                    if (currentAnimPlayTime < 0) {
                        // 这个动画还没开始播放
                        continue;
                    }
                    anim.setCurrentPlayTime(currentAnimPlayTime);
                }
                isNoAnimRunning = false;
            }

            // When no animator has started yet, such as before the first delay, AnimText supplies
            // the start state.
            if (isNoAnimRunning) {
                animText.iniStartCharAnimState(this);
            }
        }
        // 2. 渲染默认状态
        else if (startAnimators != null && (currentPlayTime2 > animDurationEnd)) {
            animText.iniDefaultCharAnimState(this); // 回复 endAnim 的默认状态 也是 startAnim的其中一个状态
        }
        // 3. 字符结束动画状态
        else if ((endAnimators != null) && (currentPlayTime2 <= animDurationEnd)) {
            for (ValueAnimator endAnim : endAnimators) {
                // The play time counts up as the end approaches. With a 1000 ms window and a 700
                // ms delay: 400 ms before the end gives -100 (skipped), and 200 ms before the end
                // gives 100 ms into the animator.
                long currentAnimPlayTime = animDurationEnd - currentPlayTime2 - endAnim.getStartDelay(); // 相对endAnim动画开始时间
                if (currentAnimPlayTime >= 0) {
                    endAnim.setCurrentPlayTime(currentAnimPlayTime);
                }
            }
        }


        // 4.渲染字符
        paint.setTextSkewX(skew);
        paint.setColor(color); // ！！！不需要区分状态
        if (colorGradual != null) {
            paint.setColor(Color.parseColor(colorGradual));
        }
        paint.setTextSize(size + offsetSize);
        // Must follow setColor, because setColor also replaces the paint's alpha with the colour's
        // own.
        paint.setAlpha(alpha);
        paint.setTextScaleX(scaleX);

        // Besides the blur size, this check matters because BlurMaskFilter needs a radius above 0.
        // For example, blurRadius 3 gives a 30 px filter.
        if (blurRadius > 0) {
            try {
                BlurMaskFilter filter = new BlurMaskFilter(blurRadius * 10, BlurMaskFilter.Blur.NORMAL);
                paint.setMaskFilter(filter);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            paint.setMaskFilter(null);
        }
        // The border is drawn before the fill so the fill covers the inner half of the stroke. It
        // is shifted left and down by a quarter of the stroke width.
        if (isUseBorder){
            sideTracesPaint.setTextSize(size + offsetSize);
            sideTracesPaint.setColor(borderColor);
            sideTracesPaint.setAlpha(alpha);
            sideTracesPaint.setTextSkewX(skew);
            sideTracesPaint.setTextScaleX(scaleX);
            if (blurRadius>0){
                sideTracesPaint.setMaskFilter(new BlurMaskFilter(blurRadius * 10, BlurMaskFilter.Blur.NORMAL));
            } else {
                sideTracesPaint.setMaskFilter(null);
            }
            canvas.drawText(aChar, 0, aChar.length(), x + offsetx - sideTracesWidthPX / 4, y + offsety + sideTracesWidthPX / 4, sideTracesPaint);

        }
        canvas.drawText(aChar, 0, aChar.length(), x + offsetx, y + offsety, paint);


    }

    public void setPaintShadowLayer(TextDrawer.SHADOWALIGN shadowAlign) {
        // The field keeps the argument even when it is null. Only the local is replaced by NONE
        // for the switch, so getShadowAlign can return null.
        this.shadowAlign = shadowAlign;
        Paint paint2;
        if (shadowAlign == null) {
            shadowAlign = TextDrawer.SHADOWALIGN.NONE;
        }
        // Only one paint carries the shadow. The other is cleared so that toggling the border does
        // not leave a stale shadow behind.
        if (isUseBorder){
            paint2 = sideTracesPaint;
            paint.setShadowLayer(0, 0, 0, 0);
        }else {
            paint2 = paint;
            sideTracesPaint.setShadowLayer(0, 0, 0, 0);
        }

        // LEFT and TOP negate the offsets. With dxShadow and dyShadow of 3 px, RIGHT_BOTTOM casts
        // the shadow at (3, 3), LEFT_TOP at (-3, -3), and CENTER at (0, 0), which only spreads the
        // blur.
        switch (shadowAlign) {
            case NONE:
                paint2.setShadowLayer(0, 0, 0, 0);
                break;
            case LEFT_TOP:
                paint2.setShadowLayer(radiusShadow, -dxShadow, -dyShadow, shadowColor);
                break;
            case LEFT:
                paint2.setShadowLayer(radiusShadow, -dxShadow, 0, shadowColor);
                break;
            case LEFT_BOTTOM:
                paint2.setShadowLayer(radiusShadow, -dxShadow, dyShadow, shadowColor);
                break;
            case BOTTOM:
                paint2.setShadowLayer(radiusShadow, 0, dyShadow, shadowColor);
                break;
            case RIGHT_TOP:
                paint2.setShadowLayer(radiusShadow, dxShadow, -dyShadow, shadowColor);
                break;
            case RIGHT:
                paint2.setShadowLayer(radiusShadow, dxShadow, 0, shadowColor);
                break;
            case RIGHT_BOTTOM:
                paint2.setShadowLayer(radiusShadow, dxShadow, dyShadow, shadowColor);
                break;
            case TOP:
                paint2.setShadowLayer(radiusShadow, 0, -dyShadow, shadowColor);
                break;
            case CENTER:
                paint2.setShadowLayer(radiusShadow, 0, 0, shadowColor);
                break;
            default:
                break;
        }
    }
}
