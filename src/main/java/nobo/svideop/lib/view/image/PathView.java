/*
 * Draws a round indicator inside the padded content area. In arcMode it draws a stroked arc;
 * otherwise it draws a disc in the stroke colour, a second disc inset by innerInset in the fill
 * colour and, when drawableVisible is set, a centred icon. onMeasure computes the centre and half
 * sizes that onDraw reads, so a draw before the first measure works from a zero centre. Circle
 * bounds always come from the shorter side and are centred along the longer one.
 */
package nobo.svideop.lib.view.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import nobo.svideop.lib.sysutillib.DensityUtil;
import nobo.svideop.lib.sysutillib.R;

public class PathView extends AppCompatImageView {


    private int strokeColor = Color.parseColor("#1DE9B6");

    private float startAngle = 0;
    private float sweepAngle = 120;


    private Paint strokePaint;
    /**
     * Holds dp until the constructor converts it to pixels in place; after construction it is in
     * pixels.
     */
    private float strokeWidth = 3;
    private float inset = 3;
    private float centerX;
    private float centerY;


    /**
     * How much further the inner disc shrinks than the outer one, leaving a band of stroke colour
     * this wide.
     */
    private float innerInset;
    private float halfWidth;
    private float halfHeight;
    /**
     * Degrees the canvas is turned about the centre before the arc is drawn.
     */
    private float rotation;
    private boolean arcMode = false;

    private Path path;
    private boolean drawableVisible = false;
    private Paint fillPaint;

    private Drawable handleDrawable;
    /**
     * Alpha applied to the handle icon, truncated to int at draw time.
     */
    private float drawableAlpha;
    /**
     * Alpha units per pixel of usable radius: with a radius of 100 px and an inset of 9 px it is
     * 255 / 91, about 2.8.
     */
    private float alphaScale;
    private Handler handler = new Handler();


    public PathView(Context context) {
        this(context,null);
    }

    public PathView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public PathView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        strokeWidth = DensityUtil.dpToPx(getContext(), strokeWidth);
        inset = DensityUtil.dpToPx(getContext(), inset);


        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        strokePaint.setColor(strokeColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        strokePaint.setStrokeWidth(strokeWidth);

        // The icon drawn at the centre when drawableVisible is set.
        handleDrawable = getResources().getDrawable(R.drawable.button_save_right);

        path = new Path();

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.parseColor("#3e3e3e"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Moves the origin to the padded corner, so the centre measured over the content size
        // lines up with the drawn area.
        canvas.translate(getPaddingLeft(), getPaddingTop());
        if (arcMode) {

            strokePaint.setStyle(Paint.Style.STROKE);
            canvas.rotate(rotation, centerX, centerY);
            // Bounds form a square of side 2 × min(centerX, centerY) centred on the longer axis:
            // for centerX 200 and centerY 100 the rect runs from 100 + inset to 300 − inset across
            // and from inset to 200 − inset down.
            canvas.drawArc(new RectF((centerX<centerY?0:centerX-centerY)+inset, (centerX<centerY?centerY-centerX:0)+inset,
                            (centerX<centerY?centerX+centerX:centerX+centerY)-inset, (centerX<centerY?centerX+centerY:centerY+centerY)-inset),
                    startAngle, sweepAngle, false, strokePaint);
        } else {
            // PaintFlagsDrawFilter(0, flags) clears no flags and sets anti-aliasing and bitmap
            // filtering on every paint drawn through this canvas.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            // The stroke paint doubles as the outer disc fill here; the arc branch sets it back to
            // STROKE each time.
            strokePaint.setStyle(Paint.Style.FILL);
            canvas.drawOval(new RectF((centerX<centerY?0:centerX-centerY)+inset, (centerX<centerY?centerY-centerX:0)+inset,
                    (centerX<centerY?centerX+centerX:centerX+centerY)-inset, (centerX<centerY?centerX+centerY:centerY+centerY)-inset),
                    strokePaint);

            // Same square as the outer disc, shrunk by innerInset on every side and painted over
            // it.
            canvas.drawOval(new RectF((centerX<centerY?0:centerX-centerY)+inset+innerInset, (centerX<centerY?centerY-centerX:0)+inset+innerInset,
                            (centerX<centerY?centerX+centerX:centerX+centerY)-inset-innerInset, (centerX<centerY?centerX+centerY:centerY+centerY)-inset-innerInset),
                    fillPaint);

            if (drawableVisible) {
                handleDrawable.setAlpha((int) drawableAlpha);

                // The icon gets a fixed 26 × 18 dp box centred on the circle, whatever the view
                // size.
                handleDrawable.setBounds((int) (centerX- DensityUtil.dpToPx(getContext(), 13)), (int) (centerY- DensityUtil.dpToPx(getContext(), 9)), (int) (centerX + DensityUtil.dpToPx(getContext(), 13)), (int) (centerY + DensityUtil.dpToPx(getContext(), 9)));
                handleDrawable.draw(canvas);

            }
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Works from the spec sizes rather than the measured result. Integer division rounds odd
        // content sizes down: 201 px of content gives 100.
        centerX = halfWidth = (MeasureSpec.getSize(widthMeasureSpec)
                - getPaddingRight() - getPaddingLeft()
                + 0) / 2;
        centerY = halfHeight = (MeasureSpec.getSize(heightMeasureSpec)
                - getPaddingTop() - getPaddingBottom()
                + 0) / 2;

        // Use the smaller half-size as the radius
        float i = halfWidth;
        if (centerX > centerY)
            i = halfHeight;
        // The smaller half-size minus the inset is the usable radius. If it equals the inset, the
        // float division yields infinity.
        alphaScale = 255f / (i - inset);
    }




}
