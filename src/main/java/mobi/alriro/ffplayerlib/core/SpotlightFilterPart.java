/*
 * Feeds a GPUImageSpotlightFilter with frames from an animated WebP asset. The constructor creates
 * the filter and a FrameSequenceHolder. setPlayTime (while not suspended) or updateFrame then
 * decodes a frame into a bitmap, crops it to the host project's video scale and passes it to the
 * filter with setBitmap. Frames step on time: more than intervalTime must pass since lastFrameTime
 * before frameIndex moves on, and it wraps at the frame count. intervalTime travels with the time
 * range and filter type through SpotlightFilterPartMemento. After releaseFrames nulls the holder,
 * both update paths return immediately.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.rastermill.FrameSequenceHolder;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.SpotlightFilterPartMemento;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.player.PlayerConfig;

import nobo.svideop.lib.filter.gpu.GPUFilterType;
import nobo.svideop.lib.filter.gpu.effect.GPUImageSpotlightFilter;
import nobo.svideop.lib.filter.gpu.father.GPUImageTwoInputFilter;

public class SpotlightFilterPart extends FilterPart {
    private Project host;
    private long intervalTime;
    private long lastFrameTime;
    private int frameIndex;

    private String assetPath = "filter/spotlight/spotlight.webp";
    private FrameSequenceHolder frameHolder;//animation images

    private Bitmap frameBitmap;
    private GPUImageTwoInputFilter filter;
    private boolean suspended = false;

    /**
     * host is assigned after createFilter and loadFrames, which is fine because neither reads it;
     * it is first used when a frame bitmap is cropped.
     */
    public SpotlightFilterPart(GPUFilterType filterType, long startTime, long endTime, Project host) {
        super(filterType, startTime, endTime);
        createFilter();
        this.host = host;
        loadFrames();
    }

    /**
     * Rebuilds the bitmap only when the interval has elapsed, and recycles the previous
     * frameBitmap before making the next one.
     */
    private void advanceFrame(long playTime) {
        if (frameHolder == null)
            return;

        // After a jump back in play time the reference is moved to the new time. Without this, the
        // difference stays negative and no frame would change until playback passes the old
        // lastFrameTime.
        if (playTime - lastFrameTime < 0) {
            lastFrameTime = playTime;
        }
        // The comparison is strict, so with intervalTime 0 the frame changes on every call where
        // time increases.
        if (playTime - lastFrameTime > intervalTime) {
            // Wrapping is checked before use, not after the increment, so frameIndex may sit at
            // getFrameCount() between calls and is reset to 0 on the next step.
            if (frameIndex >= frameHolder.getFrameCount()) {
                frameIndex = 0;
            }
            int w = frameHolder.getWidth();
            int h1 = frameHolder.getHeight();

            if (frameBitmap != null && !frameBitmap.isRecycled()) {
                frameBitmap.recycle();
                frameBitmap = null;
            }
            if (w > 0 && h1 > 0) {
                Bitmap tmpBit = Bitmap.createBitmap(w, h1, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(tmpBit);
                canvas.drawColor(Color.BLACK);
                frameHolder.getFrame(tmpBit, frameIndex, frameIndex - 6);
                int width = tmpBit.getWidth();
                int height = tmpBit.getHeight();
                float videoScale = host.getVideoScale();
                int tmpWidth, tmpHeight;
                // Centred crop that keeps the full width when videoScale > 1 and the full height
                // otherwise. Example on a 400x400 frame: videoScale 2 gives 400x200 taken from y =
                // 100; videoScale 0.5 gives 200x400 taken from x = 100; videoScale 1 keeps the
                // whole frame.
                if (videoScale > 1) {
                    tmpHeight = (int) (height / videoScale);
                    tmpWidth = width;
                } else {
                    tmpWidth = (int) (width * videoScale);
                    tmpHeight = height;
                }

                frameBitmap = Bitmap.createBitmap(tmpBit, (width - tmpWidth) / 2,
                        (height - tmpHeight) / 2,
                        tmpWidth, tmpHeight);
                if (!tmpBit.isRecycled()) {
                    tmpBit.recycle();
                }
                if (frameBitmap != null && !frameBitmap.isRecycled()) {
                    filter.setBitmap(frameBitmap);
                }
            }
            lastFrameTime = playTime;
            frameIndex++;
        }
    }

    private void loadFrames() {
        // The asset path is resolved with PlayerConfig.appContext, which must already be set when
        // the part is constructed.
        frameHolder = new FrameSequenceHolder(PlayerConfig.appContext,assetPath);
        frameHolder.createFrameSequence();
    }

    public void createFilter() {
        filter = new GPUImageSpotlightFilter();
    }

    /**
     * Only the frame resources are freed; the filter object is kept. After this call, advanceFrame
     * and updateFrame return early.
     */
    public void releaseFrames() {
        if (frameBitmap != null && !frameBitmap.isRecycled()) {
            frameBitmap.recycle();
        }
        if (frameHolder != null)
            frameHolder.release();
        frameHolder = null;
        frameBitmap = null;
    }

    @Override
    public void restoreFromMemento(ObjectMemento objectMemento) {
        // Only the time range, filter type and intervalTime are restored; frameIndex and
        // lastFrameTime keep their current values.
        if (objectMemento instanceof SpotlightFilterPartMemento) {
            SpotlightFilterPartMemento flickerFilterPartMemento = (SpotlightFilterPartMemento) objectMemento;
            this.startTime = flickerFilterPartMemento.getStartTime();
            this.endTime = flickerFilterPartMemento.getEndTime();
            this.lengthInTime = flickerFilterPartMemento.getLengthInTime();
            this.filterType = flickerFilterPartMemento.getFilterType();
            this.intervalTime = flickerFilterPartMemento.getIntervalTime();
        }
    }

    @Override
    public void setPlayTime(long time) {
        // suspended gates only this path; updateFrame ignores the flag.
        if (!suspended)
            advanceFrame(time);
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    /**
     * Unlike advanceFrame, this always redraws a bitmap for the filter, so it can be called every
     * frame. While the interval has not elapsed it redraws the current frameIndex.
     */
    public void updateFrame(long playTime) {
        if (frameHolder == null)
            return;

        if (playTime - lastFrameTime < 0) {
            lastFrameTime = playTime;
        }
        int index = frameIndex;
        // When the interval elapses, index takes the wrapped frameIndex and frameIndex moves one
        // past it. Example with 10 frames and frameIndex 10: the counter resets to 0, frame 0 is
        // drawn, and frameIndex becomes 1.
        if (playTime - lastFrameTime > intervalTime) {
            if (index >= frameHolder.getFrameCount()) {
                frameIndex = 0;
            }
            index = frameIndex;
            lastFrameTime = playTime;
            frameIndex += 1;
        }
        int w = frameHolder.getWidth();
        int h = frameHolder.getHeight();

        if (w > 0 && h > 0) {
            Bitmap tmpBit = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(tmpBit);
            canvas.drawColor(Color.BLACK);
            frameHolder.getFrame(tmpBit, index, index - 6);
            int width = tmpBit.getWidth();
            int height = tmpBit.getHeight();
            float videoScale = host.getVideoScale();
            int tmpWidth, tmpHeight;
            if (videoScale > 1) {
                tmpHeight = (int) (height / videoScale);
                tmpWidth = width;
            } else {
                tmpWidth = (int) (width * videoScale);
                tmpHeight = height;
            }

            frameBitmap = Bitmap.createBitmap(tmpBit, (width - tmpWidth) / 2,
                    (height - tmpHeight) / 2,
                    tmpWidth, tmpHeight);
            if (!tmpBit.isRecycled()) {
                tmpBit.recycle();
            }

            if (frameBitmap != null && !frameBitmap.isRecycled()) {
                filter.setBitmap(frameBitmap);
            }
        }
    }

    @Override
    public SpotlightFilterPartMemento createMemento() {
        SpotlightFilterPartMemento flickerFilterPartMemento = new SpotlightFilterPartMemento();
        flickerFilterPartMemento.setStartTime(startTime);
        flickerFilterPartMemento.setEndTime(endTime);
        flickerFilterPartMemento.setLengthInTime(lengthInTime);
        flickerFilterPartMemento.setFilterType(filterType);
        flickerFilterPartMemento.setIntervalTime(intervalTime);
        return flickerFilterPartMemento;
    }

    /**
     * Same units as the play times passed to setPlayTime and updateFrame, because it is compared
     * against their differences.
     */
    public void setIntervalTime(long intervalTime) {
        this.intervalTime = intervalTime;
    }

    public GPUImageTwoInputFilter getFilter() {
        return filter;
    }
}
