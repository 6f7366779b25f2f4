/*
 * Draws an animated decorative frame over a canvas during a time range: a blurred shadow stroke, a
 * tiled band outside a rounded-rect mask, a ring of bitmap primitives that slide along a
 * rounded-rect border path, and an animated corner sticker. iniData sets every size relative to
 * the frame's shorter side. loadImages reads asset bitmaps into static fields that every instance
 * shares; createSum counts the users, and onRelease recycles the bitmaps when that count reaches
 * zero. reBuildPaths then creates the sticker, adjusts the paddings, and builds the paths,
 * primitives and shader, so it must follow iniData and loadImages. draw only reads that prepared
 * state.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.util.Log;
import android.view.Gravity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.alriro.ffplayerlib.bitmap.BitmapUtil;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.player.PlayerConfig;

import nobo.svideop.lib.sysutillib.DensityUtil;

public class HWMaskFramePart extends FramePart {
    /**
     * When true, and a tile bitmap is set, draw strokes shadowPath before it paints the tiled
     * band.
     */
    protected boolean isShadowBorder = true;
    /**
     * Lets adjustPaddings reduce the inset on the shorter axis in proportion to the aspect ratio;
     * when false, only the length compensation applies.
     */
    protected boolean isScalePadding = true;
    protected Bitmap borderBitmap;
    /**
     * Amount taken off every padding on the left and right sides in reBuildPaths; adjustPaddings
     * sets it, and it keeps its value between rebuilds.
     */
    protected float offsetHorPadding = 0f;
    protected float offsetVerPadding = 0f;
    protected Bitmap tileBitmap;
    protected Bitmap stickerBitmap;
    protected List<FrameSticker> frameStickers;
    protected boolean isLoopBorder;
    protected boolean isClipBorder;
    protected float loopSpeed;
    protected Paint bgPaint;
    /**
     * Holds one entry per interval of borderLength and is rebuilt by reBuildPaths; draw moves each
     * entry along borderMeasure on every frame.
     */
    protected List<BorderPrimitive> borderPrimitives;
    protected Paint borderPaint;
    protected Paint shadowPaint;
    protected int radius;
    protected int borderRadius;
    protected int bgPadding;
    protected int borderPadding;
    protected int shadowPadding;
    protected int shadowStrokeWidth;
    protected int primitiveWidth;
    protected int primitiveHeight;
    /**
     * Gap in pixels after each primitive; it counts both in how many primitives are made and in
     * how far apart they are placed.
     */
    protected int primitiveSpacing;
    protected int shadowColor;
    protected Path bgMaskPath;
    protected PathMeasure borderMeasure;
    protected Path shadowPath;
    protected Path borderClipPath;
    protected Path borderPath;
    /**
     * Perimeter of borderPath; the loop distance and each primitive offset wrap around this value.
     */
    protected float borderLength;
    /**
     * Offset in pixels along borderPath where the first primitive starts; draw recomputes it on
     * each frame when isLoopBorder is set.
     */
    private int distance = 0;

    /**
     * Creates the paints and empty lists but no sizes, images or paths. setFrameSize (iniData,
     * then loadImages when no border bitmap is held, then reBuildPaths) or restoreFromMemento must
     * run before draw. Only restoreFromMemento applies the shadow stroke width and color.
     */
    public HWMaskFramePart() {
        super(0, 0L, 0L, 0.0F, 0.0F);
        bgPaint = new Paint();

        shadowPaint = new Paint();
        shadowPaint.setStyle(Paint.Style.STROKE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // SOLID keeps the stroke itself opaque and adds a blur of radius 20 outside it.
            shadowPaint.setMaskFilter(new BlurMaskFilter(20, BlurMaskFilter.Blur.SOLID));
        }

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(DensityUtil.dpToPx(PlayerConfig.appContext, 1.0F));
        borderPaint.setColor(Color.BLUE);
        borderPrimitives = new ArrayList<>();
        frameStickers = new ArrayList<>();
    }

    // Shrinks the paddings so the border length lines up better with the primitive interval
    private void adjustPaddings(float width, float height) {
        // A zero primitive width means iniData has not run. Otherwise this method shrinks
        // bgPadding, borderPadding and shadowPadding in place, so iniData must reset them before
        // each call.
        if (primitiveWidth == 0) return;
        Path path = new Path();
        // A value of 1 marks an axis as untouched; the later offsetY != 1 test depends on this
        // marker.
        float offsetX = 1;
        float offsetY = 1;
        // On a non-square frame the shorter side loses bgPadding/2 times (1 - short/long), where
        // bgPadding / 2 is integer division. For 720x1280 with bgPadding 50 this gives 25 - 25 *
        // 0.5625 = 10.9375 for offsetX.
        if (isScalePadding) {
            float diff;
            if (width > height) {
                diff = height / width;
                offsetY = (bgPadding / 2 - ((bgPadding / 2) * diff));
            } else if (width < height) {
                diff = width / height;
                offsetX = (bgPadding / 2 - ((bgPadding / 2) * diff));
            }
        }
        RectF rectF = new RectF(borderPadding - offsetX, borderPadding - offsetY, width - (borderPadding - offsetX), height - (borderPadding - offsetY));
        path.addRoundRect(rectF, borderRadius, borderRadius, Path.Direction.CW);
        PathMeasure borderBorderMeasure = new PathMeasure(path, true);
        float oldBorderLength = borderBorderMeasure.getLength();
        // Remainder of the perimeter over one primitive interval. A 629.875x1170 rect with radius
        // 80 measures about 3462.4, and 3462.4 % 46 is about 12.4.
        float compensate = oldBorderLength % (primitiveWidth + primitiveSpacing);
        if (compensate != 0 && compensate != Float.NaN) {
            // Moving all four sides outward by c adds 8c to the perimeter, so c = (interval -
            // remainder) / 8 brings it up to the next whole interval: (46 - 12.4) / 8 = 4.2, and
            // 3462.4 + 33.6 = 3496 = 76 * 46.
            compensate = (primitiveWidth + primitiveSpacing - compensate) / 4 / 2;
        } else {
            compensate = 0;
        }
        if (isScalePadding) {
            if (offsetY != 1) {
                // A - A / (A / B) reduces to A - B, which is offsetY here or offsetX below when no
                // divisor is zero; in the example, offsetHorPadding becomes 10.9375. Each call
                // writes only one axis, and the other keeps its earlier value.
                offsetVerPadding = (borderPadding - compensate) - (borderPadding - compensate) / ((borderPadding - compensate) / (borderPadding - offsetY - compensate));
            } else {
                offsetHorPadding = (borderPadding - compensate) - (borderPadding - compensate) / ((borderPadding - compensate) / (borderPadding - offsetX - compensate));
            }
        }
        // Compound assignment truncates to int, so 56 - 4.2 gives 51 and 50 - 4.2 gives 45. The
        // final perimeter is therefore near a whole interval, not exactly on one.
        borderPadding -= compensate;
        bgPadding -= compensate;
        shadowPadding -= compensate;
        // Sticker offsets shift by the same amounts so the sticker keeps its place relative to the
        // border; -1 means no offset and is left unchanged. With an x offset of 42 and 10.9375 +
        // 4.2, the new x offset is 26.
        for (FrameSticker sticker : frameStickers) {
            if (sticker.getXAdj() != -1) {
                sticker.setXAdj((int) (sticker.getXAdj() - (offsetHorPadding + compensate)));
            }
            if (sticker.getYAdj() != -1) {
                sticker.setYAdj((int) (sticker.getYAdj() - (offsetVerPadding + compensate)));
            }
            sticker.build();
        }
    }

    /**
     * Null and recycled bitmaps both count as absent, because drawing a recycled bitmap throws.
     */
    protected static boolean isExistBmp(Bitmap bmp) {
        return bmp != null && !bmp.isRecycled();
    }

    /**
     * Adds floor((borderLength + 10) / interval) primitives to whatever the list already holds, so
     * callers clear the list first. The +10 lets a perimeter just short of a whole interval still
     * get its last primitive; for 3498.4 and 46 the loop adds 76.
     */
    public void createBorderPrimitives() {
        float interval = primitiveWidth + primitiveSpacing;
        for (float i = interval; i <= borderLength + 10; i += interval) {
            BorderPrimitive primitive = onCreateBorderPrimitive();
            borderPrimitives.add(primitive);
        }
    }

    /**
     * Runs only when all three shared frames exist. It replaces the list with one three-frame
     * sticker, 44x60 design units in size and anchored bottom-left at offsets 21 and 23, all
     * passed through getScreenValue. bmp1's size is used as the bitmap size for every frame.
     */
    public void createFrameSticker() {
        if (isExistBmp(bmp1) && isExistBmp(bmp2) && isExistBmp(bmp3)) {
            FrameSticker sticker = new FrameSticker();
            int offsetX = getScreenValue(21);
            int offsetY = getScreenValue(23);
            sticker.setImageFrames(bmp1, bmp2, bmp3).setImageSize(getScreenValue(44), getScreenValue(60), bmp1.getWidth(), bmp1.getHeight()).setFatherSize(frameWidth, frameHeight).setGravity(Gravity.BOTTOM | Gravity.LEFT, offsetX, offsetY).build();
            frameStickers.clear();
            frameStickers.add(sticker);
        }
    }

    /**
     * Draws nothing outside startTime to endTime. The layers, in order, are the shadow stroke, the
     * tiled band, the border primitives and then the stickers. Primitives and stickers animate on
     * time since startTime, but the loop offset uses absolute time.
     */
    @Override
    public void draw(Canvas canvas, long time) {
        if (startTime > time || time > endTime) return;
        int sc = canvas.save();
        if (canvas.getWidth() != frameWidth || canvas.getHeight() != frameHeight) {
            // The scale comes from the canvas width alone and is applied to both axes.
            float scale = canvas.getWidth() / frameWidth;
            canvas.scale(scale, scale);
        }
        long elapsed = time - startTime;
        // For example, a loopSpeed of 60 px per second at 2500 ms gives 150 px, wrapped by
        // borderLength.
        if (isLoopBorder)
            distance = (int) ((time / 1000.0 * loopSpeed) % borderLength);
        // Adds anti-aliasing and bitmap filtering to every paint drawn on this canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        if (tileBitmap != null) {
            int level = canvas.save();
            if (isShadowBorder) {
                canvas.drawPath(shadowPath, shadowPaint);
            }
            // DIFFERENCE keeps only the area outside the rounded mask, so the tiled paint fills
            // the band between the mask and the canvas edge.
            canvas.clipPath(bgMaskPath, Region.Op.DIFFERENCE);
            if (isExistBmp(tileBitmap)) {
                canvas.drawPaint(bgPaint);
            }
            canvas.restoreToCount(level);
        }
        canvas.save();
        // Hides anything drawn inside borderPath. Primitives sit on the outer side of the
        // clockwise path, so only the parts that cross the line inward are cut.
        if (isClipBorder) {
            canvas.clipPath(borderPath, Region.Op.DIFFERENCE);
        }
        float[] pos = new float[2];
        float[] pos2 = new float[2];
        float[] tan = new float[2];
        float offset = distance;
        // pos holds the first primitive's start point; each loop step then finds that primitive's
        // end point.
        borderMeasure.getPosTan(offset, pos, new float[2]);
        for (int i = 0; i < borderPrimitives.size(); i++) {
            BorderPrimitive primitive = borderPrimitives.get(i);
            // Each primitive spans its own width plus the spacing; a single subtraction wraps the
            // offset back past the path's start.
            offset += primitive.width + primitiveSpacing;
            if (offset > borderLength) {
                offset = offset - borderLength;
            }
            borderMeasure.getPosTan(offset, pos2, tan);
            // The end point becomes the next primitive's start, so the primitives form a chain
            // with only primitiveSpacing between them.
            primitive.setBaseLine(pos[0], pos[1], pos2[0], pos2[1]);
            primitive.build().draw(canvas, elapsed);
            pos[0] = pos2[0];
            pos[1] = pos2[1];
        }
        canvas.restore();
        for (FrameSticker sticker : frameStickers) {
            sticker.draw(canvas, elapsed);
        }
        canvas.restoreToCount(sc);
    }

    /**
     * Maps a size designed for a shorter side of 360 onto the frame: on 720x1280, 21 becomes
     * round(720 * 21 / 360) = 42.
     */
    protected int getScreenValue(int value) {
        return Math.round(Math.min(frameHeight, frameWidth) * (value / 360f));
    }

    /**
     * Resets every size to its design value, which reBuildPaths needs because adjustPaddings
     * shrinks the paddings. On 720x1280 this gives stroke 20, bgPadding 50, shadowPadding 40,
     * radii 80, borderPadding 56 and primitives of 46x12.
     */
    public void iniData() {
        shadowStrokeWidth = getScreenValue(10);
        bgPadding = getScreenValue(25);
        // Moving the path in by half the stroke width puts the stroke's inner edge at the
        // bgPadding inset.
        shadowPadding = getScreenValue(25) - (shadowStrokeWidth / 2);
        radius = getScreenValue(40);
        borderRadius = getScreenValue(40);
        borderPadding = getScreenValue(28);
        primitiveWidth = getScreenValue(23);
        primitiveHeight = getScreenValue(6);
        shadowColor = Color.parseColor("#0F5075");
        isLoopBorder = true;
        isClipBorder = true;
        loopSpeed = DensityUtil.dpToPx(PlayerConfig.appContext, 30.0F);
    }

    /**
     * The first load across all instances decodes the shared static bitmaps. Every call adds one
     * to createSum, which onRelease takes back, and the instance fields take only bitmaps that are
     * still alive.
     */
    public void loadImages() {
        if (createSum == 0) {
            // The tile is scaled to a square the size of the bgPadding design value.
            hwTileBitmap = zoomBitmap("frame/hw_01/bg.webp", getScreenValue(25));
            hwBorderBitmap = getImageFromAssets("frame/hw_01/02.webp");
            bmp1 = getImageFromAssets("frame/hw_01/gif/01.webp");
            bmp2 = getImageFromAssets("frame/hw_01/gif/02.webp");
            bmp3 = getImageFromAssets("frame/hw_01/gif/03.webp");
        }
        createSum++;
        if (isExistBmp(hwTileBitmap)) {
            tileBitmap = hwTileBitmap;
        }
        if (isExistBmp(hwBorderBitmap)) {
            borderBitmap = hwBorderBitmap;
        }
        if (isExistBmp(hwStickerBitmap)) {
            stickerBitmap = hwStickerBitmap;
        }
    }

    /**
     * Factory called once per interval by createBorderPrimitives. borderBitmap must be non-null
     * here because setImage reads its size.
     */
    public BorderPrimitive onCreateBorderPrimitive() {
        BorderPrimitive primitive = new BorderPrimitive();
        primitive.setImage(borderBitmap, primitiveWidth, primitiveHeight);
        return primitive;
    }

    /**
     * Pairs with loadImages: the release that brings the count to zero recycles and clears the
     * shared bitmaps while other instances may still refer to them.
     */
    public void onRelease() {
        createSum--;
        if (createSum == 0) {
            releaseBitmaps(hwTileBitmap, hwBorderBitmap, hwStickerBitmap, bmp1, bmp2, bmp3);
            hwTileBitmap = null;
            hwStickerBitmap = null;
            hwBorderBitmap = null;
            bmp1 = null;
            bmp2 = null;
            bmp3 = null;
        }
    }

    /**
     * Order matters here: the sticker must exist before adjustPaddings shifts its offsets, and the
     * paddings must be adjusted before any path is built. The border, mask and shadow paths are
     * concentric rounded rects inset by their paddings minus the per-axis offsets.
     */
    public void reBuildPaths(float width, float height) {
        Log.i("MyData", " reBuildPaths ");
        frameStickers.clear();
        createFrameSticker();
        adjustPaddings(width, height);
        borderPath = new Path();
        RectF rectF = new RectF(borderPadding - offsetHorPadding, borderPadding - offsetVerPadding, width - (borderPadding - offsetHorPadding), height - (borderPadding - offsetVerPadding));
        borderPath.addRoundRect(rectF, borderRadius, borderRadius, Path.Direction.CW);
        // The measure is closed, so positions along it wrap past the end back to the start.
        borderMeasure = new PathMeasure(borderPath, true);
        borderLength = borderMeasure.getLength();
        bgMaskPath = new Path();
        RectF rectF1 = new RectF(bgPadding - offsetHorPadding, bgPadding - offsetVerPadding, width - (bgPadding - offsetHorPadding), height - (bgPadding - offsetVerPadding));
        bgMaskPath.addRoundRect(rectF1, radius, radius, Path.Direction.CW);
        shadowPath = new Path();
        RectF rectF2 = new RectF(shadowPadding - offsetHorPadding, shadowPadding - offsetVerPadding, width - (shadowPadding - offsetHorPadding), height - (shadowPadding - offsetVerPadding));
        shadowPath.addRoundRect(rectF2, radius, radius, Path.Direction.CW);
        borderClipPath = new Path();
        RectF rectF3 = new RectF(borderPadding - offsetHorPadding, borderPadding - offsetVerPadding, width - (borderPadding - offsetHorPadding), height - (borderPadding - offsetVerPadding));
        borderClipPath.addRoundRect(rectF3, borderRadius, borderRadius, Path.Direction.CW);
        borderPrimitives.clear();
        createBorderPrimitives();
        // The shader repeats the tile in both directions, so any area filled with bgPaint is
        // tiled.
        if (isExistBmp(tileBitmap)) {
            BitmapShader bitmapShader = new BitmapShader(tileBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            bgPaint.setShader(bitmapShader);
        }
    }

    /**
     * Final so that the count-and-recycle step in onRelease always runs; afterwards this instance
     * holds no bitmap references.
     */
    @Override
    public final void release() {
        onRelease();
        tileBitmap = null;
        borderBitmap = null;
        stickerBitmap = null;
    }

    /**
     * Skips null or already recycled entries, so a bitmap listed twice is recycled only once.
     */
    protected void releaseBitmaps(Bitmap... bitmaps) {
        for (Bitmap bitmap : bitmaps) {
            if (isExistBmp(bitmap)) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Rebuilds all derived state after the base class restores its own: sizes first, then the
     * shadow paint, images and paths at frameWidth and frameHeight.
     */
    @Override
    public void restoreFromMemento(ObjectMemento m) {
        super.restoreFromMemento(m);
        iniData();
        shadowPaint.setStrokeWidth(shadowStrokeWidth);
        shadowPaint.setColor(shadowColor);
        loadImages();
        reBuildPaths(frameWidth, frameHeight);
    }

    /**
     * A call with the same size does nothing, so the paddings are not shrunk again and the images
     * are not reloaded.
     */
    @Override
    public void setFrameSize(float width, float height) {
        if (width != frameWidth || height != frameHeight) {
            setFrameWidth(width);
            setFrameHeight(height);
            iniData();
            // A part made without a size has no images yet, and each primitive needs the border.
            if (borderBitmap == null) {
                loadImages();
            }
            reBuildPaths(width, height);
        }
    }

    /**
     * Returns null when the asset cannot be read; otherwise it scales the image to size x size and
     * recycles the decoded source.
     */
    protected Bitmap zoomBitmap(String path, int size) {
        Bitmap source = getImageFromAssets(path);
        if (source != null) {
            Bitmap zoomed = BitmapUtil.zoomBitmap(source, size, size);
            source.recycle();
            return zoomed;
        }
        return null;
    }

    /**
     * A bitmap, or a looping sequence of bitmaps, placed inside a parent rect by Gravity. build()
     * bakes rotation, mirror, scale and placement into matrix, and it must run again after any
     * setter; draw calls it only when animators are set.
     */
    protected static class FrameSticker {
        private int gravity = Gravity.LEFT;
        private float fatherWidth, fatherHeight;
        private Bitmap bitmap;
        private int bitmapWidth, bitmapHeight;
        private float width, height;
        private int xAdj, yAdj;
        private List<Bitmap> bitmaps;
        private int frameIndex;
        private int frameWaitTime = 100;
        private int rotate;
        private int rotateCentX, rotateCentY;
        private float scale = 1;
        private int scaleCentX, scaleCentY;
        private int alpha = 255;
        private boolean isMirror;
        private Matrix matrix = new Matrix();
        private Paint paint = new Paint();
        private List<ValueAnimator> animators;

        public FrameSticker() {
            bitmaps = new ArrayList<>();
        }

        public FrameSticker build() {
            Rect fatherRect = new Rect(0, 0, (int) fatherWidth, (int) fatherHeight);
            Rect rect = new Rect();
            // An offset of -1 is treated as 0 for placement.
            int tempAdjX = xAdj == -1 ? 0 : xAdj;
            int tempAdjY = yAdj == -1 ? 0 : yAdj;
            Gravity.apply(gravity, (int) width, (int) height, fatherRect, tempAdjX, tempAdjY, rect);
            // A single factor taken from width scales both axes, so the drawn height follows the
            // bitmap's aspect ratio.
            float ps = width / bitmapWidth;
            matrix.reset();
            if (rotateCentX == 0 && rotateCentY == 0) {
                matrix.postRotate(rotate, bitmapWidth / 2.0F, bitmapHeight / 2.0F);
            } else {
                matrix.postRotate(rotate, rotateCentX, rotateCentY);
            }
            if (isMirror) {
                matrix.postScale(-1, 1);
            }
            // The transforms apply in order: rotate in bitmap space, mirror, apply the user scale,
            // fit to width, then move to the gravity rect's top-left.
            matrix.postScale(scale, scale, scaleCentX, scaleCentY);
            matrix.postScale(ps, ps);
            matrix.postTranslate(rect.left, rect.top);
            paint.setAlpha(alpha);
            return this;
        }

        public void draw(Canvas canvas, long time) {
            if (animators != null) {
                for (ValueAnimator animator : animators) {
                    // Each animator is moved to time minus its delay rather than played, and
                    // animators whose delay has not passed stay where they are. build then picks
                    // up any values they changed.
                    if (time >= animator.getStartDelay()) {
                        animator.setCurrentPlayTime(time - animator.getStartDelay());
                    }
                }
                build();
            }
            if (bitmaps.size() > 0) {
                // With frameWaitTime 100 and 3 frames, the index is 2 at 250 ms and wraps to 0 at
                // 300 ms.
                frameIndex = (int) (time / Math.round(frameWaitTime)) % bitmaps.size();
                if (isExistBmp(bitmaps.get(frameIndex))) {
                    canvas.drawBitmap(bitmaps.get(frameIndex), matrix, paint);
                }
            } else {
                if (isExistBmp(bitmap)) {
                    canvas.drawBitmap(bitmap, matrix, paint);
                }
            }
        }

        public int getAlpha() {
            return alpha;
        }

        public int getRotate() {
            return rotate;
        }

        public float getScale() {
            return scale;
        }

        public int getXAdj() {
            return xAdj;
        }

        public int getYAdj() {
            return yAdj;
        }

        public void setAlpha(int alpha) {
            this.alpha = alpha;
        }

        public FrameSticker setAnimators(List<ValueAnimator> animators) {
            this.animators = animators;
            return this;
        }

        public FrameSticker setFatherSize(float width, float height) {
            this.fatherWidth = width;
            this.fatherHeight = height;
            return this;
        }

        public FrameSticker setFrameWaitTime(int frameWaitTime) {
            this.frameWaitTime = frameWaitTime;
            return this;
        }

        public FrameSticker setGravity(int gravity, int xAdj, int yAdj) {
            this.gravity = gravity;
            this.xAdj = xAdj;
            this.yAdj = yAdj;
            return this;
        }

        public FrameSticker setImage(Bitmap bitmap, float width, float height) {
            this.bitmap = bitmap;
            this.width = width;
            this.height = height;
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
            return this;
        }

        public FrameSticker setImageFrames(Bitmap... bitmaps) {
            this.bitmaps.addAll(Arrays.asList(bitmaps));
            return this;
        }

        public FrameSticker setImageSize(float width, float height, int bitmapWidth, int bitmapHeight) {
            this.width = width;
            this.height = height;
            this.bitmapWidth = bitmapWidth;
            this.bitmapHeight = bitmapHeight;
            return this;
        }

        public FrameSticker setMirror(boolean isMirror) {
            this.isMirror = isMirror;
            return this;
        }

        public FrameSticker setRotate(int rotate) {
            this.rotate = rotate;
            return this;
        }

        public FrameSticker setRotateCent(int rotateCentX, int rotateCentY) {
            this.rotateCentX = rotateCentX;
            this.rotateCentY = rotateCentY;
            return this;
        }

        public void setScale(float scale) {
            this.scale = scale;
        }

        public FrameSticker setScaleCent(int scaleCentX, int scaleCentY) {
            this.scaleCentX = scaleCentX;
            this.scaleCentY = scaleCentY;
            return this;
        }

        public void setXAdj(int xAdj) {
            this.xAdj = xAdj;
        }

        public void setYAdj(int yAdj) {
            this.yAdj = yAdj;
        }
    }

    /**
     * One image placed along a straight chord of the border path, from start to end. build() turns
     * the chord into matrix, and draw paints a dot, one frame of a sequence, or the single bitmap.
     */
    protected static class BorderPrimitive {
        private Bitmap bitmap;
        private int bitmapWidth, bitmapHeight;
        private float width, height;
        private int frameIndex;
        private int frameWaitTime = 100;
        private List<Bitmap> bitmaps;
        private int rotate;
        private int rotateCentX, rotateCentY;
        private Paint paint;
        private Matrix matrix;
        private boolean isDrawDot;
        private int drawDotColor;
        private List<ValueAnimator> animators;

        public BorderPrimitive() {
            paint = new Paint();
            matrix = new Matrix();
            bitmaps = new ArrayList<>();
        }

        /**
         * Chord endpoints, set through setBaseLine before each build.
         */
        PointF start = new PointF();
        PointF end = new PointF();

        /**
         * Puts the image centre half its height away from the chord's midpoint, on the side at
         * angle - 90, which is the outside of a clockwise path, and turns the image to the chord's
         * direction. Chords parallel to an axis take fixed angles.
         */
        public BorderPrimitive build() {
            float cx = ((end.x + start.x) / 2);
            float cy = ((end.y + start.y) / 2);
            float offset = height / 2;
            double angle = 180;
            float x;
            float y;
            if (start.x == end.x) {
                if (start.y < end.y) {
                    x = cx + offset;
                    y = cy;
                    angle = 90;
                } else {
                    angle = -90;
                    x = cx - offset;
                    y = cy;
                }
            } else if (start.y == end.y) {
                if (start.x < end.x) {
                    angle = 0;
                    x = cx;
                    y = cy - offset;
                } else {
                    x = cx;
                    y = cy + offset;
                }
            } else {
                // For start (0,0) and end (10,10), calcangle gives -45, negated to 45. For start
                // (10,0) and end (0,10) it gives 45, and -45 + 180 = 135; each result is the
                // screen direction of travel.
                angle = -calcangle(start.x, start.y, end.x, end.y, start.x, start.y, end.x, start.y);
                if (start.x > end.x) {
                    angle += 180;
                }
                // Points at right angles to the chord, matching the axis-parallel cases: up for
                // angle 0 and right for angle 90.
                double nowAngle = angle - 90;
                x = (float) (cx + offset * Math.cos(Math.toRadians(nowAngle)));
                y = (float) (cy + offset * Math.sin(Math.toRadians(nowAngle)));
            }
            float scale = width / bitmapWidth;
            float top = y - height / 2;
            float left = x - width / 2;
            // First rotate about rotateCent in bitmap space, scale to width and move so the box is
            // centred on (x, y); then rotate the whole image about (x, y).
            matrix.setRotate(rotate, rotateCentX, rotateCentY);
            matrix.postScale(scale, scale);
            matrix.postTranslate(left, top);

            matrix.postRotate((float) angle, x, y);

            if (isDrawDot) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(drawDotColor);
            }
            return this;
        }

        /**
         * Signed angle in degrees, from -180 to 180, between lines (x1,y1)-(x2,y2) and
         * (x3,y3)-(x4,y4), computed by atan2 of their cross and dot products.
         */
        double calcangle(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4) {
            return Math.toDegrees(Math.atan2((x1 - x2) * (y3 - y4) - (x3 - x4) * (y1 - y2), (x1 - x2) * (x3 - x4) + (y1 - y2) * (y3 - y4)));
        }

        public void draw(Canvas canvas, long time) {
            if (animators != null) {
                for (ValueAnimator animator : animators) {
                    if (time >= animator.getStartDelay()) {
                        animator.setCurrentPlayTime(time - animator.getStartDelay());
                    }
                }
            }
            if (isDrawDot) {
                Path p = new Path();
                // A circle whose diameter is bitmapWidth in bitmap space, mapped through the same
                // matrix an image would use.
                p.addOval(new RectF(0, 0, bitmapWidth, bitmapWidth), Path.Direction.CCW);
                p.transform(matrix);
                canvas.drawPath(p, paint);
            } else if (bitmaps.size() > 0) {
                frameIndex = (int) (time / Math.round(frameWaitTime)) % bitmaps.size();
                if (isExistBmp(bitmaps.get(frameIndex))) {
                    canvas.drawBitmap(bitmaps.get(frameIndex), matrix, paint);
                }
            } else {
                if (isExistBmp(bitmap))
                    canvas.drawBitmap(bitmap, matrix, paint);
            }
        }

        /**
         * Makes the bitmap size equal to width so build's scale is 1, and switches draw to a
         * filled circle.
         */
        public BorderPrimitive enabledDrawDot(int color, float width, float height) {
            this.drawDotColor = color;
            this.width = width;
            this.height = height;
            bitmapWidth = bitmapHeight = (int) width;
            isDrawDot = true;
            return this;
        }

        public int getRotate() {
            return rotate;
        }

        public void setAnimators(List<ValueAnimator> animators) {
            this.animators = animators;
        }

        public BorderPrimitive setBaseLine(float sx, float sy, float ex, float ey) {
            start.set(sx, sy);
            end.set(ex, ey);
            return this;
        }

        public BorderPrimitive setImage(Bitmap bitmap, float width, float height) {
            this.bitmap = bitmap;
            this.width = width;
            this.height = height;
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
            isDrawDot = false;
            // The pre-rotation by rotate turns the image about its own centre.
            setRotateCentPx(bitmapWidth / 2, bitmapHeight / 2);
            return this;
        }

        public BorderPrimitive setImageFrames(Bitmap... bitmaps) {
            this.bitmaps.addAll(Arrays.asList(bitmaps));
            return this;
        }

        public BorderPrimitive setImageSize(float width, float height, int bitmapWidth, int bitmapHeight) {
            this.width = width;
            this.height = height;
            this.bitmapWidth = bitmapWidth;
            this.bitmapHeight = bitmapHeight;
            return this;
        }

        public void setRotate(int rotate) {
            this.rotate = rotate;
        }

        public BorderPrimitive setRotateCentPx(int rotateCentX, int rotateCentY) {
            this.rotateCentX = rotateCentX;
            this.rotateCentY = rotateCentY;
            return this;
        }
    }

    /**
     * Shared by every instance and decoded once; createSum counts loadImages calls minus onRelease
     * calls.
     */
    private static Bitmap bmp1, bmp2, bmp3;
    private static Bitmap hwTileBitmap, hwBorderBitmap, hwStickerBitmap;

    private static int createSum = 0;

    @Override
    public FramePart copy() {
        return null;
    }

    @Override
    public FramePart copy(long startTime, long endTime) {
        return null;
    }


    /**
     * iniData runs before the shadow paint is set up because the stroke width and color come from
     * it; loadImages and reBuildPaths then finish the setup so draw can run.
     */
    public HWMaskFramePart(int id, long startTime, long endTime, float width, float height) {
        super(id, startTime, endTime, width, height);
        iniData();
        bgPaint = new Paint();
        shadowPaint = new Paint();
        shadowPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setStrokeWidth(shadowStrokeWidth);
        shadowPaint.setColor(shadowColor);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            shadowPaint.setMaskFilter(new BlurMaskFilter(20, BlurMaskFilter.Blur.SOLID));
        }

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(DensityUtil.dpToPx(PlayerConfig.appContext, 1.0F));
        borderPaint.setColor(Color.BLUE);
        borderPrimitives = new ArrayList<>();
        frameStickers = new ArrayList<>();
        loadImages();
        reBuildPaths(width, height);
    }

}
