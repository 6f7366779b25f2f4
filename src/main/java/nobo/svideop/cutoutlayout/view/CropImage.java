package nobo.svideop.cutoutlayout.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import cutout.shape.lib.io.ShapePath;

/**
 * Cuts a cropped bitmap to an oval or a shape: pixels outside it become transparent.
 */
public final class CropImage {

    private CropImage() {
    }

    /** The oval inscribed in the bitmap. */
    public static Bitmap toOvalBitmap(Bitmap bitmap) {
        if (bitmap == null) return null;
        Path oval = new Path();
        oval.addOval(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), Path.Direction.CW);
        return mask(bitmap, oval);
    }

    /** The shape stretched over the whole bitmap; null without a parsed shape. */
    public static Bitmap toShapeBitmap(Context context, Bitmap bitmap, ShapePath shapePath) {
        if (bitmap == null || shapePath == null || shapePath.getWidth() <= 0) return null;
        return mask(bitmap, shapePath.getPath(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight())));
    }

    private static Bitmap mask(Bitmap src, Path path) {
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawPath(path, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, 0, 0, paint);
        return out;
    }
}
