/*
 * Keeps the crop window in image pixels and maps it to the view through a fit-centre matrix, so
 * the window survives view resizes and the crop needs no conversion. setImageUriAsync decodes on a
 * worker thread, then posts back to the main thread to swap the bitmap, reset the window and
 * rebuild the matrix. Touch steps are divided by the matrix scale before move or resize edits the
 * window, and each keeps it inside the image. cropAsync snapshots the bitmap and window on the
 * calling thread, cuts and scales on a worker thread and posts the result to the crop listener.
 * The aspect and shape setters reshape the window only once an image is loaded, since applyAspect
 * does nothing without one.
 */
package nobo.svideop.cutoutlayout.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cutout.shape.lib.io.ShapePath;

import mobi.alriro.ffplayerlib.bitmap.BitmapLoader;

/**
 * Shows an image with a crop window the user moves (drag inside) and resizes (drag a corner).
 * The window can be held to an aspect ratio and drawn as a rectangle, an oval or a shape; the
 * crop itself is always the window's rectangle (CropImage cuts the oval or shape out of it).
 * Loading and cropping run off the main thread; listeners are called on it.
 */
public class CropImageView extends View {

    /**
     * Read only by windowPath; SHAPE falls back to a rectangle while no shape path with positive
     * width is set.
     */
    public enum CropShape {
        RECTANGLE, OVAL, SHAPE
    }

    /**
     * Called on the main thread once per setImageUriAsync call; error is null on success, and on
     * failure the previous image stays shown.
     */
    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    /**
     * Called on the main thread once per cropAsync call, with the cut bitmap or the error in the
     * result.
     */
    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /** A finished crop: the bitmap, or the error that stopped it. Uri is set only for a crop saved to a file. */
    public static class CropResult {
        private final Bitmap bitmap;
        private final Exception error;

        CropResult(Bitmap bitmap, Exception error) {
            this.bitmap = bitmap;
            this.error = error;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Uri getUri() {
            return null;
        }

        public Exception getError() {
            return error;
        }
    }

    /**
     * Passed to BitmapLoader with each load; the crop code itself never checks it.
     */
    private static final int MAX_IMAGE_SIZE = 2048;

    /**
     * Worker threads post through this main-thread handler, so bitmap and window changes and
     * listener calls happen on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint dimPaint = new Paint();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixels per dp; the margin, stroke, handle, hit and minimum sizes are all multiples of it.
     */
    private final float density;

    private Bitmap bitmap;
    /** Image to view mapping (fit centre). */
    private final Matrix matrix = new Matrix();
    /**
     * Image-to-view factor from updateMatrix; touch steps are divided by it to get image pixels,
     * and resize uses it to turn the 32dp minimum into image pixels.
     */
    private float scale = 1;
    /** The crop window in image pixels. */
    private final RectF crop = new RectF();
    /**
     * Kept while the ratio is free, so setFixedAspectRatio(true) brings back the last ratio; the
     * default is 1:1.
     */
    private int aspectX = 1, aspectY = 1;
    private boolean fixedAspect;
    private CropShape cropShape = CropShape.RECTANGLE;
    private ShapePath shapePath;

    private OnSetImageUriCompleteListener uriListener;
    private OnCropImageCompleteListener cropListener;

    /** Touch: -1 none, 0 move, 1..4 corner left-top, right-top, right-bottom, left-bottom. */
    private int touchMode = -1;
    /**
     * View coordinates of the previous event; each ACTION_MOVE applies only the step since then.
     */
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        // Translucent black for the area outside the window.
        dimPaint.setColor(0x99000000);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(2 * density);
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        uriListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        cropListener = listener;
    }

    /** Loads the image (upright from its EXIF data) and resets the window to it. */
    public void setImageUriAsync(final Uri uri) {
        // The application context, so the worker thread does not keep the view's own context.
        final Context context = getContext().getApplicationContext();
        new Thread(() -> {
            // Runs on the worker thread; only the result crosses back through the handler.
            Bitmap loaded = BitmapLoader.loadOrientedBitmap(context, uri, MAX_IMAGE_SIZE);
            handler.post(() -> {
                Exception error = null;
                // On a failed decode, bitmap and window stay as they were and only the listener
                // learns of it.
                if (loaded == null) {
                    error = new IllegalArgumentException("cannot decode " + uri);
                } else {
                    bitmap = loaded;
                    // The window is reset to the whole image, then narrowed to the held ratio;
                    // applyAspect reads bitmap, so it must be assigned first.
                    crop.set(0, 0, loaded.getWidth(), loaded.getHeight());
                    if (fixedAspect) applyAspect(aspectX, aspectY);
                    // Needed because onSizeChanged may have run before any bitmap existed, which
                    // left an identity matrix.
                    updateMatrix();
                    invalidate();
                }
                if (uriListener != null) uriListener.onSetImageUriComplete(this, uri, error);
            });
        }).start();
    }

    /** The whole image in its own pixels; null until an image is loaded. */
    public Rect getWholeImageRect() {
        return bitmap == null ? null : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    /** Holds the window to x:y and sets it to the largest such rect centred in the image. */
    public void setAspectRatio(int x, int y) {
        // Non-positive parts are ignored, which also keeps applyAspect and resize from dividing by
        // zero.
        if (x <= 0 || y <= 0) return;
        aspectX = x;
        aspectY = y;
        fixedAspect = true;
        applyAspect(x, y);
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixed) {
        // Turning the ratio on snaps the window to the stored ratio; turning it off leaves the
        // window as it is.
        fixedAspect = fixed;
        if (fixed) applyAspect(aspectX, aspectY);
        invalidate();
    }

    /** Frees the window's proportions. */
    public void clearAspectRatio() {
        // Leaves the window unchanged and keeps aspectX and aspectY, so setFixedAspectRatio(true)
        // restores them.
        fixedAspect = false;
    }

    public CropShape getCropShape() {
        return cropShape;
    }

    public void setCropShape(CropShape shape) {
        cropShape = shape;
        invalidate();
    }

    public ShapePath getShapePath() {
        return shapePath;
    }

    /** Crops to the shape from now on; the window takes the shape's proportions. */
    public void setShapePath(ShapePath path) {
        shapePath = path;
        cropShape = CropShape.SHAPE;
        // The window takes the shape's proportions once, but fixedAspect, aspectX and aspectY are
        // left alone, so later corner drags follow those and not the shape. A null path leaves the
        // window unchanged, and windowPath then draws a rectangle.
        if (path != null && path.getWidth() > 0 && path.getHeight() > 0) {
            applyAspect(path.getWidth(), path.getHeight());
        }
        invalidate();
    }

    /**
     * Crops the window out of the image, scaled down (proportions kept) to fit maxWidth x
     * maxHeight, and reports it to the crop listener.
     */
    public void cropAsync(final int maxWidth, final int maxHeight) {
        // The bitmap reference and a copy of the window are taken on the calling thread, so a
        // touch or a new image during the crop does not change what is cut.
        final Bitmap source = bitmap;
        final RectF window = new RectF(crop);
        new Thread(() -> {
            Bitmap result = null;
            Exception error = null;
            try {
                if (source == null) throw new IllegalStateException("no image");
                Rect r = new Rect();
                // round gives the nearest whole pixels; intersect clips them to the image and
                // returns false when the window lies wholly outside it.
                window.round(r);
                if (!r.intersect(0, 0, source.getWidth(), source.getHeight()) || r.isEmpty()) {
                    throw new IllegalStateException("empty crop window");
                }
                result = Bitmap.createBitmap(source, r.left, r.top, r.width(), r.height());
                // createBitmap may return the source itself when the window covers all of it; the
                // copy keeps the later recycle of the unscaled result from freeing the view's
                // bitmap.
                if (result == source) result = source.copy(source.getConfig(), false);
                // Scales down only, never up. A 1000x500 window with a 400x400 maximum gives s =
                // min(1, 0.4, 0.8) = 0.4 and a 400x200 result. A zero maximum gives s = 0, and the
                // Math.max(1, …) floor then yields 1-pixel sides.
                float s = Math.min(1f, Math.min(maxWidth / (float) r.width(), maxHeight / (float) r.height()));
                if (s < 1f) {
                    Bitmap scaled = Bitmap.createScaledBitmap(result, Math.max(1, Math.round(r.width() * s)),
                            Math.max(1, Math.round(r.height() * s)), true);
                    // createScaledBitmap can return its input when the size is unchanged, so the
                    // unscaled bitmap is recycled only when a new one was made.
                    if (scaled != result) result.recycle();
                    result = scaled;
                }
            } catch (Exception e) {
                // Failures reach the listener as the result's error instead of escaping the worker
                // thread.
                error = e;
            }
            final CropResult cropResult = new CropResult(result, error);
            handler.post(() -> {
                if (cropListener != null) cropListener.onCropImageComplete(this, cropResult);
            });
        }).start();
    }

    /** Largest centred window of proportions w:h inside the image. */
    private void applyAspect(float w, float h) {
        // Without an image there are no bounds to fit, so the window is left unchanged.
        if (bitmap == null) return;
        float bw = bitmap.getWidth(), bh = bitmap.getHeight();
        // Width is tried first with the height derived from it; if that is too tall, the height is
        // fitted instead. For a 1000x600 image at 16:9, ch = 562.5 fits, giving (0, 18.75, 1000,
        // 581.25). At 1:1, ch = 1000 > 600, giving 600x600 at (200, 0, 800, 600).
        float cw = bw, ch = bw * h / w;
        if (ch > bh) {
            ch = bh;
            cw = bh * w / h;
        }
        crop.set((bw - cw) / 2, (bh - ch) / 2, (bw + cw) / 2, (bh + ch) / 2);
    }

    private void updateMatrix() {
        matrix.reset();
        // Until both a bitmap and a laid-out size exist, the matrix stays identity and scale keeps
        // its old value.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) return;
        // A 16dp margin on every side, wider than the 6dp handle radius, so corner handles at the
        // image edge stay in the view.
        float margin = 16 * density;
        float w = getWidth() - 2 * margin, h = getHeight() - 2 * margin;
        // The smaller factor fits both sides. In a 532x532 view at density 1 the area is 500x500;
        // a 1000x500 image gets min(0.5, 1.0) = 0.5 and is offset (16, 141).
        scale = Math.min(w / bitmap.getWidth(), h / bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    /**
     * The window in view coordinates, recomputed on every draw and hit test so it follows the
     * current matrix.
     */
    private RectF viewCrop() {
        RectF r = new RectF();
        matrix.mapRect(r, crop);
        return r;
    }

    private Path windowPath(RectF r) {
        // The shape outline is fitted into the window rect; with no shape or a zero width it falls
        // back to the rectangle.
        if (cropShape == CropShape.SHAPE && shapePath != null && shapePath.getWidth() > 0) {
            return shapePath.getPath(r);
        }
        Path p = new Path();
        if (cropShape == CropShape.OVAL) {
            p.addOval(r, Path.Direction.CW);
        } else {
            p.addRect(r, Path.Direction.CW);
        }
        return p;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        canvas.drawBitmap(bitmap, matrix, null);
        RectF r = viewCrop();
        Path window = windowPath(r);
        Path dim = new Path();
        // An even-odd fill of the view rect plus the window leaves the window's inside undimmed
        // and darkens everything else, whatever the outline.
        dim.setFillType(Path.FillType.EVEN_ODD);
        dim.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        dim.addPath(window);
        canvas.drawPath(dim, dimPaint);
        canvas.drawPath(window, linePaint);
        // Handles are circles of radius 6dp (half of k), drawn at the corners of the window's rect
        // even for oval and shape outlines.
        float k = 12 * density;
        float[][] corners = {{r.left, r.top}, {r.right, r.top}, {r.right, r.bottom}, {r.left, r.bottom}};
        for (float[] c : corners) {
            canvas.drawCircle(c[0], c[1], k / 2, linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without an image, touches are not consumed and pass to the views behind.
        if (bitmap == null) return false;
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchMode = hit(x, y);
                lastX = x;
                lastY = y;
                // The gesture is consumed only when it starts on the window or a corner.
                return touchMode >= 0;
            case MotionEvent.ACTION_MOVE:
                if (touchMode < 0) return false;
                // Divided by scale, so a finger step in view pixels becomes the matching distance
                // in image pixels.
                float dx = (x - lastX) / scale, dy = (y - lastY) / scale;
                lastX = x;
                lastY = y;
                if (touchMode == 0) {
                    move(dx, dy);
                } else {
                    resize(touchMode, dx, dy);
                }
                invalidate();
                return true;
            // Up, cancel and any other action, a second pointer included, end the drag.
            default:
                touchMode = -1;
                return true;
        }
    }

    private int hit(float x, float y) {
        RectF r = viewCrop();
        float k = 24 * density;
        // Corners are tested before the inside, in the touchMode order 1..4, so a touch near a
        // corner resizes even inside the window. Each corner's target is a 48dp square centred on
        // it.
        float[][] corners = {{r.left, r.top}, {r.right, r.top}, {r.right, r.bottom}, {r.left, r.bottom}};
        for (int i = 0; i < 4; i++) {
            if (Math.abs(x - corners[i][0]) < k && Math.abs(y - corners[i][1]) < k) return i + 1;
        }
        return r.contains(x, y) ? 0 : -1;
    }

    private void move(float dx, float dy) {
        // Clamps the step so the window stays inside the image at the same size; with left = 10,
        // dx = -30 becomes -10.
        dx = Math.max(-crop.left, Math.min(dx, bitmap.getWidth() - crop.right));
        dy = Math.max(-crop.top, Math.min(dy, bitmap.getHeight() - crop.bottom));
        crop.offset(dx, dy);
    }

    private void resize(int corner, float dx, float dy) {
        RectF r = new RectF(crop);
        // Corners 1 and 4 move the left edge, 2 and 3 the right; corners 1 and 2 move the top, 3
        // and 4 the bottom.
        if (corner == 1 || corner == 4) r.left += dx; else r.right += dx;
        if (corner == 1 || corner == 2) r.top += dy; else r.bottom += dy;
        // The 32dp minimum in view pixels, converted to image pixels; a step that would shrink
        // either side below it is dropped.
        float min = 32 * density / scale;
        if (r.width() < min || r.height() < min) return;
        if (fixedAspect) {
            // With a fixed ratio, height follows width and is anchored at the edge opposite the
            // dragged corner; width 320 at 16:9 gives height 180.
            float h = r.width() * aspectY / aspectX;
            if (corner == 1 || corner == 2) r.top = r.bottom - h; else r.bottom = r.top + h;
        }
        // A step that would leave the image is dropped whole rather than clamped, so the window
        // stays at its last in-bounds position.
        if (r.left < 0 || r.top < 0 || r.right > bitmap.getWidth() || r.bottom > bitmap.getHeight()) return;
        crop.set(r);
    }
}
