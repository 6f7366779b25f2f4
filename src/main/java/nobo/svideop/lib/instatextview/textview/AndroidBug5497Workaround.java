package nobo.svideop.lib.instatextview.textview;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

/**
 * In a full-screen activity the window does not resize for the soft keyboard; this shrinks the
 * content view to the visible area whenever that changes.
 */
public class AndroidBug5497Workaround {

    private final View child;
    private int usableHeightPrevious;
    private final FrameLayout.LayoutParams params;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        child = content.getChildAt(0);
        params = (FrameLayout.LayoutParams) child.getLayoutParams();
        child.getViewTreeObserver().addOnGlobalLayoutListener(this::resizeChild);
    }

    private void resizeChild() {
        Rect r = new Rect();
        child.getWindowVisibleDisplayFrame(r);
        int usableHeight = r.bottom - r.top;
        if (usableHeight != usableHeightPrevious) {
            int fullHeight = child.getRootView().getHeight();
            int keyboard = fullHeight - usableHeight;
            // More than a quarter of the screen hidden means the keyboard is up.
            if (keyboard > fullHeight / 4) {
                params.height = fullHeight - keyboard;
            } else {
                params.height = FrameLayout.LayoutParams.MATCH_PARENT;
            }
            child.requestLayout();
            usableHeightPrevious = usableHeight;
        }
    }
}
