/*
 * Paints one black rectangle stored as fractions of the canvas. The optional ObjectAnimator
 * rewrites one of those fractions through its setter, which it finds by property name. The owner
 * calls setPlayTime to seek the animator, then draw, which scales the fractions by the current
 * canvas size. So the same mask fits any output size.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * One black bar given as parts (0 to 1) of the canvas; an animator moves its edges.
 */
public class ScreenMask {
    /**
     * The edges default to 0 and 1, so a new mask covers the whole canvas until its edges are
     * changed.
     */
    private float xStartRatio, xEndRatio = 1f, yStartRatio, yEndRatio = 1f;
    private ObjectAnimator animator;
    private boolean blur;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ScreenMask() {
        paint.setColor(Color.BLACK);
    }

    public void setXStartRatio(float xStartRatio) {
        this.xStartRatio = xStartRatio;
    }

    public void setXEndRatio(float xEndRatio) {
        this.xEndRatio = xEndRatio;
    }

    public void setYStartRatio(float yStartRatio) {
        this.yStartRatio = yStartRatio;
    }

    public void setYEndRatio(float yEndRatio) {
        this.yEndRatio = yEndRatio;
    }

    /**
     * Animators made with ObjectAnimator.ofFloat(mask, "xEndRatio", ...) reach these setters by
     * their names, so renaming a setter stops the animation.
     */
    public void setAnimators(ObjectAnimator animator) {
        this.animator = animator;
    }

    /**
     * A blurred bar has a soft inner edge.
     */
    public void setBlur(boolean blur) {
        this.blur = blur;
    }

    void setPlayTime(long time) {
        if (animator != null) {
            // The clamp holds the end frame once the time is past the duration. With a 2000 ms
            // animator, a time of 3000 ms seeks to 2000.
            animator.setCurrentPlayTime(Math.min(time, animator.getDuration()));
        }
    }

    public void draw(Canvas canvas) {
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        float left = xStartRatio * w;
        float top = yStartRatio * h;
        float right = xEndRatio * w;
        float bottom = yEndRatio * h;
        // A rectangle with no width or height is not drawn, which is how a bar that has slid off
        // the canvas disappears.
        if (right <= left || bottom <= top) return;
        if (blur) {
            // The blur radius is 3% of the shorter side, at least 1 px. A 1080 by 1920 canvas
            // gives 32.4.
            float radius = Math.max(1, Math.min(w, h) * 0.03f);
            paint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
            // Edges on the canvas border are pushed out, so only the inner edges are soft.
            if (left <= 0) left -= 2 * radius;
            if (top <= 0) top -= 2 * radius;
            if (right >= w) right += 2 * radius;
            if (bottom >= h) bottom += 2 * radius;
        } else {
            paint.setMaskFilter(null);
        }
        canvas.drawRect(left, top, right, bottom, paint);
    }
}
