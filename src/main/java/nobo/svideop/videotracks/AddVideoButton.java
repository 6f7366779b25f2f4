/*
 * Draws a fixed-size add-video icon and answers hit tests against the same rectangle it draws
 * into. Callers position it with update before draw or isClick, because the bounds start empty.
 * setAlpha fades the icon together with the rest of the track UI.
 */
package nobo.svideop.videotracks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import nobo.svideop.lib.sysutillib.DensityUtil;

public class AddVideoButton {

    /**
     * Field initializers run before the constructor, so VideoTracksConfig.init must have set the
     * shared context before any instance is built.
     */
    protected Context context = VideoTracksConfig.context;
    protected int width = DensityUtil.dip2px(context, 35);
    protected int height = DensityUtil.dip2px(context, 35);
    private int leftPadding = DensityUtil.dip2px(context, 6);
    private Paint paint;
    private Rect drawPartRect = new Rect();
    private Drawable drawable;

    public AddVideoButton(){
        this.paint = new Paint();
        paint.setColor(Color.parseColor("#757575"));
        paint.setStyle(Paint.Style.FILL);
        drawable = context.getResources().getDrawable(R.mipmap.img_addvideo);
    }

    public void draw(Canvas canvas){
        drawable.draw(canvas);
    }

    public int getWidth(){
        return width;
    }

    /**
     * Until update has run the rect is empty, so no point counts as a click.
     */
    public boolean isClick(float x, float y){
        return drawPartRect.contains((int)x,(int)y);
    }

    public void setAlpha(int alpha){
        drawable.setAlpha(alpha);
    }

    public void update(float left, float bottom, float upBottom){
        float x1 = left + leftPadding;
        // Centres the icon vertically in a band of height bottom, shifted down by upBottom; e.g.
        // bottom 200, height 100 and upBottom 50 give y1 = 50 + 50 = 100 and a rect from 100 to
        // 200.
        float y1 = (bottom - height)/2f + upBottom;
        drawPartRect.set((int)x1, (int)y1, (int)x1 + width, (int)y1 + height);
        drawable.setBounds(drawPartRect);
    }
}
