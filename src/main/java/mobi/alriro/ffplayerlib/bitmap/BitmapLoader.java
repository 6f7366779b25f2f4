/*
 * Decodes an image from a file or content Uri into a downsampled RGB_565 bitmap and turns it
 * upright using its EXIF orientation. The rotation angle is read first: directly for file Uris,
 * and through BitmapUtil for content Uris, falling back to EXIF at the resolved real path. The Uri
 * is then opened twice, once for the options pass through BitmapUtil.getBitmapOptions and once for
 * the sampled decode, because decoding consumes the stream. Any decoding failure gives null rather
 * than an exception.
 */
package mobi.alriro.ffplayerlib.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.InputStream;

import mobi.alriro.ffplayerlib.bitmap.BitmapUtil;

public class BitmapLoader {
    /**
     * maxsize bounds both width and height; res stays -1 when the angle is unknown, and both -1
     * and 0 skip rotation.
     */
    public static Bitmap loadOrientedBitmap(Context mContext, Uri srcUri, int maxsize) {
        int res = -1;
        //读取旋转角度
        String scheme = srcUri.getScheme();
        if (null != scheme) {
            // Schemes other than file and content leave res at -1, so the bitmap is returned
            // unrotated.
            if (scheme.equalsIgnoreCase("file")) {
                try {
                    ExifInterface exif = new ExifInterface(srcUri.getPath());
                    res = BitmapUtil.exifOrientationToDegrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL));
                } catch (Exception e) {
                    res = -1;
                }
            } else if (scheme.equalsIgnoreCase("content")) {
                try {
                    res = BitmapUtil.getOrientation(mContext, srcUri);
                } catch (Exception e) {
                    // Used when the content resolver lookup throws; the EXIF data is then read
                    // from the real file path instead.
                    try {
                        String realPath = BitmapUtil.getRealPath(mContext, srcUri);
                        ExifInterface exif = new ExifInterface(realPath);
                        res = BitmapUtil.exifOrientationToDegrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_NORMAL));
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        res = -1;
                    }
                }
            }
        }

        Bitmap returnbmp = null;
        try {
            InputStream s1 = mContext.getContentResolver().openInputStream(srcUri);
            BitmapFactory.Options opt = null;
            opt = BitmapUtil.getBitmapOptions(mContext.getContentResolver().openInputStream(srcUri));
            s1.close();

            // A fresh stream is needed because the options pass has already read from its own
            // stream.
            s1 = mContext.getContentResolver().openInputStream(srcUri);
            Bitmap bitmap = decodeSampled(s1, opt, maxsize, maxsize);
            s1.close();
            //旋转
            if (res != -1 && res != 0) {
                //旋转
                Matrix matrix = new Matrix();
                // createBitmap places the transformed bitmap in new bounds, so a 90-degree turn of
                // a 400x300 bitmap yields 300x400.
                matrix.setRotate(res, bitmap.getWidth(), bitmap.getHeight());
                Bitmap resultBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // createBitmap may hand back the source itself, so the original is recycled only
                // when a distinct copy was made.
                if (resultBitmap != bitmap) {
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                returnbmp = resultBitmap;
            } else {
                returnbmp = bitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnbmp;
    }


    /**
     * The sample size is computed from opt as passed in, before any decoding here, so opt must
     * describe the same source.
     */
    private static Bitmap decodeSampled(InputStream s1, BitmapFactory.Options opt,
                                        int maxWidth, int maxHeight) {
        opt.inJustDecodeBounds = true;
        opt.inSampleSize = BitmapUtil.calculateInSampleSize(opt, maxWidth, maxHeight);
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        opt.inJustDecodeBounds = false;
        // RGB_565 uses 2 bytes per pixel and has no alpha channel.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeStream(s1, null, opt);
    }
}
