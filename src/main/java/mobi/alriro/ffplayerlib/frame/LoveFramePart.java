/*
 * Draws an animated image from assets as a centred square frame during the part's time window.
 * Decoders are shared through the static gifUseTable: parts built for the same asset path register
 * in one GifUseTable entry and reuse its FrameSequenceHolder. release removes the part, so the
 * last user frees the holder and drops the entry. The constructor derives per-frame timing from
 * the holder, and draw picks the frame from elapsed time, decoding into frameBmp only when the
 * index changes.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.rastermill.FrameSequenceHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.alriro.ffplayerlib.player.PlayerConfig;

public class LoveFramePart extends FramePart {
    protected int gifCurrentIndex = -1;
    protected FrameSequenceHolder frameSequenceHolder;
    protected int gifNumber;
    protected double waitGifFrameTime;
    protected long gifDuration;
    protected Context context;
    protected String gifPath;
    /**
     * Keyed by asset path; each entry holds the shared holder and the parts that use it.
     */
    protected static HashMap<String, GifUseTable> gifUseTable = new HashMap<>();

    public LoveFramePart(Context context) {
        // Uses a fixed asset with zero phone width, zero times and zero frame size.
        this(0, context, "frame/gif/15.webp", 0, 0, 0, 0);
    }

    public LoveFramePart(int phoneWidth, Context context, String gifPath, long startTime, long endTime, float frameWidth, float frameHeight) {
        super(phoneWidth, startTime, endTime, frameWidth, frameHeight);
        // Three cases: with no entry, a holder is created and registered; an entry with no users
        // gets a fresh holder built from the application context; otherwise the existing holder is
        // reused.
        GifUseTable gut = gifUseTable.get(gifPath);
        this.context = context;
        this.gifPath = gifPath;
        if (gut == null) {
            frameSequenceHolder = new FrameSequenceHolder(context, gifPath);
            frameSequenceHolder.createFrameSequence();
            gut = new GifUseTable(frameSequenceHolder);
            gut.addUsePart(this);
            gifUseTable.put(gifPath, gut);
        } else {
            if (gut.size() == 0) {
                frameSequenceHolder = new FrameSequenceHolder(PlayerConfig.appContext, gifPath);
                frameSequenceHolder.createFrameSequence();
                gut.setFrameSequenceHolder(frameSequenceHolder);

                gut.addUsePart(this);
            } else {
                gut.addUsePart(this);
                frameSequenceHolder = gut.getFrameSequenceHolder();
            }
        }

        if (frameSequenceHolder != null) {
            waitGifFrameTime = frameSequenceHolder.getWaitGifFrameTime();
            gifNumber = frameSequenceHolder.getFrameCount();
            // The total length is rounded to whole milliseconds and the per-frame wait is
            // recomputed by integer division, e.g. 10 frames at 66.7 ms give 667 and then 66; a
            // frame count of zero throws ArithmeticException here.
            gifDuration = Math.round(gifNumber * waitGifFrameTime);
            waitGifFrameTime = gifDuration / gifNumber;
            // Each part has its own bitmap, sized to the holder's frames, which receives every
            // decoded frame.
            frameBmp = Bitmap.createBitmap(frameSequenceHolder.getWidth(), frameSequenceHolder.getHeight(), Bitmap.Config.ARGB_8888);
        }
    }

    @Override
    public FramePart copy() {
        // The copy passes an equal path, so it joins the same table entry as one more user.
        return new LoveFramePart(phoneWidth, context, new String(gifPath), startTime, endTime, frameWidth, frameHeight);
    }

    @Override
    public FramePart copy(long startTime, long endTime) {
        return new LoveFramePart(phoneWidth, context, new String(gifPath), startTime, endTime, frameWidth, frameHeight);
    }

    @Override
    public void draw(Canvas canvas, long timer) {
        if (startTime > timer || timer > endTime) return;

        // The frame index cycles with elapsed time, e.g. 1000 ms at 66 ms per frame gives 15 % 10
        // = 5 for a ten-frame image.
        int mGifCurrentIndex = (int) ((timer - startTime) / Math.round(waitGifFrameTime)) % gifNumber;

        if (frameSequenceHolder == null) {
            return;
        }
        // Decoding only when the index changes avoids repeat work for draws within one frame; the
        // bitmap is cleared first so that transparent areas of the new frame do not show the
        // previous one.
        if (mGifCurrentIndex != gifCurrentIndex) {
            gifCurrentIndex = mGifCurrentIndex;
            new Canvas(frameBmp).drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            frameSequenceHolder.getFrame(frameBmp, gifCurrentIndex, gifCurrentIndex - 3);
        }
        if (frameBmp != null && !frameBmp.isRecycled()) {
            int w = canvas.getWidth();
            int h = canvas.getHeight();
            float draww = 0;
            float drawh = 0;
            // The frame is drawn as a square whose side is the shorter canvas side, centred on the
            // canvas, e.g. a 1080x1920 canvas gives a 1080 square at dy = 420.
            if (w < h) {
                draww = canvas.getWidth();
                drawh = canvas.getWidth();
            } else {
                draww = canvas.getHeight();
                drawh = canvas.getHeight();
            }
            float dx = (canvas.getWidth() - draww) / 2;
            float dy = (canvas.getHeight() - drawh) / 2;
            Rect rect = new Rect(0, 0, frameBmp.getWidth(), frameBmp.getHeight());
            RectF rectF = new RectF(dx, dy, dx + draww, dy + drawh);
            canvas.drawBitmap(frameBmp, rect, rectF, mPaint);
        }
    }

    public String getGifPath() {
        return gifPath;
    }

    @Override
    public int hashCode() {
        // Parts on the same asset hash alike.
        return gifPath.hashCode();
    }

    @Override
    public void release() {
        super.release();
        GifUseTable gut = gifUseTable.get(gifPath);
        if (gut != null) {
            // delUsePart returns the number of remaining users; at zero the entry is removed and
            // the shared holder is released.
            int size = gut.delUsePart(this);
            if (size == 0) {
                gifUseTable.remove(gifPath);
                gut.release();
            }
        }
        frameSequenceHolder = null;
    }

    /**
     * Per-path record of a shared holder and the parts using it; the size of its list acts as the
     * reference count.
     */
    public class GifUseTable {
        private FrameSequenceHolder holder;
        private List<LoveFramePart> useList = new ArrayList<>();

        public GifUseTable(FrameSequenceHolder holder) {
            this.holder = holder;
        }

        public void addUsePart(LoveFramePart part) {
            useList.add(part);
        }

        public int delUsePart(LoveFramePart part) {
            // Removes one matching element; a part that is not in the list leaves the count
            // unchanged.
            useList.remove(part);
            return useList.size();
        }

        public int size() {
            return useList.size();
        }

        public void setFrameSequenceHolder(FrameSequenceHolder holder) {
            this.holder = holder;
        }

        public FrameSequenceHolder getFrameSequenceHolder() {
            return holder;
        }

        public void release() {
            // release the shared holder, not only the creating part's reference to it
            if (holder != null) {
                holder.release();
            }
            holder = null;
        }
    }
}
