/*
 * Loads an image once and then draws its frames on demand. createFrameSequence must run first: it
 * resets everything through release, then fills one of three modes, which are a parsed WebP frame
 * list, a Movie for GIF, or a single still bitmap. The delays list is shared by every mode and
 * sets the frame count. getFrame picks the mode by which field is set and draws into the caller's
 * bitmap. For WebP, composed and composedIndex carry the canvas from one call to the next, so
 * stepping forward only decodes the new frames.
 */
package android.support.rastermill;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The frames of an animated WebP or GIF, read from a file path or from the app's assets. Animated
 * WebP frames are cut out of the RIFF container as still WebP images, decoded with BitmapFactory
 * and composed on a canvas by their offset, blend and dispose flags; GIF frames come from Movie at
 * the sum of the earlier frame delays. Any other image is one still frame.
 */
public class FrameSequenceHolder {
    /**
     * Delay in milliseconds used when a format gives none or a zero delay, and the single entry
     * for a still image.
     */
    private static final int DEFAULT_DELAY = 100;

    private final Context context;
    private final String path;
    /**
     * One int array per ANMF frame: x and y offsets in canvas pixels, frame width and height, and
     * at index 4 the two flag bits that compose reads.
     */
    private final List<int[]> webpFrames = new ArrayList<>();
    /**
     * A standalone WebP file for each frame, parallel to webpFrames by index.
     */
    private final List<byte[]> webpFrameData = new ArrayList<>();
    /**
     * Frame delays in milliseconds; in every mode its size is the frame count.
     */
    private final List<Integer> delays = new ArrayList<>();
    private Movie movie;
    private Bitmap still;
    /**
     * WebP canvas at full width and height, holding the result of frames 0 through composedIndex.
     */
    private Bitmap composed;
    /**
     * -1 means nothing is composed yet, so the next compose starts from a cleared canvas.
     */
    private int composedIndex = -1;
    private int width;
    private int height;

    public FrameSequenceHolder(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    /**
     * Reads the file and its frame list. Returns false when it cannot be read or holds no frame.
     */
    public boolean createFrameSequence() {
        // Clearing first lets the same holder be loaded again without frames from an earlier read
        // piling up in the lists.
        release();
        byte[] data = read();
        // Twelve bytes cover the RIFF tag, its size and the WEBP tag; shorter data is rejected
        // before any decoder is tried.
        if (data == null || data.length < 12) {
            return false;
        }
        // A WebP without ANMF chunks makes parseWebp return false and falls through to the
        // still-image decode below.
        if (tag(data, 0).equals("RIFF") && tag(data, 8).equals("WEBP") && parseWebp(data)) {
            return true;
        }
        if (tag(data, 0).startsWith("GIF")) {
            movie = Movie.decodeByteArray(data, 0, data.length);
            // A Movie with zero width counts as a failed decode; movie is cleared and the bytes
            // are tried as a still image.
            if (movie != null && movie.width() > 0) {
                width = movie.width();
                height = movie.height();
                parseGifDelays(data);
                // parseGifDelays stops at the first unknown block and may find no image; the
                // default entry keeps the frame count at least one.
                if (delays.isEmpty()) {
                    delays.add(DEFAULT_DELAY);
                }
                return true;
            }
            movie = null;
        }
        // Handles whatever BitmapFactory can read, including a still WebP and a GIF that Movie
        // rejected, as a single frame.
        still = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (still == null) {
            return false;
        }
        width = still.getWidth();
        height = still.getHeight();
        delays.add(DEFAULT_DELAY);
        return true;
    }

    private byte[] read() {
        InputStream in = null;
        try {
            // path is tried as a file on disk first and otherwise opened from the app's assets;
            // any failure, a missing asset included, ends in null.
            File file = new File(path);
            in = file.exists() ? new FileInputStream(file) : context.getAssets().open(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read signals the end of the stream.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    // nothing to do
                }
            }
        }
    }

    private static String tag(byte[] d, int off) {
        // Reads up to four bytes as a string; near the end of the data the result is shorter, so
        // the equals checks simply fail there.
        return new String(d, off, Math.min(4, d.length - off));
    }

    /**
     * Little-endian unsigned read of 1 to 3 bytes (a 4-byte value with its top bit set comes out
     * negative); bytes 0x01 0x02 give 0x0201 = 513.
     */
    private static int le(byte[] d, int off, int bytes) {
        int v = 0;
        for (int i = bytes - 1; i >= 0; i--) {
            v = (v << 8) | (d[off + i] & 0xff);
        }
        return v;
    }

    /**
     * Collects the ANMF frames of an animated WebP. Returns false for a still WebP.
     */
    private boolean parseWebp(byte[] d) {
        // Chunks start after the 12-byte RIFF/WEBP header; each one is a fourcc, a 4-byte size and
        // a payload.
        int pos = 12;
        while (pos + 8 <= d.length) {
            String fourcc = tag(d, pos);
            int size = le(d, pos + 4, 4);
            int payload = pos + 8;
            // A chunk that claims to run past the data ends the walk, and the frames found so far
            // are kept.
            if (payload + size > d.length) {
                break;
            }
            if (fourcc.equals("VP8X")) {
                // VP8X holds the canvas width and height minus one in 3 bytes each, after 4 bytes
                // of flags.
                width = le(d, payload + 4, 3) + 1;
                height = le(d, payload + 7, 3) + 1;
            } else if (fourcc.equals("ANMF") && size > 16) {
                int[] f = new int[6];
                // ANMF stores x and y halved and width and height minus one; a stored x of 5 is
                // pixel 10.
                f[0] = le(d, payload, 3) * 2;
                f[1] = le(d, payload + 3, 3) * 2;
                f[2] = le(d, payload + 6, 3) + 1;
                f[3] = le(d, payload + 9, 3) + 1;
                int duration = le(d, payload + 12, 3);
                // Bit 0 clears this frame's rectangle before the next frame is drawn, and bit 1
                // draws the frame without alpha blending, as compose uses them.
                f[4] = d[payload + 15] & 0x03;
                byte[] body = new byte[size - 16];
                System.arraycopy(d, payload + 16, body, 0, body.length);
                webpFrames.add(f);
                // The chunks after the 16-byte frame header become a file that BitmapFactory can
                // decode on its own.
                webpFrameData.add(stillWebp(body, f[2], f[3]));
                delays.add(duration > 0 ? duration : DEFAULT_DELAY);
            }
            // Chunks are padded to an even length, so a 9-byte payload is followed by one pad
            // byte.
            pos = payload + size + (size & 1);
        }
        // Both frames and a VP8X canvas size are needed; otherwise the caller goes on to decode
        // the data as a still.
        return !webpFrames.isEmpty() && width > 0;
    }

    /**
     * Wraps the chunks of one frame as a WebP file of its own; a frame with an ALPH chunk gets a
     * VP8X header that declares the alpha.
     */
    private static byte[] stillWebp(byte[] body, int w, int h) {
        // With alpha, an 18-byte VP8X chunk (8-byte header and 10-byte payload) goes between the
        // RIFF header and the frame chunks.
        boolean alpha = body.length >= 4 && tag(body, 0).equals("ALPH");
        int headerSize = alpha ? 18 : 0;
        // For a 100-byte body without alpha the file is 112 bytes, and its RIFF size field is 104,
        // the length after the first 8 bytes.
        byte[] out = new byte[12 + headerSize + body.length];
        System.arraycopy("RIFF".getBytes(), 0, out, 0, 4);
        putLe(out, 4, out.length - 8, 4);
        System.arraycopy("WEBP".getBytes(), 0, out, 8, 4);
        if (alpha) {
            System.arraycopy("VP8X".getBytes(), 0, out, 12, 4);
            putLe(out, 16, 10, 4);
            out[20] = 0x10;
            putLe(out, 24, w - 1, 3);
            putLe(out, 27, h - 1, 3);
        }
        System.arraycopy(body, 0, out, 12 + headerSize, body.length);
        return out;
    }

    private static void putLe(byte[] d, int off, int v, int bytes) {
        for (int i = 0; i < bytes; i++) {
            d[off + i] = (byte) (v >> (8 * i));
        }
    }

    /**
     * Walks the GIF blocks and keeps each image's delay (graphic control extension, 1/100 s).
     */
    private void parseGifDelays(byte[] d) {
        // The logical screen descriptor ends at byte 13; bit 0x80 of its packed byte at offset 10
        // says a global colour table follows.
        int pos = 13;
        if ((d[10] & 0x80) != 0) {
            // The table is 3 bytes times 2^(n+1), where n is the low three bits; n = 7 gives 768
            // bytes.
            pos += 3 * (1 << ((d[10] & 0x07) + 1));
        }
        int delay = DEFAULT_DELAY;
        while (pos < d.length) {
            int block = d[pos] & 0xff;
            if (block == 0x21 && pos + 1 < d.length) {
                if ((d[pos + 1] & 0xff) == 0xF9 && pos + 6 < d.length) {
                    // The graphic control extension holds the delay in hundredths of a second at
                    // offset 4; a 5 becomes 50 ms, and a 0 falls back to the default.
                    int cs = le(d, pos + 4, 2) * 10;
                    delay = cs > 0 ? cs : DEFAULT_DELAY;
                }
                // Every extension, the control extension included, is skipped by its sub-blocks
                // from the byte after the label.
                pos = skipSubBlocks(d, pos + 2);
            } else if (block == 0x2C && pos + 9 < d.length) {
                int flags = d[pos + 9] & 0xff;
                // The image descriptor is 10 bytes; its packed byte may announce a local colour
                // table, sized like the global one.
                pos += 10;
                if ((flags & 0x80) != 0) {
                    pos += 3 * (1 << ((flags & 0x07) + 1));
                }
                // The + 1 steps over the LZW minimum code size byte before the image data
                // sub-blocks.
                pos = skipSubBlocks(d, pos + 1);
                // Each image takes the delay of the control extension seen since the previous
                // image, then the default is restored for the next one.
                delays.add(delay);
                delay = DEFAULT_DELAY;
            } else {
                // A trailer or any unknown byte ends the walk.
                break;
            }
        }
    }

    /**
     * Sub-blocks are length-prefixed and end with a zero byte; the position returned is just past
     * that terminator, or past the end for cut-off data.
     */
    private static int skipSubBlocks(byte[] d, int pos) {
        while (pos < d.length && (d[pos] & 0xff) != 0) {
            pos += (d[pos] & 0xff) + 1;
        }
        return pos + 1;
    }

    public int getFrameCount() {
        return delays.size();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * The mean frame delay in milliseconds.
     */
    public double getWaitGifFrameTime() {
        if (delays.isEmpty()) {
            return 0;
        }
        long total = 0;
        for (int d : delays) {
            total += d;
        }
        // Delays of 100, 80 and 120 give 100.0; an unloaded holder gives 0.
        return total / (double) delays.size();
    }

    /**
     * previousIndex plays no part; the WebP path keeps its own composed position instead.
     */
    public long getFrame(Bitmap out, int index, int previousIndex) {
        return getFrame(out, index);
    }

    /**
     * Draws frame index (taken modulo the frame count) into out at (0, 0) and returns its delay
     * in milliseconds.
     */
    public synchronized long getFrame(Bitmap out, int index) {
        int count = getFrameCount();
        // Returns 0 without drawing when nothing is loaded or the target bitmap is null or
        // recycled.
        if (count == 0 || out == null || out.isRecycled()) {
            return 0;
        }
        // Wraps negative indices too: with 5 frames, -1 becomes 4 and 7 becomes 2.
        index = ((index % count) + count) % count;
        Canvas canvas = new Canvas(out);
        // A still image is drawn over out in the same way for any index.
        if (still != null) {
            canvas.drawBitmap(still, 0, 0, null);
        } else if (movie != null) {
            // Movie seeks only by time, so a frame's start is the sum of the earlier delays;
            // delays of 100, 80 and 120 put frame 2 at 180 ms.
            int time = 0;
            for (int i = 0; i < index; i++) {
                time += delays.get(i);
            }
            movie.setTime(time);
            // out is cleared first because Movie draws over whatever the bitmap held.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            movie.draw(canvas, 0, 0);
        } else {
            compose(index);
            Paint paint = new Paint();
            // SRC copies the composed pixels, transparent ones included, instead of blending them
            // over the old content of out.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            canvas.drawBitmap(composed, 0, 0, paint);
        }
        return delays.get(index);
    }

    private void compose(int index) {
        if (composed == null) {
            // Allocated on first use at the canvas size and reused until release.
            composed = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(composed);
        // Going back, or asking for the same frame again, restarts from frame 0 on a cleared
        // canvas; going forward draws only the frames after composedIndex.
        if (index <= composedIndex) {
            composedIndex = -1;
        }
        if (composedIndex < 0) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
        Paint clear = new Paint();
        clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        Paint noBlend = new Paint();
        noBlend.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        for (int i = composedIndex + 1; i <= index; i++) {
            // Before frame i is drawn, the previous frame's rectangle is cleared if that frame's
            // dispose bit is set.
            if (i > 0) {
                int[] prev = webpFrames.get(i - 1);
                if ((prev[4] & 0x01) != 0) {
                    canvas.drawRect(prev[0], prev[1], prev[0] + prev[2], prev[1] + prev[3], clear);
                }
            }
            int[] f = webpFrames.get(i);
            byte[] data = webpFrameData.get(i);
            // A frame that fails to decode is skipped, and the canvas stays as it was for that
            // step.
            Bitmap frame = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (frame != null) {
                // With the no-blend bit the frame replaces the pixels under it; otherwise it is
                // alpha-blended onto the canvas.
                canvas.drawBitmap(frame, f[0], f[1], (f[4] & 0x02) != 0 ? noBlend : null);
                // Each frame bitmap is recycled right after drawing, so only the composed canvas
                // stays in memory.
                frame.recycle();
            }
        }
        composedIndex = index;
    }

    /**
     * Synchronized like getFrame, so release cannot run in the middle of a draw;
     * createFrameSequence calls it before every load.
     */
    public synchronized void release() {
        if (still != null && !still.isRecycled()) {
            still.recycle();
        }
        if (composed != null && !composed.isRecycled()) {
            composed.recycle();
        }
        still = null;
        composed = null;
        composedIndex = -1;
        movie = null;
        webpFrames.clear();
        webpFrameData.clear();
        delays.clear();
        width = 0;
        height = 0;
    }
}
