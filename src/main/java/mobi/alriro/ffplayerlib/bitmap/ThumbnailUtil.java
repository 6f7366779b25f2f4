package mobi.alriro.ffplayerlib.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;

import java.nio.ByteBuffer;

import mobi.alriro.ffplayerlib.core.VideoGrabber;

/**
 * Square-ish thumbnails for the media lists: a frame of a video, or a sampled decode of an image,
 * cropped at the centre to the asked size.
 */
class ThumbnailUtil {

    /**
     * Returns null when the file cannot be read as a video or an image.
     */
    static Bitmap loadThumbnail(String path, int width, int height) {
        Bitmap frame;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            frame = readVideoFrame(path);
        } else {
            int sample = 1;
            while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = sample;
            frame = BitmapFactory.decodeFile(path, opts);
        }
        if (frame == null) {
            return null;
        }
        return ThumbnailUtils.extractThumbnail(frame, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /** The video's first frame through the engine's grabber, turned upright; null when it cannot be read. */
    private static Bitmap readVideoFrame(String path) {
        VideoGrabber grabber = new VideoGrabber(path);
        try {
            grabber.startUnsafe();
            int w = grabber.getImageWidth(), h = grabber.getImageHeight();
            if (w <= 0 || h <= 0) {
                return null;
            }
            grabber.setFrameNumber(0);
            byte[] pixels = new byte[w * h * 2];
            grabber.readFrameToArray(pixels);
            Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            frame.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));
            Matrix m = new Matrix();
            m.postRotate(grabber.getVideoRotate());
            return Bitmap.createBitmap(frame, 0, 0, w, h, m, true);
        } finally {
            grabber.release();
        }
    }
}
