package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.List;

/**
 * One image of a touch animation, shown from startTime to endTime (ms in its part). Its
 * animators set alpha, x, y, width, rotation and scale by name, and are moved to the image's
 * own time on every draw.
 */
public class AnimImage {
    private List<Bitmap> images;
    private int bmpIndex;
    private long startTime;
    private long endTime;
    private int alpha = 255;
    private float x;
    private float y;
    private float showWidth;
    private float rotate;
    private float xScale = 1f;
    private float yScale = 1f;
    private List<ValueAnimator> animators;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix matrix = new Matrix();

    public AnimImage(Context context) {
    }

    public void setImages(List<Bitmap> images) {
        this.images = images;
    }

    public void setBmpIndex(int bmpIndex) {
        this.bmpIndex = bmpIndex;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public int getShowWidth() {
        return Math.round(showWidth);
    }

    public void setShowWidth(float showWidth) {
        this.showWidth = showWidth;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public void setXScale(float xScale) {
        this.xScale = xScale;
    }

    public void setYScale(float yScale) {
        this.yScale = yScale;
    }

    public void setAnimators(List<ValueAnimator> animators) {
        this.animators = animators;
    }

    private Bitmap getBitmap() {
        if (images == null || images.size() == 0) return null;
        return images.get(Math.min(Math.max(bmpIndex, 0), images.size() - 1));
    }

    /**
     * Width over height of the image; 1 without an image.
     */
    public float getWhScale() {
        Bitmap bmp = getBitmap();
        if (bmp == null || bmp.getHeight() == 0) return 1f;
        return (float) bmp.getWidth() / bmp.getHeight();
    }

    /**
     * Draws the image at this time (ms in its part), at (x, y) with showWidth, turned and scaled
     * about its centre.
     */
    public void draw(Canvas canvas, long time) {
        if (time < startTime || time > endTime) return;
        if (animators != null) {
            for (ValueAnimator animator : animators) {
                animator.setCurrentPlayTime(time - startTime);
            }
        }
        Bitmap bmp = getBitmap();
        if (bmp == null || bmp.isRecycled() || showWidth <= 0 || alpha <= 0) return;
        float scale = showWidth / bmp.getWidth();
        float cx = bmp.getWidth() / 2f;
        float cy = bmp.getHeight() / 2f;
        matrix.reset();
        matrix.postScale(scale * xScale, scale * yScale, cx, cy);
        matrix.postRotate(rotate, cx, cy);
        matrix.postTranslate(x - cx + showWidth / 2f, y - cy + bmp.getHeight() * scale / 2f);
        paint.setAlpha(Math.max(0, Math.min(255, alpha)));
        canvas.drawBitmap(bmp, matrix, paint);
    }
}
