package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.libyuv.util.YuvUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * A photo played as an endless still video at 25 fps: every frame is the same picture. It needs
 * no native grabber; the picture is decoded upright (EXIF orientation applied), at most 1920 px on
 * its long side and with even sides, and release() only frees the decoded pixels, which the next
 * frame decodes again.
 */
public class ImageSource extends VideoPlayer {
    private static final int MAX_SIDE = 1920;
    private static final float FRAME_RATE = 25;
    // One day of frames at 25 fps.
    private static final int FRAME_COUNT = 25 * 3600 * 24;

    private Bitmap image;
    private byte[] rgb565;
    private byte[] i420;
    private int imageWidth;
    private int imageHeight;

    public ImageSource() {
        audioEnabled = false;
    }

    @Override
    public void setDataSource(String path) {
        this.path = path;
        prepared = false;
        release();
        Bitmap bitmap = decode(path);
        if (bitmap == null) {
            return;
        }
        image = bitmap;
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        aspectRatio = width / (float) height;
        rotation = 0;
        frameRate = FRAME_RATE;
        frameDurationMs = 1000 / FRAME_RATE;
        frameCount = FRAME_COUNT;
        // In microseconds, as the native grabbers report it.
        durationMs = (long) (FRAME_COUNT * frameDurationMs * 1000);
        noAudio = true;
        frameIndex = 0;
        prepared = true;
    }

    private Bitmap decode(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        int degree = readOrientation(path);
        boolean swap = degree == 90 || degree == 270;
        imageWidth = swap ? opts.outHeight : opts.outWidth;
        imageHeight = swap ? opts.outWidth : opts.outHeight;

        int sample = 1;
        while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = decodeFile(path, opts);
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        if (degree != 0) {
            matrix.postRotate(degree);
        }
        int w = swap ? bitmap.getHeight() : bitmap.getWidth();
        int h = swap ? bitmap.getWidth() : bitmap.getHeight();
        // I420 chroma planes cover 2x2 blocks, so both sides are made even.
        float sx = (w & ~1) / (float) w;
        float sy = (h & ~1) / (float) h;
        if (degree == 0 && sx == 1 && sy == 1) {
            return bitmap;
        }
        matrix.postScale(sx, sy);
        Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (upright != bitmap) {
            bitmap.recycle();
        }
        return upright;
    }

    private static Bitmap decodeFile(String path, BitmapFactory.Options opts) {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, opts);
        } catch (Exception e) {
            return null;
        }
    }

    private static int readOrientation(String path) {
        try {
            int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            if (o == ExifInterface.ORIENTATION_ROTATE_90) return 90;
            if (o == ExifInterface.ORIENTATION_ROTATE_180) return 180;
            if (o == ExifInterface.ORIENTATION_ROTATE_270) return 270;
        } catch (Exception e) {
            // no EXIF data: upright
        }
        return 0;
    }

    private synchronized Bitmap getImage() {
        if ((image == null || image.isRecycled()) && prepared) {
            image = decode(path);
        }
        return image;
    }

    private synchronized void buildPixels() {
        if (rgb565 != null) {
            return;
        }
        Bitmap bitmap = getImage();
        if (bitmap == null) {
            return;
        }
        Bitmap copy = bitmap.copy(Bitmap.Config.RGB_565, false);
        byte[] pixels = new byte[copy.getRowBytes() * copy.getHeight()];
        copy.copyPixelsToBuffer(ByteBuffer.wrap(pixels));
        byte[] yuv = new byte[width * height + 2 * ((width + 1) / 2) * ((height + 1) / 2)];
        YuvUtil.rgb565ToI420(pixels, yuv, copy.getRowBytes(), width, height);
        if (copy.getRowBytes() != width * 2) {
            byte[] packed = new byte[width * height * 2];
            for (int y = 0; y < height; y++) {
                System.arraycopy(pixels, y * copy.getRowBytes(), packed, y * width * 2, width * 2);
            }
            pixels = packed;
        }
        copy.recycle();
        rgb565 = pixels;
        i420 = yuv;
    }

    @Override
    public int getAudioTrackCount() {
        return -1;
    }

    @Override
    public synchronized boolean seekToFrame(int frame) {
        if (!prepared || frame >= frameCount) {
            return false;
        }
        frameIndex = frame;
        return true;
    }

    @Override
    public synchronized boolean seekIfChanged(int frame) {
        return seekToFrame(frame);
    }

    /**
     * Fills the Y, U and V planes (width x height, then a quarter each) with the picture.
     */
    @Override
    public synchronized void pushFrames(byte[][] yuva) {
        frameIndex++;
        buildPixels();
        if (i420 == null || yuva == null) {
            return;
        }
        int ySize = width * height;
        int cSize = (i420.length - ySize) / 2;
        System.arraycopy(i420, 0, yuva[0], 0, Math.min(ySize, yuva[0].length));
        System.arraycopy(i420, ySize, yuva[1], 0, Math.min(cSize, yuva[1].length));
        System.arraycopy(i420, ySize + cSize, yuva[2], 0, Math.min(cSize, yuva[2].length));
    }

    /**
     * Fills the array with the picture as RGB_565, 2 bytes a pixel.
     */
    @Override
    public synchronized void pushFrame(byte[] rgba) {
        frameIndex++;
        buildPixels();
        if (rgb565 == null || rgba == null) {
            return;
        }
        System.arraycopy(rgb565, 0, rgba, 0, Math.min(rgb565.length, rgba.length));
    }

    /**
     * Frees the decoded pixels; the source stays open and decodes again when a frame is asked for.
     */
    @Override
    public synchronized void release() {
        super.release();
        if (image != null && !image.isRecycled()) {
            image.recycle();
        }
        image = null;
        rgb565 = null;
        i420 = null;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    /**
     * A new bitmap of the picture, scaled with its aspect ratio kept so that it covers
     * reqWidth x reqHeight. The caller owns it.
     */
    public Bitmap getGrabImage(int reqWidth, int reqHeight) {
        synchronized (this) {
            Bitmap bitmap = getImage();
            if (bitmap == null || reqWidth <= 0 || reqHeight <= 0) {
                return null;
            }
            float scale = Math.max(reqWidth / (float) bitmap.getWidth(), reqHeight / (float) bitmap.getHeight());
            int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
            int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
            return scaled != bitmap ? scaled : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
    }

    public Bitmap getBitmap(int reqWidth, int reqHeight) {
        return getGrabImage(reqWidth, reqHeight);
    }
}
