/*
 * Copies each animated radius value into a TouchLayout and redraws it, so the drawn circle follows
 * the animation.
 */
package nobo.svideop.lib.view.layout;

import android.animation.ValueAnimator;
import android.os.Looper;

class RadiusAnimatorListener implements ValueAnimator.AnimatorUpdateListener
{
	final TouchLayout layout;

	RadiusAnimatorListener(TouchLayout layout)
	{
		this.layout = layout;
	}

	@Override public void onAnimationUpdate(ValueAnimator animation)
	{
		layout.radius = (Integer) animation.getAnimatedValue();
		// Off the UI thread, postInvalidate() is used instead of invalidate().
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			layout.invalidate();
		}
		else
		{
			layout.postInvalidate();
		}
	}
}
