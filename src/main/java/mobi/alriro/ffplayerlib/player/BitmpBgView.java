/*
 * Draws a bitmap center-cropped to fill the whole view over a black background. setBmp takes over
 * the given bitmap and recycles whichever one was set before.
 */
package mobi.alriro.ffplayerlib.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class BitmpBgView extends View {
    public BitmpBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Bitmap bitmap;

    private int backgroundColor = 0xff000000;

    private Rect srcRect=new Rect();
    private RectF dstRect=new RectF();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(backgroundColor);
        if (bitmap == null || bitmap.isRecycled())
            return;

        int srcWidth=bitmap.getWidth();
        int srcHeight=bitmap.getHeight();

        // Aspect ratio as height over width, compared against the view's own height over width.
        float srcScale= (float) srcHeight/srcWidth;

        int showWidth=0,showHeight=0;

        float rate=(float) getHeight() / (float) getWidth();

        // Center-crop the bitmap to the view's aspect ratio
        if(srcScale>rate){
            showWidth=srcWidth;
            showHeight= (int) (srcWidth*rate);
        }else {
            // Example: for a 1000x500 bitmap in a 400x400 view, rate is 1 and srcScale is 0.5. The
            // crop is 500x500 with left 250 and top 0.
            showWidth=(int)(srcHeight/rate);
            showHeight=srcHeight;
        }

        int left=(bitmap.getWidth()-showWidth)/2;
        int top=(bitmap.getHeight()-showHeight)/2;



        srcRect.set(left,top,showWidth+left,showHeight+top);
        dstRect.set(0,0,getWidth(),getHeight());

        canvas.drawBitmap(bitmap, srcRect, dstRect, null);
    }



    public void setBmp(Bitmap bmp){
        // The replaced bitmap is recycled here, so callers must not keep using it after passing a
        // new one.
        if(bitmap!=null && !bitmap.isRecycled()){
            bitmap.recycle();
        }

        this.bitmap = bmp;
        invalidate();
    }

}
