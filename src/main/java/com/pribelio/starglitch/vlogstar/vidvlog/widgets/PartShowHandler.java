/*
 * Works out the on-screen size of one part's thumbnail strip and renders the strip on a background
 * executor into BitmapCache, where getThumbBitmap reads it back. The constructor turns the dp
 * defaults into pixels and then calls update. update picks the number of thumbnail slots from the
 * part's duration and type and submits drawPart. drawPart fills each slot with either one repeated
 * still image or evenly spaced video frames, stores the result under iconFileName and then calls
 * the LoadListener on the executor thread. release drops the cached bitmap.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import cache.bitmap.util.store.BitmapCache;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;

import mobi.alriro.ffplayerlib.core.ImageSource;
import mobi.alriro.ffplayerlib.core.VideoGrabber;
import mobi.alriro.ffplayerlib.core.VideoTransition;
import mobi.alriro.ffplayerlib.part.ImageVideoPart;
import mobi.alriro.ffplayerlib.part.VideoPart;

import nobo.svideop.lib.sysutillib.DensityUtil;

public class PartShowHandler {
    public int getShowWidth() {
        return showWidth;
    }

    public int getTransWidth() {
        return transWidth;
    }

    public int getHeight() {
        return showHeight;
    }

    public int getContentWidth() {
        // With showWidth 120 and thumbCount 1.6, this gives 192.
        return (int) ((float) showWidth * thumbCount);
    }

    public int getWidth() {
        // Adds 6 dp and the transition width to the content width. At density 3 this is 192 + 18 +
        // 120 = 330.
        return (int) ((float) showWidth * thumbCount + DensityUtil.dip2px(context, 6.0F) + transWidth);
    }

    public VideoTransition getHeadTransition() {
        if (videoPart != null) {
            return videoPart.getHeadTransition();
        }
        return null;
    }

    public long getTransTime() {
        // Reads videoPart directly, unlike getHeadTransition. Returns 0 when the part has no head
        // transition.
        VideoTransition transition = videoPart.getHeadTransition();
        if (transition != null) {
            return transition.getDuration();
        } else {
            return 0;
        }
    }

    //宽度
    private int showWidth;
    /**
     * Holds dp only until the constructor sets it to 80% of showWidth in pixels, the size drawn
     * inside each slot.
     */
    private int thumbWidth = 40;//dp
    //高度
    private int showHeight;
    /**
     * Same as thumbWidth: dp at first, then 80% of showHeight in pixels.
     */
    private int thumbHeight = 50;//dp
    //转场宽度
    private int transWidth = 40;
    //图标所占份数
    private float thumbCount;

    private Context context;

    private VideoPart videoPart;

    public float getThumbCount() {
        return thumbCount;
    }

    /**
     * update overwrites this value, and nothing is redrawn here.
     */
    public void setThumbCount(int thumbCount) {
        this.thumbCount = thumbCount;
    }

    private ExecutorService executorService;
    private String iconFileName;
    private LoadListener loadListener;


    public PartShowHandler(Context context, VideoPart videoPart, ExecutorService executorService, LoadListener listener) {
        this.context = context;
        this.videoPart = videoPart;
        this.executorService = executorService;
        // Cache key built from toString, which follows the part's toString, so handlers whose
        // parts give the same string share one cache entry.
        iconFileName = "icons" + this.toString() + "jpg";
        // The order matters: thumbWidth and thumbHeight are read as dp here before the lines below
        // replace them. At density 3 this gives show size 120x150, thumbnail size 96x120 and
        // transWidth 120.
        showWidth = DensityUtil.dip2px(context, thumbWidth);
        showHeight = DensityUtil.dip2px(context, thumbHeight);
        transWidth = DensityUtil.dip2px(context, transWidth);
        thumbWidth = Math.round(0.8f * showWidth);
        thumbHeight = Math.round(0.8f * showHeight);
        loadListener = listener;
        update();
    }

    private boolean isTransition;

    public double getLengthInTime() {
        return videoPart.getLengthInTime();
    }

    private void drawPart() {

        // The strip is thumbWidth * thumbCount wide. RGB_565 uses 2 bytes per pixel and has no
        // alpha.
        Bitmap bitmap = Bitmap.createBitmap((int) ((float) thumbWidth * thumbCount), thumbHeight, Bitmap.Config.RGB_565);
        if (videoPart.getVideoSource() instanceof ImageSource) {
            ImageSource imageSource = (ImageSource) videoPart.getVideoSource();
            int imgWidth = imageSource.getImageWidth();
            int imgHeight = imageSource.getImageHeight();
            // Early returns skip BitmapCache.put and loadedFinish, so the listener is not called
            // for them.
            if (imgWidth <= 0 || imgHeight <= 0)
                return;
            Bitmap grabImage = imageSource.getGrabImage(thumbWidth, thumbHeight);
            if (grabImage == null) return;
            int imageWidth = grabImage.getWidth();
            int imageHeight = grabImage.getHeight();
            Canvas canvas = new Canvas(bitmap);

            //缩放
            float scale;
            // Cover scaling: the image fills the slot and the overflow is clipped. For a 96x120
            // slot and a 200x100 image, scale is 120/100 = 1.2, so the image is 240 wide and
            // shifted left by 72.
            if (((float) thumbWidth / thumbHeight) > ((float) imageWidth / imageHeight)) {
                scale = (float) thumbWidth / imageWidth;
            } else {
                scale = (float) thumbHeight / imageHeight;
            }
            // With a fractional count such as 1.6, i takes the values 0 and 1.
            for (int i = 0; i < thumbCount; i++) {
                Matrix drawMat = new Matrix();
                drawMat.setScale(scale, scale);
                drawMat.postTranslate(
                        i * thumbWidth + (thumbWidth - imageWidth * scale) / 2f,
                        (thumbHeight - imageHeight * scale) / 2f);
                int save = canvas.save();
                // The clip keeps each scaled image inside its own slot.
                canvas.clipRect(i * thumbWidth, 0, (i + 1) * thumbWidth, thumbHeight);
                canvas.drawBitmap(grabImage
                        , drawMat
                        , null);
                canvas.restoreToCount(save);
            }


            // The image is already drawn into the strip, so its pixel memory can be freed.
            if (!grabImage.isRecycled()) {
                grabImage.recycle();
            }
            BitmapCache.put(iconFileName, bitmap);
            // Runs on the executor thread, not the UI thread.
            if (loadListener != null) loadListener.loadedFinish();
        } else {
            VideoGrabber videoGrabber = videoPart.getVideoSource().getActiveVideoGrabber();
            if (videoGrabber == null) return;
            Bitmap bm;
            int oriW = videoGrabber.getImageWidth();
            int oriH = videoGrabber.getImageHeight();
            if (oriW <= 0 || oriH <= 0) return;
            // 2 bytes per pixel match RGB_565, so copyPixelsFromBuffer below gets a buffer exactly
            // the size of bm.
            byte[] data = new byte[oriW * oriH * 2];
            bm = Bitmap.createBitmap(oriW, oriH, Bitmap.Config.RGB_565);
            // Spacing between sampled frames. 900 frames and 3 slots give 300, so frames start,
            // start+300 and start+600 are used.
            int way = (int) (videoPart.getFrameLength() / thumbCount);
            Canvas canvas = new Canvas(bitmap);
            //缩放
            float scale;
            float ratio = (float) thumbWidth / thumbHeight;
            int rotate = videoGrabber.getVideoRotate();
            // rotated frames swap width and height
            if (rotate == 90 || rotate == 270) {
                // bm keeps the raw frame size. Only oriW and oriH are swapped, so the aspect test
                // below uses the frame as displayed.
                oriW = bm.getHeight();
                oriH = bm.getWidth();
            }
            float videoRatio = (float) oriW / oriH;
            if (ratio > videoRatio) {
                if (rotate == 90 || rotate == 270) {
                    scale = (float) thumbHeight / oriW;
                } else {
                    scale = (float) thumbWidth / oriW;
                }
            } else {
                scale = (float) thumbHeight / oriH;
            }

            for (int i = 0; i < thumbCount; i++) {
                // Frame numbers are offset by the part's start frame, so they index the whole
                // source.
                videoGrabber.setFrameNumber(videoPart.getStartFrameIndex() + i * way);
                videoGrabber.readFrameToArray(data);
                bm.copyPixelsFromBuffer(ByteBuffer.wrap(data));
                Matrix drawMat = new Matrix();
                drawMat.setScale(scale * 1f, scale * 1f);
                // Rotates about the centre of the scaled frame, then the translation centres it in
                // slot i.
                drawMat.postRotate(rotate, bm.getWidth() * scale / 2f, bm.getHeight() * scale / 2f);
                drawMat.postTranslate(
                        i * thumbWidth + (thumbWidth - (bm.getWidth() * scale)) / 2f,
                        (thumbHeight - (bm.getHeight() * scale)) / 2f);


                int save = canvas.save();
                canvas.clipRect((i * thumbWidth), 0, ((i + 1) * thumbWidth), thumbHeight);
                canvas.drawBitmap(bm, drawMat, null);
                canvas.restoreToCount(save);
            }
            // Puts the shared grabber back at frame 0 after sampling.
            videoGrabber.setFrameNumber(0);

            if (!bm.isRecycled()) {
                bm.recycle();
            }
            BitmapCache.put(iconFileName, bitmap);

            if (loadListener != null) loadListener.loadedFinish();
        }
    }

    public Bitmap getThumbBitmap() {
        return BitmapCache.get(iconFileName);
    }

    public boolean isTransition() {
        return isTransition;
    }

    public void setTransition(boolean transition) {
        isTransition = transition;
    }

    public VideoPart getVideoPart() {
        return videoPart;
    }

    public int getFrameLength() {
        return videoPart.getFrameLength();
    }

    public void release() {
        BitmapCache.remove(iconFileName);
    }

    public void update() {
        // lengthInTime / 1000 is treated as seconds.
        double partTime = videoPart.getLengthInTime() / 1000.0f;

        // Still images get fewer slots. A 3 s image part gets 1.2, and a 45 s video part gets 4.
        if (videoPart instanceof ImageVideoPart) {
            if (partTime <= 2) {
                thumbCount = 0.7f;
            } else if (partTime <= 4) {
                thumbCount = 1.2f;
            } else if (partTime <= 6) {
                thumbCount = 1.6f;
            } else if (partTime <= 8) {
                thumbCount = 2f;
            } else {
                thumbCount = 2.5f;
            }
        } else {
            if (partTime <= 30) {
                thumbCount = 3f;
            } else if (partTime <= 60) {
                thumbCount = 4f;
            } else if (partTime <= 120) {
                thumbCount = 5f;
            } else if (partTime < 240) {
                thumbCount = 6f;
            } else {
                thumbCount = 8f;
            }
        }

        // If there is no executor or it is shut down, nothing is drawn and the cache entry is left
        // unchanged.
        if (executorService != null && !executorService.isShutdown()) {
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    drawPart();
                }
            });
        }
    }

    @Override
    public String toString() {
        // Feeds the cache key, so equal part strings give equal keys.
        if (videoPart != null) {
            return videoPart.toString();
        } else {
            return "part_show_handler_def";
        }
    }

    public interface LoadListener {
        void loadedFinish();
    }
}
