/*
 * Draws a pair of arrow bitmaps, one at a top y and one at a bottom y, centred on a shared x
 * position. Callers set the centre with setCenterX and the vertical anchor with setTopY before
 * draw. setAlpha fades both arrows through the single Paint they share.
 */
package nobo.svideop.videotracks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import mobi.alriro.ffplayerlib.bitmap.BitmapUtil;
import nobo.svideop.lib.sysutillib.DensityUtil;

/*
 * 轨道上下移动箭头
 */
public class TrackMoveArrows {
    private float centerX;
    private float arrowSpacing;
    private float arrowWidth;//箭头宽度
    private float arrowHeight;//箭头高度
    private RectF arrowRect = new RectF();
    private Context context;
    private Bitmap downArrow,upArrow;
    private Paint paint ;
    private float topY,bottomY;//上下箭头的纵坐标

    /**
     * VideoTracksConfig.context must already be set, since the bitmaps and sizes are loaded from
     * it.
     */
    public TrackMoveArrows(){
        this.context = VideoTracksConfig.context;
        this.downArrow = BitmapUtil.getImageFromRes(context.getResources(), R.mipmap.img_move_arrow_d);
        this.upArrow = BitmapUtil.getImageFromRes(context.getResources(), R.mipmap.img_move_arrow_u);

        arrowWidth = DensityUtil.dip2px(context,9.8f);
        arrowHeight = DensityUtil.dip2px(context,5.8f);

        paint = new Paint();
    }

    public void draw(Canvas canvas){
        // Each bitmap is scaled into an arrowWidth by arrowHeight box whose left edge sits half a
        // width to the left of centerX.
        float left = centerX - arrowWidth/2f;
        arrowRect.set(left,topY, left + arrowWidth, topY + arrowHeight);
        canvas.drawBitmap(downArrow,new Rect(0,0,upArrow.getWidth(),upArrow.getHeight()),arrowRect, paint);

        arrowRect.set(left, bottomY, left + arrowWidth, bottomY + arrowHeight);
        canvas.drawBitmap(upArrow,new Rect(0,0,upArrow.getWidth(),upArrow.getHeight()),arrowRect, paint);
    }

    public float getArrowSpacing() {
        return arrowSpacing;
    }

    /**
     * The top arrow sits 5 dp above the given y, and the bottom arrow 57 dp below that. A y of 100
     * therefore places them at 100 - 5 dp and 100 + 52 dp.
     */
    public void setTopY(float topY) {
        this.topY = topY - DensityUtil.dip2px(context, 5);
        this.bottomY = this.topY + DensityUtil.dip2px(context, 57);
    }

    public void setArrowSpacing(float arrowSpacing) {
        this.arrowSpacing = arrowSpacing;
    }

    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public float getCenterX() {
        return centerX;
    }
}
