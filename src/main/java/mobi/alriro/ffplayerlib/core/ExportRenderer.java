/*
 * Turns decoded frames into finished export bitmaps. It picks the GPU filter for the filter part
 * active at currentTime, runs that filter or the filter group on a helper thread, centre-crops
 * frames to the canvas and paints the timed overlays on top. Filtering goes through
 * FilterWithGroupTask or FilterWithoutGroupTask, which write the shared result field and notify on
 * the thread object this class waits on. currentTime must be set before each call, because part
 * selection and overlays read it.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.List;

import mobi.alriro.ffplayerlib.filterparts.FilterSupplier;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.part.FilterPartHandler;
import mobi.alriro.ffplayerlib.player.FilterHost;
import mobi.alriro.ffplayerlib.player.PlayerConfig;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;

import nobo.svideop.lib.filter.gpu.GPUFilterFactory;
import nobo.svideop.lib.filter.gpu.blend.GPUImageAddMatBlendFilter;
import nobo.svideop.lib.filter.gpu.effect.FilterTimeChangeListener;
import nobo.svideop.lib.filter.gpu.father.GPUImageFilter;
import nobo.svideop.lib.filter.gpu.father.GPUImageFilterGroup;

public abstract class ExportRenderer implements ExportJob {
    protected FilterHost timeline;

    /**
     * Position of the frame being exported; it is cast to long wherever parts are queried.
     */
    protected double currentTime = 0;

    /**
     * Created lazily, and only once the project has at least one filter part.
     */
    protected FilterPartHandler partHandler;
    FilterPart lastPart;
    /**
     * FilterWithoutGroupTask reads this field when it runs, so it must be assigned before that
     * thread starts.
     */
    protected GPUImageFilter filter;
    protected GPUImageFilterGroup filterGroup;
    protected int canvasWidth;
    protected int canvasHeight;
    private Rect srcRect = new Rect();
    private RectF dstRect = new RectF();
    protected GPUImageAddMatBlendFilter blendFilter;
    protected Bitmap blendBitmap;
    protected Bitmap overlayBitmap;
    protected Project player;
    /**
     * Written by the filter tasks and read after the wait; null means no filtered bitmap was
     * produced.
     */
    Bitmap result;
    /**
     * Serves both as the worker and as the monitor that this class and its tasks synchronize, wait
     * and notify on.
     */
    Thread thread;

    /**
     * Also forwards the group to the attached timeline, if any, so the timeline and the export use
     * the same chain.
     */
    protected void setFilterGroup(GPUImageFilterGroup filterGroup) {
        this.filterGroup = filterGroup;
        if (timeline != null) {
            timeline.setVideoFilter(filterGroup);
        }
    }

    /**
     * Filters the frame with the filter of the part active at currentTime. It returns the new
     * bitmap, or the input when no part is active or no result arrives. With releasePrev true the
     * input is recycled, but only when a different bitmap is returned.
     */
    protected Bitmap applyCurrentPartFilter(Bitmap bitmap, boolean releasePrev) {
        result = null;
        thread = new Thread(new FilterWithoutGroupTask(this, bitmap));
        // The task cannot enter its own synchronized block until wait releases this monitor, so
        // its notify cannot fire before this thread is waiting.
        synchronized (thread) {
            if (partHandler == null && player.getFilterPartCount() > 0) {
                partHandler = new FilterPartHandler(player, PlayerConfig.appContext);
            }
            if (partHandler != null) {
                partHandler.setCanvasHeight(canvasHeight);
            }
            if (partHandler != null) {
                partHandler.playTime((long) currentTime);
                FilterPart part = partHandler.getNowFilterPart();
                if (part != null) {
                    boolean hasTime = false;
                    // A group that holds a FilterTimeChangeListener is taken from the handler as
                    // it is; spotlight parts build their own filter, and other parts get a new
                    // filter from the factory by type.
                    if (partHandler.getNowFilter() instanceof GPUImageFilterGroup) {
                        for (GPUImageFilter f : ((GPUImageFilterGroup) partHandler.getNowFilter()).getFilters()) {
                            if (f instanceof FilterTimeChangeListener) {
                                hasTime = true;
                                break;
                            }
                        }
                    }
                    if (hasTime) {
                        filter = partHandler.getNowFilter();
                    } else if (part instanceof SpotlightFilterPart) {
                        ((SpotlightFilterPart) part).createFilter();
                        ((SpotlightFilterPart) part).updateFrame((long) currentTime);
                        filter = ((SpotlightFilterPart) part).getFilter();
                    } else {
                        filter = GPUFilterFactory.createFilterForType(PlayerConfig.appContext, part.getFilterType());
                    }
                    thread.start();
                    try {
                        // Waits at most 3000 ms for the task's notify, giving up the monitor
                        // meanwhile.
                        thread.wait(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (result == null) {
                        result = bitmap;
                    } else if (releasePrev && bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    return result;
                }
            }
            return bitmap;
        }
    }

    /**
     * Centre-crops the bitmap to the canvas aspect and stretches the crop over the whole canvas.
     * For a 1920x1080 bitmap on a 1080x1920 canvas, darkRate is 0.5625 and lightRate about 1.78.
     * The else branch then keeps h=1080 and sets w=607, which gives offsetX=(1920-607)/2=656.
     */
    protected void drawBitmapFitted(Canvas canvas, Bitmap bitmap) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int w, h;

        float darkRate = bitmapHeight / (float)bitmapWidth;
        float lightRate = canvas.getHeight() / (float) canvas.getWidth();

        // A bitmap taller than the canvas ratio keeps its full width and loses rows at top and
        // bottom; otherwise it keeps its full height and loses columns at the sides.
        if (darkRate > lightRate) {
            w = bitmapWidth;
            h = (int) (bitmapWidth * lightRate);
        } else {
            w = (int) (bitmapHeight / lightRate);
            h = bitmapHeight;
        }

        int offsetX = (bitmapWidth - w) / 2;
        int offsetY = (bitmapHeight - h) / 2;

        srcRect.set(offsetX, offsetY, w + offsetX, h + offsetY);
        dstRect.set(0, 0, canvas.getWidth(), canvas.getHeight());

        canvas.drawBitmap(bitmap, srcRect, dstRect, null);
    }

    /**
     * Runs the whole filter group on the frame through FilterWithGroupTask, with the same wait,
     * fallback and recycling rules as applyCurrentPartFilter; without a group the input comes back
     * untouched.
     */
    protected Bitmap applyFilterGroup(Bitmap bitmap, boolean releasePrev) {
        result = null;
        if (filterGroup != null) {
            // Each run blends with whatever blendBitmap holds at call time.
            if (blendFilter != null) {
                blendFilter.setBitmap(blendBitmap);
            }
            thread = new Thread(new FilterWithGroupTask(this, bitmap));
            synchronized (thread) {
                thread.start();
                try {
                    thread.wait(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (result == null) {
                    result = bitmap;
                } else if (releasePrev && bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                return result;
            }
        }
        return bitmap;
    }

    /**
     * Paints in a fixed order, so later layers cover earlier ones: frame parts, touch animation
     * parts, video stickers, then the transition thumbnail.
     */
    protected void drawOverlays(Canvas canvas) {
        // Anti-aliasing and bitmap filtering are enabled for the overlay draws and cleared at the
        // end, so they don't carry over into later drawing on this canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        List<TimeRange> rangeList = player.getFrameParts();
        if (null != rangeList) {
            for (TimeRange t : rangeList) {
                if (t instanceof FramePart) {
                    if (t.contains((long) currentTime)) {
                        ((FramePart) t).draw(canvas, (long) currentTime);
                    }
                }
            }
        }

        List<AbsTouchAnimPart> animPartList = player.getTouchAnimParts();
        if (animPartList != null) {
            for (AbsTouchAnimPart p : animPartList) {
                if (p.contains((long) currentTime)) {
                    p.onDraw(canvas, (long) currentTime);
                }
            }
        }

        List<VideoSticker> videoStickers = player.getVideoStickers();
        if (null != videoStickers) {
            for (VideoSticker v : videoStickers) {
                if (v.getStartTime() <= currentTime && currentTime <= v.getEndTime()) {
                    v.drawInBitmapCanvas(canvas, (long) currentTime);
                }
            }
        }

        BitmapHolder holder = player.getTransition();
        if (holder != null) {
            Bitmap transBitmap = holder.getBitmap();
            if (transBitmap != null && !transBitmap.isRecycled()) {
                // Places the thumbnail in the bottom-right area. With a 1000x1000 canvas, a width
                // ratio of 0.2 and an aspect of 2, the thumbnail is 200x100. A thumb height ratio
                // of 0.05 puts its left edge at 1000-200-50=750, and a margin ratio of 0.1 puts
                // its top at 1000-100-100=800.
                float scaleWidth = canvasWidth * holder.getThumbWidthRatio();
                float scaleHeight = scaleWidth / holder.getAspectRatio();
                canvas.drawBitmap(transBitmap,
                        new Rect(0, 0, transBitmap.getWidth(), transBitmap.getHeight()),
                        new RectF(
                                (canvasWidth - scaleWidth - holder.getThumbHeightRatio() * canvasWidth),
                                (canvasHeight - scaleHeight - holder.getMarginRatio() * canvasHeight),
                                (canvasWidth - scaleWidth - holder.getThumbHeightRatio() * canvasWidth) + scaleWidth,
                                (canvasHeight - scaleHeight - holder.getMarginRatio() * canvasHeight) + scaleHeight), null
                );
            }
        }

        canvas.setDrawFilter(null);
    }

    /**
     * Pushes the effect filter for the part active at currentTime to the timeline. With no active
     * part it hands over the current filter field. When the active part differs from lastPart, it
     * builds a filter by the same rules as applyCurrentPartFilter and sets that one instead.
     */
    protected void updateFilter() {
        if (partHandler == null && player.getFilterPartCount() > 0) {
            partHandler = new FilterPartHandler(player, PlayerConfig.appContext);
        }
        if (partHandler != null) {
            partHandler.setCanvasHeight(canvasHeight);
        }
        boolean hasTime = false;
        if (partHandler != null) {
            partHandler.playTime((long) currentTime);
            FilterPart part = partHandler.getNowFilterPart();
            if (part == null) {
                if (timeline != null) {
                    timeline.setEffectFilter(filter);
                }
            } else if (lastPart != part) {
                GPUImageFilter newFilter = null;
                if (part != null) {
                    if (part instanceof FilterSupplier) {
                        ((FilterSupplier) part).setMode(1);
                    }
                    if (partHandler.getNowFilter() instanceof GPUImageFilterGroup) {
                        for (GPUImageFilter f : ((GPUImageFilterGroup) partHandler.getNowFilter()).getFilters()) {
                            if (f instanceof FilterTimeChangeListener) {
                                hasTime = true;
                                break;
                            }
                        }
                    }
                    if (hasTime) {
                        newFilter = partHandler.getNowFilter();
                    } else {
                        if (part instanceof SpotlightFilterPart) {
                            ((SpotlightFilterPart) part).createFilter();
                            ((SpotlightFilterPart) part).updateFrame((long) currentTime);
                            newFilter = ((SpotlightFilterPart) part).getFilter();
                        } else {
                            newFilter = GPUFilterFactory.createFilterForType(PlayerConfig.appContext, part.getFilterType());
                        }
                    }
                }
                if (timeline != null) {
                    timeline.setEffectFilter(newFilter);
                }

            }
        }
    }
}
