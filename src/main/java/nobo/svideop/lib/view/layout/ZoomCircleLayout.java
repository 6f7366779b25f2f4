/*
 * A RelativeLayout that can clip itself and all its children to a circle. setClipOutLines turns
 * clipping on, setCenter places the circle, and setClipRadius sizes it and triggers a redraw.
 * draw() wraps the whole normal draw pass in that clip.
 */
package nobo.svideop.lib.view.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Region;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ZoomCircleLayout extends RelativeLayout
{

	private Path clipPath;
	private boolean clipOutLines;
	private float clipRadius;
	private float centerY;
	private float centerX;

	public ZoomCircleLayout(Context context)
	{
		this(context, null);
	}

	public ZoomCircleLayout(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public ZoomCircleLayout(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init()
	{
		clipPath = new Path();
		clipOutLines = false;
		// Without this, a layout with no background can skip draw(), and the clip would never be
		// applied.
		setWillNotDraw(false);
	}

	@Override
	public void draw(Canvas canvas)
	{
		if (clipOutLines)
		{
			// The saved state is restored after drawing so the clip does not carry over to later
			// drawing on this canvas.
			int save = canvas.save();
			clipPath.reset();

			clipPath.addCircle(centerX, centerY, clipRadius, Path.Direction.CW);

			try
			{
				canvas.clipPath(clipPath, Region.Op.INTERSECT);
			}
			catch (Exception localException)
			{
				// If clipping throws, the content is still drawn, just without the clip.
				localException.printStackTrace();
			}

			super.draw(canvas);
			canvas.restoreToCount(save);
		}
		else
		{
			super.draw(canvas);
		}

	}

	public void setClipOutLines(boolean clipOutLines)
	{
		this.clipOutLines = clipOutLines;
	}


	public void setCenter(int x, int y)
	{
		// The new center only shows on the next redraw, such as the one setClipRadius triggers.
		centerX = x;
		centerY = y;
	}

	public void setClipRadius(float radius)
	{
		this.clipRadius = radius;
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			invalidate();
		}
		else
		{
			postInvalidate();
		}
	}

}
