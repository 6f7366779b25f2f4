/*
 * Draws a stroked rectangle over the image while the view is selected or pressed. The paint is set
 * up once in the constructor and reused on every draw, and each drawable state change forces a
 * redraw so the frame follows those two states.
 */
package nobo.svideop.lib.view.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * Sticker icon that draws a thin frame around itself while it is selected or pressed.
 */
public class BorderImageView extends IgnoreRecycleImageView {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BorderImageView(Context context) {
        this(context, null);
    }

    public BorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0xFFFFDB75);
        // Two density-independent pixels turned into real pixels: at a density of 2.0 the stroke
        // is 4 px wide.
        borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Pressing or selecting changes only the drawable state, so without this repaint the frame
        // would not appear or disappear until something else redrew the view.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected() || isPressed()) {
            // A stroke is centred on its path, so the rectangle is inset by half the stroke. With
            // a 4 px stroke it runs from 2 to width minus 2, and the whole line stays inside the
            // view instead of half of it being clipped.
            float half = borderPaint.getStrokeWidth() / 2;
            canvas.drawRect(half, half, getWidth() - half, getHeight() - half, borderPaint);
        }
    }
}
