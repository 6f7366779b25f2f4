/*
 * Scales horizontal fling speed by a factor that can be set. While the attached MoveBean reports
 * isDraw, it also treats a short press as a tap on that bean's position. Tap detection records the
 * down point in touchX/touchY and compares it with the up point. It then calls the listener with
 * moveBean.getPos(). Every event is still passed on to RecyclerView afterwards, so scrolling and
 * the children behave as usual.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.starglitch.vlogstar.vidvlog.widgets.MusicTimeControllerTabStrip;

public class CustomRecyclerView extends RecyclerView {

    /**
     * Multiplier for horizontal fling velocity only. The default of 1.0 leaves flings unchanged.
     */
    private double scale = 1.0;
    private MusicTimeControllerTabStrip.MoveBean moveBean;
    private OnRecyclerViewClikListener listener;
    private float touchX = 0;
    private float touchY = 0;

    public CustomRecyclerView(Context context) {
        super(context);
    }


    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Compound assignment casts the product back to int and drops the fraction. For example,
        // 999 × 0.5 = 499.5 becomes 499. Vertical velocity is never scaled.
        velocityX *= scale;
        return super.fling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Taps are detected only when setMoveBean has been given a bean whose isDraw is true at
        // the time of the event.
        if (moveBean != null && moveBean.isDraw()) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                touchX = ev.getX();
                touchY = ev.getY();
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {

                float upX = ev.getX();
                float upY = ev.getY();

                float absX = Math.abs(upX - touchX);
                float absY = Math.abs(upY - touchY);

                // 移动距离较小时视为点击
                if (!(absX >= 20 || absY >= 20)) {
                    // A tap means both offsets are under 20 px. Down at (100,50) and up at
                    // (115,62) gives 15 and 12, which counts as a tap. A 20 px move on either axis
                    // does not. The listener is called without a null check, so setListener must
                    // come first.
                    listener.onClik(moveBean.getPos());
                }
            }
        }

        // The event is forwarded even after a tap is reported, so the same press also reaches
        // RecyclerView's own handling.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Updated only on ACTION_DOWN while the bean is in draw mode, so it may hold the value from an
     * older press.
     */
    public float getTouchX() {
        return touchX;
    }

    public void setTouchX(float touchX) {
        this.touchX = touchX;
    }

    public float getTouchY() {
        return touchY;
    }

    public void setTouchY(float touchY) {
        this.touchY = touchY;
    }

    public void setflingScale(double scale) {
        this.scale = scale;
    }


    public void setMoveBean(MusicTimeControllerTabStrip.MoveBean moveBean) {
        this.moveBean = moveBean;
    }

    public void setListener(OnRecyclerViewClikListener listener) {
        this.listener = listener;
    }

    public interface OnRecyclerViewClikListener {
        void onClik(int pos);
    }
}
