package mobi.alriro.ffplayerlib.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;

/**
 * Square-ish thumbnails for the media lists: a frame of a video, or a sampled decode of an image,
 * cropped at the centre to the asked size.
 */
class ThumbnailUtil {

    /**
     * Returns null when the file cannot be read as a video or an image.
     */
    static Bitmap loadThumbnail(String path, int width, int height) {
        Bitmap frame = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            frame = retriever.getFrameAtTime();
        } catch (Exception e) {
            frame = null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // already released
            }
        }
        if (frame == null) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            if (opts.outWidth <= 0 || opts.outHeight <= 0) {
                return null;
            }
            int sample = 1;
            while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = sample;
            frame = BitmapFactory.decodeFile(path, opts);
            if (frame == null) {
                return null;
            }
        }
        return ThumbnailUtils.extractThumbnail(frame, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }
}
