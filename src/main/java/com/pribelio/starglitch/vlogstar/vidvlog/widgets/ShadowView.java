/*
 * Paints a blurred, filled rounded rectangle inset 3 dp from each edge, which gives the shape a
 * soft outline.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import nobo.svideop.lib.sysutillib.DensityUtil;

public class ShadowView extends View{

    private int padding;
    private int radian;
    private Paint paint;

    public ShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    public ShadowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iniView();
    }

    private void iniView() {
        padding = DensityUtil.dip2px(getContext(), 3);
        radian = DensityUtil.dip2px(getContext(), 2);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // The blur radius equals the inset, so the blur fades out inside the margin around the
        // rectangle instead of being cut off at the view's edges.
        paint.setMaskFilter(new BlurMaskFilter(padding, BlurMaskFilter.Blur.NORMAL));
        paint.setColor(Color.parseColor("#01d4ce"));
        // setLayerType and hardware acceleration arrived in API 11. Older versions already draw in
        // software.
        if(Build.VERSION.SDK_INT >= 11){
            //关掉硬件加速,阴影才会显示
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The rectangle is rebuilt from the current width and height on each draw, so the shape
        // follows any resize.
        RectF rectF = new RectF(padding , padding , getWidth() - padding , getHeight() - padding);
        canvas.drawRoundRect(rectF , radian , radian , paint);
    }
}
