/*
 * Consumes every touch on an image. Each press reports onDown at once, and a press released within
 * 200 ms triggers a tap-up 200 ms after release through TapUpRunnable on the view's handler. The
 * listener sits in a package-visible field, so TapUpRunnable sees whichever listener is set when
 * it runs.
 */
package nobo.svideop.lib.view.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class TouchImageView extends ImageView {
    /**
     * Read directly by TapUpRunnable when it fires.
     */
    TouchListener downListener;
    private long downTime = 0;

    public static  interface TouchListener {
        public void onDown(View v);
        public void onTapUp();
    }

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // Press start, compared against the release time to detect a tap.
            downTime = System.currentTimeMillis();
            if (downListener != null)
                downListener.onDown(this);
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            // A short press counts as a tap
            if (System.currentTimeMillis() - downTime < 200) {
                if (downListener != null)
                    getHandler().postDelayed(new TapUpRunnable(this),200);
            }
        }
        // Returning true for the down event keeps this view receiving the moves and the release
        // that follow.
        return true;
    }

    public void setOnDownListener(TouchListener downListener) {
        this.downListener = downListener;
    }

}
