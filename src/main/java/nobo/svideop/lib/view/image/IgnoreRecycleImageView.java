/*
 * An ImageView whose draw pass catches every Throwable raised by the platform draw, so a failing
 * draw leaves that frame blank instead of propagating. isShowBitmap lets callers check whether a
 * bitmap is currently displayed.
 */
package nobo.svideop.lib.view.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class IgnoreRecycleImageView extends ImageView {

    public IgnoreRecycleImageView(Context paramContext) {
        super(paramContext);
    }

    public IgnoreRecycleImageView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    public IgnoreRecycleImageView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
    }

    public boolean isShowBitmap() {
        Drawable drawable = getDrawable();
        // False for a null drawable, for any drawable that is not a BitmapDrawable, and for a
        // BitmapDrawable that holds no bitmap.
        return (drawable instanceof BitmapDrawable) && ((BitmapDrawable) drawable).getBitmap() != null;
    }

    // Drawing errors (e.g. a recycled bitmap) are swallowed on purpose
    protected void onDraw(Canvas paramCanvas) {
        try {
            super.onDraw(paramCanvas);
        } catch (Throwable e) {
        }
    }

    public void setImageBitmap(Bitmap paramBitmap) {
        // Passes straight to ImageView; its drawing still goes through the guarded onDraw.
        super.setImageBitmap(paramBitmap);
    }
}
