/*
 * Draws one static frame bitmap over the canvas with a square-cornered window cut out, so only the
 * border around the window is painted. The window is inset by 30 dp at the top, left and right,
 * and by 60 dp at the bottom. The bitmap is static and shared: it is loaded only when
 * addCreateObjectRecord returns true and recycled only when delCreateObjectRecord returns true.
 * Touches have no effect.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;

import nobo.svideop.lib.sysutillib.DensityUtil;

public class PolaroidFourFramePart extends AbsTouchAnimPart{

    private boolean isFirst=true;
    private static String[] paths ={
            "frame/pailide/img_frame_5.webp",
    };

    /**
     * Single shared slot for the frame image, filled in the constructor.
     */
    private static Bitmap[] bmps=new Bitmap[paths.length];

    private final float rids[] ;
    private int padding =0;
    private final Path path;
    private final int w;
    private final int h;
    public PolaroidFourFramePart(Context context, long time) {
        super(context, time);
        if(addCreateObjectRecord(PolaroidFourFramePart.class)){
            for (int i = 0; i <paths.length ; i++) {
                bmps[i]=getImageFromAssets(paths[i]);
            }
        }
        path = new Path();
        w = (int) canvasWidth;
        h = (int) canvasHeight;
        // 30 dp in pixels; at density 3 that is 90, so on a 1080x1920 canvas the window spans (90,
        // 90) to (990, 1740).
        padding = DensityUtil.dip2px(context,30f);
        // All corner radii are zero, which gives a plain rectangle.
        rids = new float[]{
                0,0,
                0,0,
                0,0,
                0,0,
        };
    }

    /**
     * Rebuilds the path each frame from the current canvas size. DIFFERENCE clipping limits
     * drawing to outside the window, and save/restore confines that clip to this bitmap. The
     * bitmap is drawn at the origin without scaling.
     */
    @Override
    public void onDraw(Canvas canvas, long currPlayTime) {
        super.onDraw(canvas, currPlayTime);
        if(bmps==null){
            return;
        }
        path.reset();
        path.addRoundRect(new RectF(padding,padding, canvasWidth-padding, canvasHeight-(padding*2)),rids, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(path, Region.Op.DIFFERENCE);
        canvas.drawBitmap(bmps[0],0,0,null);
        canvas.restore();
    }

    @Override
    public void onTouch(float newX, float newY, long currPlayTime) {

    }


    public float getFHeightFromRelative(float h){
        return (canvasHeight * (h/1080.0f));
    }
    public float getFWidthFromRelative(float w){
        return (canvasWidth * (w/1080.0f));
    }

    /**
     * Returns a constant, so every instance shares one hash code.
     */
    @Override
    public int hashCode() {
        return "PolaroidFourFramePart".hashCode();
    }

    /**
     * Recycles and nulls the shared bitmap only when delCreateObjectRecord returns true.
     */
    @Override
    public void onRelease() {
        if(delCreateObjectRecord(PolaroidFourFramePart.class)){
            for (Bitmap b:bmps){
                if(b!=null&&!b.isRecycled()){
                    b.recycle();
                }
            }
            for (int i = 0; i <bmps.length ; i++) {
                bmps[i]=null;
            }
        }
    }
}
