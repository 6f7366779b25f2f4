/*
 * A FrameLayout that can stop touches from reaching its children. While canTouch is false,
 * onInterceptTouchEvent returns true for every event, so touches go to this layout's own
 * onTouchEvent. While it is true, the default interception applies. The flag starts as true.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class InterceptionEventFragment extends FrameLayout {
    private boolean isCanTouch = true;

    public InterceptionEventFragment(Context context) {
        super(context);
    }

    public InterceptionEventFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptionEventFragment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public InterceptionEventFragment(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public boolean isCanTouch() {
        return isCanTouch;
    }

    public void setCanTouch(boolean canTouch) {
        isCanTouch = canTouch;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isCanTouch) {
            return super.onInterceptTouchEvent(ev);
        }
        // If interception starts in the middle of a gesture, Android sends the child that was
        // handling it an ACTION_CANCEL.
        return true;
    }

}
