/*
 * Custom view that, when charSequence is set, paints it three times at 40px text size: yellow at
 * the top left, black rotated 45 degrees about (540, 300), then blue lower down at y 130.
 */
package nobo.svideop.animtext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ShowTextView extends View {
    public Paint paint = new Paint();
    public CharSequence charSequence;

    public ShowTextView(Context context) {
        super(context);
    }

    public ShowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShowTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(0xff000000);
        paint.setTextSize(40);

        if(charSequence!=null){
            paint.setColor(0xffffff00);
        canvas.drawText(charSequence,0,charSequence.length(),0,40*1,paint);
        // The rotation pivots at fixed pixel coordinates rather than the view's size; the matching
        // -45 rotation below undoes it so the blue copy draws unrotated.
        canvas.rotate(45, 540, 300);
        paint.setColor(0xff000000);
        canvas.drawText(charSequence,0,charSequence.length(),0,40*1,paint);
        canvas.rotate(-45, 540, 300);
            paint.setColor(0xff0000ff);
            canvas.drawText(charSequence,0,charSequence.length(),0,130,paint);
        }
    }
}
