/*
 * Tiles the ImageView's bitmap along one axis and shifts the tiles every frame to give an endless
 * scroll. Attaching or startScrolling sets running and requests a frame. Each onDraw that finds
 * running set and a nonzero speed draws, lowers offset by |speed| and requests the next frame, so
 * the animation drives itself until stopScrolling or detaching clears running. Each tile is scaled
 * to fill the cross axis at the bitmap's aspect ratio. Drawables that are not BitmapDrawables fall
 * back to normal ImageView drawing.
 */
package nobo.svideop.lib.view.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ScrollingImageView extends ImageView {

    public enum Orientation {
        VERTICAL,
        HORIZONTAL
    }

    /**
     * Public, so setting it directly skips the redraw that setOrientation requests.
     */
    public Orientation orientation = Orientation.VERTICAL;

    /**
     * Only the magnitude moves offset per frame. The sign picks the side the tiles are laid from
     * in the position helpers, and zero leaves a static frame.
     */
    private float speed = 1f;

    /**
     * Refilled from the canvas clip on each draw and read by both position helpers.
     */
    private Rect clipRect = new Rect();
    /**
     * Starts at 0 and only decreases; after the wrap loop in onDraw it lies in (−tile length, 0].
     */
    private float offset = 0f;

    private boolean running;

    public ScrollingImageView(Context context) {
        this(context, null);
    }

    public ScrollingImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startScrolling() {
        if (!running) {
            running = true;
            // API 16 and below use plain invalidate; newer levels tie the redraw to the next
            // display frame.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                invalidate();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    public void stopScrolling() {
        if (running) {
            running = false;
            // One final redraw; onDraw sees running false and requests no further frames.
            invalidate();
        }
    }

    private float horizontalPosition(float bitmapWidth, float offsetX) {
        final float ratio = (float)clipRect.width() / clipRect.height();
        // Clip height times ratio equals clip width, so negative speed places tiles from the right
        // edge: with a 1000 px clip, a 600 px bitmap and an offset of −50 the tile starts at 1000
        // − 600 + 50 = 450.
        return speed < 0 ? clipRect.height() * ratio - bitmapWidth - offsetX : offsetX;
    }

    private float verticalPosition(float bitmapHeight, float offsetY) {
        final float ratio = (float)clipRect.width() / clipRect.height();
        // Clip width over ratio equals clip height, so negative speed places tiles from the bottom
        // edge, the vertical mirror of horizontalPosition.
        return speed < 0 ? clipRect.width() / ratio - bitmapHeight - offsetY : offsetY;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Start scrolling when view is attached
        startScrolling();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stop scrolling when view is detached
        stopScrolling();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Get the bitmap shown in the ImageView
        final Bitmap bmp = getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable)getDrawable()).getBitmap() : null;

        if (bmp != null && canvas != null) {
            final float ratio = (float)bmp.getWidth() / bmp.getHeight();
            // The clip bounds feed the position helpers for this frame's tiles.
            canvas.getClipBounds(clipRect);

            // Draw bitmaps
            switch (orientation) {
                case HORIZONTAL:
                    // Reset the offset when one image is fully scrolled out
                    while (offset <= -(canvas.getHeight() * ratio)) {
                        // A horizontal tile is canvas height × ratio wide, so the bitmap fills the
                        // full height.
                        offset += canvas.getHeight() * ratio;
                    }

                    // Draws tiles until the view width is covered: with offset -50, a 600 px tile
                    // and a 1000 px wide view, one at -50 and one at 550.
                    for (float f = offset; f < canvas.getWidth(); f += canvas.getHeight() * ratio) {
                        canvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()),
                                new RectF(horizontalPosition(bmp.getWidth(), f), 0,
                                        horizontalPosition(bmp.getWidth(), f) + canvas.getHeight() * ratio, canvas.getHeight()), null);
                    }
                    break;

                case VERTICAL:
                default:
                    // Reset the offset when one image is fully scrolled out
                    while (offset <= -(canvas.getWidth() / ratio)) {
                        offset += canvas.getWidth() / ratio;
                    }

                    // With a 720 px wide canvas and a 1080 × 1920 bitmap (ratio 0.5625) each tile
                    // is 1280 px tall; with offset −100 and a 1600 px tall canvas, tiles land at
                    // −100 and 1180.
                    for (float f = offset; f < canvas.getHeight(); f += canvas.getWidth() / ratio) {
                        canvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()),
                                new RectF(0, verticalPosition(bmp.getHeight(), f), canvas.getWidth(),
                                        verticalPosition(bmp.getHeight(), f) + canvas.getWidth() / ratio), null);
                    }
                    break;
            }

            // Trigger the next frame if needed
            if (running && speed != 0) {
                // The shift shows on the next frame, whose wrap loop pulls offset back into range.
                offset -= Math.abs(speed);
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                    invalidate();
                } else {
                    postInvalidateOnAnimation();
                }
            }
        } else {
            // With no bitmap no next frame is requested, and running stays set; scrolling resumes
            // on the next draw that finds a bitmap.
            super.onDraw(canvas);
        }
    }

    public void setOrientation(Orientation orientation) {
        // Redraws at once only while running; otherwise the value applies on the next draw.
        this.orientation = orientation;
        if (running) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                invalidate();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    public void setSpeed(float speed) {
        // Redraws at once only while running; otherwise the new speed takes effect when scrolling
        // starts.
        this.speed = speed;
        if (running) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                invalidate();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }
}
