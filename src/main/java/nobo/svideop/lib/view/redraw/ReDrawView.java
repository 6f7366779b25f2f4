/*
 * A base view for custom drawing: on every draw it refreshes its size and bounds, then hands the
 * canvas to the subclass's drawContent. It also provides one shared paint with dithering,
 * anti-aliasing and bitmap filtering, plus ready-made Porter-Duff transfer modes that subclasses
 * set on that paint to combine shapes.
 */
package nobo.svideop.lib.view.redraw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public abstract class ReDrawView extends View
{
	protected Paint paint = new Paint();
	/**
	 * The modes are created once per view and reused on every draw.
	 */
	protected PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
	protected PorterDuffXfermode dstInMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

	protected PorterDuffXfermode xorMode = new PorterDuffXfermode(PorterDuff.Mode.XOR);
	protected PorterDuffXfermode srcInMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
	protected PorterDuffXfermode dstOutMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
	protected PorterDuffXfermode srcOutMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);

	/**
	 * Both stay 0 until the first onDraw.
	 */
	protected int viewWidth = 0;
	protected int viewHeight = 0;
	protected Rect bounds = new Rect();

	public ReDrawView(Context context)
	{
		super(context);
		initPaint();
	}

	public ReDrawView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initPaint();
	}

	public ReDrawView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initPaint();
	}

	private void initPaint()
	{
		paint.setDither(true);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		setWillNotDraw(false);
	}


	@Override
	protected void onDraw(Canvas canvas)
	{
		viewWidth = getWidth();
		viewHeight = getHeight();
		// These are refreshed on every draw, so drawContent always sees the current size, even
		// after a resize.
		bounds.set(0, 0, viewWidth, viewHeight);

		drawContent(canvas);
	}

	public abstract void drawContent(Canvas canvas);
}
