/*
 * Draws one asset image as a centred square frame that fades in and out at the ends of its time
 * window. The bitmap is static and counted by createSum: the first constructor call with a context
 * loads it, and the release that brings the count to zero recycles it, so instances share one
 * copy.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

public class MOMFramePart extends FramePart {
    private static Bitmap bitmap;
    protected String imgPath = "frame/mom/mom.png";
    protected Context context;
    private static int createSum;
    private int alpha = 0;

    /**
     * Sets no context and leaves createSum unchanged.
     */
    public MOMFramePart() {
        super(0, 0, 0, 0, 0);
    }

    public MOMFramePart(int phoneWidth, Context context, long startTime, long endTime, float frameWidth, float frameHeight) {
        super(phoneWidth, startTime, endTime, frameWidth, frameHeight);
        this.context = context;
        if (createSum == 0) {
            loadBitmap();
        }
        createSum++;
    }

    private void loadBitmap() {
        bitmap = getImageFromAssets(imgPath);
    }

    @Override
    public FramePart copy() {
        return new MOMFramePart(phoneWidth, context, startTime, endTime, frameWidth, frameHeight);
    }

    @Override
    public FramePart copy(long startTime, long endTime) {
        return new MOMFramePart(phoneWidth, context, startTime, endTime, frameWidth, frameHeight);
    }

    @Override
    public void draw(Canvas canvas, long timer) {
        if (startTime > timer || timer > endTime) return;
        // Alpha rises by one per millisecond over the first 255 ms and falls the same way over the
        // last 255 ms, e.g. 100 ms after the start gives 100; when both ends are near, the fade-in
        // branch is taken.
        long l1 = timer - startTime;
        long l2 = endTime - timer;
        if (l1 > 255 && l2 > 255) {
            alpha = 255;
        } else if (l1 <= 255) {
            alpha = (int) l1;
        } else {
            alpha = (int) l2;
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            int w = canvas.getWidth();
            int h = canvas.getHeight();
            float draww = 0;
            float drawh = 0;
            if (w < h) {
                draww = canvas.getWidth();
                drawh = canvas.getWidth();
            } else {
                draww = canvas.getHeight();
                drawh = canvas.getHeight();
            }
            float dx = (canvas.getWidth() - draww) / 2;
            float dy = (canvas.getHeight() - drawh) / 2;
            Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF rectF = new RectF(dx, dy, dx + draww, dy + drawh);
            mPaint.setAlpha(alpha);
            canvas.drawBitmap(bitmap, rect, rectF, mPaint);
        }
    }

    @Override
    public int hashCode() {
        return imgPath.hashCode();
    }

    @Override
    public void release() {
        super.release();
        // Only the release that takes the count to zero frees the shared bitmap.
        createSum--;
        if (createSum == 0) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = null;
        }
    }

    @Override
    public void setEndTime(long endTime) {
        // The stored end is 300 ms past the requested one, so the part stays visible, and its
        // fade-out ends, 300 ms later.
        this.endTime = endTime + 300;
    }
}
