package nobo.svideop.videotracks;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import mobi.alriro.ffplayerlib.core.ImageSource;
import mobi.alriro.ffplayerlib.core.VideoGrabber;
import mobi.alriro.ffplayerlib.core.VideoPlayer;
import mobi.alriro.ffplayerlib.part.VideoPart;

/**
 * Makes the timeline thumbnails: one frame-width tile per 5-second slot of a source file. The
 * frame is read lazily (BitmapSource.getBitmap, on BitmapLoader's pool threads) through a grabber
 * of its own per file, so playback's grabber is never moved.
 */
public class BitmapPool {

    /** A thumbnail still to be read: file, 5-second slot and the bitmap on demand. */
    public interface BitmapSource {
        String getPath();

        /** The 5-second slot index (what FrameEntry.position holds), not ms. */
        int getTime();

        Bitmap getBitmap();
    }

    public interface CaptureCallback {
        void onCapture(BitmapSource source);
    }

    private static final long SLOT_MS = 5000;
    private static BitmapPool instance;

    private final Map<String, VideoGrabber> grabbers = new HashMap<>();

    public static synchronized BitmapPool getInstance() {
        if (instance == null) {
            instance = new BitmapPool();
        }
        return instance;
    }

    /** Tile width in px, the width of one track cell. */
    public int getFrameWidth() {
        return VideoTracksConfig.getTrackWidth();
    }

    /** Hands the callback a source for slot position of the part's file. */
    public void captureFrame(VideoPart part, final int position, CaptureCallback callback) {
        final VideoPlayer player = part.getVideoSource();
        final String path = player.getPath();
        final double frameMs = player.getFrameDuration();
        callback.onCapture(new BitmapSource() {
            @Override
            public String getPath() {
                return path;
            }

            @Override
            public int getTime() {
                return position;
            }

            @Override
            public Bitmap getBitmap() {
                int w = getFrameWidth(), h = VideoTracksConfig.getTrackHeight();
                if (player instanceof ImageSource) {
                    Bitmap image = ((ImageSource) player).getGrabImage(w, h);
                    Bitmap tile = fit(image, w, h, 0);
                    if (image != null) image.recycle();
                    return tile;
                }
                return readFrame(path, frameMs, position * SLOT_MS, w, h);
            }
        });
    }

    private Bitmap readFrame(String path, double frameMs, long timeMs, int w, int h) {
        try {
            VideoGrabber grabber;
            synchronized (this) {
                grabber = grabbers.get(path);
                if (grabber == null) {
                    grabber = new VideoGrabber(path);
                    grabber.startUnsafe();
                    grabbers.put(path, grabber);
                }
            }
            synchronized (grabber) {
                int fw = grabber.getImageWidth(), fh = grabber.getImageHeight();
                if (fw <= 0 || fh <= 0) return null;
                int frame = frameMs > 0 ? (int) Math.round(timeMs / frameMs) : 0;
                frame = Math.max(0, Math.min(frame, grabber.getLengthInFrames() - 1));
                grabber.setFrameNumber(frame);
                byte[] pixels = new byte[fw * fh * 2];
                grabber.readFrameToArray(pixels);
                Bitmap frameBitmap = Bitmap.createBitmap(fw, fh, Bitmap.Config.RGB_565);
                frameBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));
                Bitmap tile = fit(frameBitmap, w, h, grabber.getVideoRotate());
                frameBitmap.recycle();
                return tile;
            }
        } catch (Throwable e) {
            // A file the grabber cannot open (or no native library) leaves the tile empty.
            e.printStackTrace();
            return null;
        }
    }

    /** Rotates src upright and centre-crops it to cover w x h. */
    private static Bitmap fit(Bitmap src, int w, int h, int rotate) {
        if (src == null || w <= 0 || h <= 0) return null;
        boolean swap = rotate == 90 || rotate == 270;
        float sw = swap ? src.getHeight() : src.getWidth();
        float sh = swap ? src.getWidth() : src.getHeight();
        float scale = Math.max(w / sw, h / sh);
        Matrix m = new Matrix();
        m.postTranslate(-src.getWidth() / 2f, -src.getHeight() / 2f);
        m.postRotate(rotate);
        m.postScale(scale, scale);
        m.postTranslate(w / 2f, h / 2f);
        Bitmap tile = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        new Canvas(tile).drawBitmap(src, m, new Paint(Paint.FILTER_BITMAP_FLAG));
        return tile;
    }

    /** Frees a tile that left the timeline. */
    public void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /** Closes the grabbers; new ones open on demand. */
    public synchronized void clear() {
        for (VideoGrabber grabber : grabbers.values()) {
            synchronized (grabber) {
                grabber.release();
            }
        }
        grabbers.clear();
    }

    public void release() {
        clear();
        synchronized (BitmapPool.class) {
            instance = null;
        }
    }
}
