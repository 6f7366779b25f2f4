/*
 * Applies each animated alpha value to a TouchLayout's shared paint and asks for a redraw.
 */
package nobo.svideop.lib.view.layout;

import android.animation.ValueAnimator;
import android.os.Looper;

class AlphaAnimatorListener implements ValueAnimator.AnimatorUpdateListener
{
	final TouchLayout layout;

	AlphaAnimatorListener(TouchLayout layout)
	{
		this.layout = layout;
	}

	@Override public void onAnimationUpdate(ValueAnimator animation)
	{
		layout.paint.setAlpha((Integer) animation.getAnimatedValue());
		// invalidate() must run on the UI thread, so other threads use postInvalidate().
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
