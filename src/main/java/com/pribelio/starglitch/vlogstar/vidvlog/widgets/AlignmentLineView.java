/*
 * Draws a rule-of-thirds guide: two white horizontal and two white vertical lines, 1dp thick, that
 * split the view into a three-by-three grid.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import nobo.svideop.lib.sysutillib.DensityUtil;

public class AlignmentLineView extends View {
    private Paint paint;
    /**
     * Both constructors call iniView, so the paint exists before onDraw runs.
     */
    public AlignmentLineView(Context context) {
        super(context);
        iniView();
    }

    private void iniView(){
        paint=new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(DensityUtil.dip2px(getContext(),1f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w=getWidth();
        int h=getHeight();
        //绘制横线
        canvas.drawLine(0,h/3,w,h/3,paint);//1/3
        canvas.drawLine(0,h*2/3,w,h*2/3,paint);//2/3
        //绘制竖线
        canvas.drawLine(w/3,0,w/3,h,paint);
        canvas.drawLine(w*2/3,0,w*2/3,h,paint);
    }

    public AlignmentLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }
}
