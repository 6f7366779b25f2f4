/*
 * Draws one filled circle whose paint carries a radial gradient, and on each color change grows
 * the circle while fading it out. setColor builds the gradient at once; setPalette gives a
 * PaletteColorListener to the loader, which builds the gradient from the color it reports. Both
 * then call startAnimations. Two update listeners write the radius and the paint alpha back into
 * the package-private fields, and onDraw reads them.
 */
package nobo.svideop.lib.view.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import app.ui.color.palette.PaletteLoader;
import nobo.svideop.lib.sysutillib.DensityUtil;

public class TouchLayout extends View
{
	Paint paint;
	int gradientWidth;
	int radius;
	int centerX;
	int centerY;
	float[] hsv = new float[3];

	public TouchLayout(Context context)
	{
		this(context, null);
	}

	public TouchLayout(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public TouchLayout(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);

		radius = 0;
		gradientWidth = DensityUtil.dpToPx(getContext(), 20.0F);
		// The center is fixed at (300, 300) pixels, and nothing here moves it.
		centerX = 300;
		centerY = 300;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.drawCircle(centerX, centerY, radius, paint);
	}

	public void setColor(int color)
	{
		Color.colorToHSV(color, hsv);

		int[] colors = createColors(hsv);

		// The gradient reaches radius + gradientWidth, the circle's size at the end of this run.
		// For example, radius 0 and a width of 40 px give 40. REPEAT only matters beyond that
		// edge.
		RadialGradient radialGrad = new RadialGradient(centerX, centerY, radius + gradientWidth, colors,
				new float[] { 0, 1f }, Shader.TileMode.REPEAT);
		paint.setShader(radialGrad);
		startAnimations();
	}


	public void setPalette(int resId)
	{
		PaletteLoader.getInstance().load(getResources(), resId, new PaletteColorListener(this));

		startAnimations();
	}


	public int[] createColors(float[] hsv)
	{
		// The hue stays the same, with alpha 60 at the middle and 200 at the rim.
		int color1 = Color.HSVToColor(60, hsv);
		int color2 = Color.HSVToColor(200, hsv);
		return new int[] { color1, color2 };
	}

	// Grows the circle by the gradient width while fading it out.
	public void startAnimations()
	{
		// This starts from the current radius, which is never reset, so with a width of 40 a
		// second run goes from 40 to 80.
		ValueAnimator radiusAnim = ValueAnimator.ofInt(radius, radius + gradientWidth);
		radiusAnim.setDuration(400);
		radiusAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		radiusAnim.addUpdateListener(new RadiusAnimatorListener(this));
		radiusAnim.setTarget(this);
		radiusAnim.start();

		// It uses the same duration and interpolator as the radius animator, so the fade and the
		// growth stay in step.
		ValueAnimator alphaAnim = ValueAnimator.ofInt(255, 0);
		alphaAnim.setDuration(400);
		alphaAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		alphaAnim.addUpdateListener(new AlphaAnimatorListener(this));
		alphaAnim.setTarget(this);
		alphaAnim.start();
	}
}
