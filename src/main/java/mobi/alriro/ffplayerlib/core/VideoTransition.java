/*
 * Describes one transition between video parts: a TransitionType, a GPU transition filter built
 * for that type, a duration, and icon bitmaps loaded lazily from assets. applyTransitionType is
 * the single place that picks the filter and fixes the duration, and the type constructor,
 * createFilter and restoreFromMemento all go through it. createMemento and restoreFromMemento save
 * and restore the type, duration and icon paths, but not the bitmaps or the filter.
 */
package mobi.alriro.ffplayerlib.core;

import android.content.Context;
import android.graphics.Bitmap;

import mobi.alriro.ffplayerlib.bitmap.BitmapUtil;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.ffplayerlib.mementos.VideoTransitionMemento;

import nobo.svideop.lib.filter.gpu.transitions.GPUImageColourDistanceFilter;
import nobo.svideop.lib.filter.gpu.transitions.GPUImageCrossZoomFilter;
import nobo.svideop.lib.filter.gpu.transitions.GPUImageDirectionalFilter;
import nobo.svideop.lib.filter.gpu.transitions.GPUImageDirectionalwarpFilter;
import nobo.svideop.lib.filter.gpu.transitions.GPUImageFadeColorFilter;
import nobo.svideop.lib.filter.gpu.transitions.GPUImageFadeFilter;
import nobo.svideop.lib.filter.gpu.transitions.GPUImageInvertedPageCurlFilter;
import nobo.svideop.lib.filter.gpu.transitions.GPUImageMosaicFilter;
import nobo.svideop.lib.filter.gpu.transitions.GPUImagePolkaDotsCurtainFilter;
import nobo.svideop.lib.filter.gpu.transitions.GPUImageRotateScaleFadeFilter;
import nobo.svideop.lib.filter.gpu.transitions.GPUImageTransitionFilter;
import nobo.svideop.lib.filter.gpu.transitions.GPUImageWipeDownFilter;
import nobo.svideop.lib.filter.gpu.transitions.GPUImageWipeLeftFilter;
import nobo.svideop.lib.filter.gpu.transitions.GPUImageWipeRightFilter;
import nobo.svideop.lib.filter.gpu.transitions.GPUImageWipeUpFilter;

/**
 * used for transition in video source glue。
 */
public class VideoTransition implements ObjectOriginator{

    /**
     * NONE has no case in applyTransitionType, so it falls to the default branch.
     */
    public enum TransitionType {

        NONE,
        WIPE_DOWN,
        WIPE_LEFT,
        WIPE_RIGHT,
        WIPE_UP,
        SLIDE_DOWN,
        SLIDE_LEFT,
        SLIDE_RIGHT,
        SLIDE_UP,
        GRADIENT_BLACK,
        GRADIENT_WHITE,
        CROSS_ZOOM,
        ROTATE_SCALE,
        MOSAIC,
        FADE,
        COLOUR_DISTANCE,
        DIRECTION_ALWARP,
        INVERTED_PAGE_CURL,
        POLKA_DOTS_CURTAIN
    }

    /**
     * Rebuilt on each applyTransitionType call for any listed type; for NONE or a null type the
     * previous filter is kept.
     */
    private GPUImageTransitionFilter filter;
    /**
     * Always 1300 after any applyTransitionType call; it is 0 for an instance built with the
     * no-argument constructor until then.
     */
    private long duration;
    private TransitionType transitionType;
    private Bitmap iconBitmap;
    private Bitmap selectBitmap;
    private String iconPath;

    private String selectIconPath;

    /**
     * Leaves type, filter and duration unset until createFilter or restoreFromMemento fills them.
     */
    public VideoTransition() {
    }

    public VideoTransition(TransitionType type) {
        applyTransitionType(type);

    }

    private void applyTransitionType(TransitionType transitionType) {
        if (transitionType != null) {
            switch (transitionType) {
                // The four WIPE types share the directional filter and differ only in direction;
                // WIPE_DOWN keeps the filter's default direction.
                case WIPE_DOWN:
                    filter = new GPUImageDirectionalFilter();
                    break;
                case WIPE_LEFT:
                    filter = new GPUImageDirectionalFilter();
                    ((GPUImageDirectionalFilter) filter).setDirection(new float[]{-1.0f, 0.0f});
                    break;
                case WIPE_RIGHT:
                    filter = new GPUImageDirectionalFilter();
                    ((GPUImageDirectionalFilter) filter).setDirection(new float[]{1.0f, 0.0f});
                    break;
                case WIPE_UP:
                    filter = new GPUImageDirectionalFilter();
                    ((GPUImageDirectionalFilter) filter).setDirection(new float[]{0.0f, -1.0f});
                    break;
                // The SLIDE types map to the separate wipe filter classes.
                case SLIDE_DOWN:
                    filter = new GPUImageWipeDownFilter();
                    break;
                case SLIDE_LEFT:
                    filter = new GPUImageWipeLeftFilter();
                    break;
                case SLIDE_RIGHT:
                    filter = new GPUImageWipeRightFilter();
                    break;
                case SLIDE_UP:
                    filter = new GPUImageWipeUpFilter();
                    break;
                case MOSAIC:
                    filter = new GPUImageMosaicFilter();
                    break;
                case CROSS_ZOOM:
                    filter = new GPUImageCrossZoomFilter();
                    break;
                case ROTATE_SCALE:
                    filter = new GPUImageRotateScaleFadeFilter();
                    break;
                // GRADIENT_BLACK uses the fade-colour filter's default colour; GRADIENT_WHITE sets
                // it to 1, 1, 1.
                case GRADIENT_BLACK:
                    filter = new GPUImageFadeColorFilter();
                    break;
                case GRADIENT_WHITE:
                    filter = new GPUImageFadeColorFilter();
                    ((GPUImageFadeColorFilter) filter).setColor(1, 1, 1);
                    break;
                case FADE:
                    filter = new GPUImageFadeFilter();
                    break;
                case COLOUR_DISTANCE:
                    filter = new GPUImageColourDistanceFilter();
                    break;
                case DIRECTION_ALWARP:
                    filter = new GPUImageDirectionalwarpFilter();
                    break;
                case INVERTED_PAGE_CURL:
                    filter = new GPUImageInvertedPageCurlFilter();
                    break;
                case POLKA_DOTS_CURTAIN:
                    filter = new GPUImagePolkaDotsCurtainFilter();
                    break;
                default:
                    break;
            }
        }

        // This fallback applies to NONE or a null type only while no filter exists yet. A later
        // call keeps the previous filter, e.g. after a CROSS_ZOOM instance is restored from a NONE
        // memento, the CROSS_ZOOM filter remains.
        if (filter == null) {
            filter = new GPUImageWipeDownFilter();
        }

        // The duration is fixed here, so the duration that restoreFromMemento reads from the
        // memento is overwritten with 1300 straight afterwards.
        filter.setDuration(1300);
        duration = 1300;

        this.transitionType = transitionType;
    }

    public String getIconPath() {
        return iconPath;
    }

    public GPUImageTransitionFilter createFilter() {
        // Builds a fresh filter on every call for a listed type, so callers get a new instance
        // each time.
        applyTransitionType(transitionType);

        return filter;
    }
    public TransitionType getTransitionType() {
        return transitionType;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        // Mementos of any other type are ignored and leave the object unchanged.
        if(memento instanceof VideoTransitionMemento){
            VideoTransitionMemento videoTransitionMemento=(VideoTransitionMemento) memento;
            this.iconPath=videoTransitionMemento.getIconPath();
            this.selectIconPath=videoTransitionMemento.getSelectIconPath();
            this.duration=videoTransitionMemento.getDuration();
            this.transitionType=videoTransitionMemento.getVideoTransType();

            applyTransitionType(transitionType);
        }
    }

    @Override
    public long getOriginatorMark() {
        // Every instance reports the same mark, 0.
        return 0;
    }

    @Override
    public VideoTransitionMemento createMemento() {
        // Captures type, duration and icon paths only; the bitmaps and the filter are rebuilt from
        // these on restore or first use.
        VideoTransitionMemento memento=new VideoTransitionMemento();

        memento.setDuration(duration);
        memento.setIconPath(iconPath);
        memento.setSelectIconPath(selectIconPath);
        memento.setVideoTransType(transitionType);

        return memento;
    }

    public Bitmap getSelectBitmap(Context resources) {
        // Loaded on first use and loaded again if the cached bitmap was recycled.
        if (selectBitmap == null || selectBitmap.isRecycled()) {
            selectBitmap = BitmapUtil.getImageFromAssets(resources.getResources(), selectIconPath);
        }
        return selectBitmap;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setSelectIconPath(String selectIconPath) {
        this.selectIconPath = selectIconPath;
    }

    public long getDuration() {
        return duration;
    }

    public Bitmap getIconBitmap(Context resources) {
        if (iconBitmap == null || iconBitmap.isRecycled()) {
            // With no iconPath and no cached bitmap, this returns null.
            if (iconPath != null) {
                iconBitmap = BitmapUtil.getImageFromAssets(resources.getResources(), iconPath);
            }
        }
        return iconBitmap;
    }
}
