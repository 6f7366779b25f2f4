package mobi.alriro.ffplayerlib.touchsticker;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the touch animations over the video and makes new ones: with an animation class
 * selected, pressing starts playback and a new part, and the finger feeds it until it is lifted.
 * A frame animation started by startFrameAnim is fed at the middle of the view while it runs.
 */
public class TouchAnimView extends View {
    private static final long ANIM_DURATION = 2000;

    private List<AbsTouchAnimPart> animParts = new ArrayList<>();
    private TouchAnimListener listener;
    private Class<?> selectAnimClass;
    private AbsTouchAnimPart touchPart;
    private AbsTouchAnimPart framePart;
    private long playNowTime;
    private float touchX, touchY;

    public interface TouchAnimListener {
        /**
         * Called when a touch starts; true when playback is running, so the touch may draw.
         */
        boolean onStart();

        void onStop();

        void onTouchUp();
    }

    public TouchAnimView(Context context) {
        super(context);
    }

    public TouchAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(TouchAnimListener listener) {
        this.listener = listener;
    }

    /**
     * The list is kept, not copied: parts drawn by finger are added to it.
     */
    public void setAnimParts(List<AbsTouchAnimPart> animParts) {
        this.animParts = animParts;
    }

    public void setSelectAnimClass(Class<?> selectAnimClass) {
        this.selectAnimClass = selectAnimClass;
    }

    private AbsTouchAnimPart createPart(Class<?> animClass) {
        if (animClass == null) return null;
        AbsTouchAnimPart part = AbsTouchAnimPart.CreateTouchAnimPart(getContext(), animClass, ANIM_DURATION);
        if (part != null) {
            if (getWidth() > 0 && getHeight() > 0) {
                part.canvasWidth = getWidth();
                part.canvasHeight = getHeight();
            }
            part.setStartTime(playNowTime);
            part.setEndTime(playNowTime);
        }
        return part;
    }

    /**
     * Starts an animation that needs no finger; the caller adds the part to the project.
     */
    public AbsTouchAnimPart startFrameAnim(Class<?> animClass) {
        framePart = createPart(animClass);
        if (framePart != null) {
            framePart.touch(getWidth() / 2f, getHeight() / 2f, playNowTime);
        }
        return framePart;
    }

    public void stopFrameAnim() {
        framePart = null;
    }

    /**
     * The play position moved: running parts get a touch at it, then the view redraws.
     */
    public void setPlayNowTime(long time) {
        playNowTime = time;
        if (touchPart != null) {
            touchPart.touch(touchX, touchY, time);
        }
        if (framePart != null) {
            framePart.touch(getWidth() / 2f, getHeight() / 2f, time);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (selectAnimClass == null) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null && !listener.onStart()) {
                    return false;
                }
                touchPart = createPart(selectAnimClass);
                if (touchPart == null) {
                    return false;
                }
                touchPart.touch(touchX, touchY, playNowTime);
                synchronized (animParts) {
                    animParts.add(touchPart);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchPart != null) {
                    touchPart.touch(touchX, touchY, playNowTime);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchPart != null) {
                    touchPart = null;
                    if (listener != null) {
                        listener.onStop();
                        listener.onTouchUp();
                    }
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (animParts) {
            for (AbsTouchAnimPart part : animParts) {
                if (part.contains(playNowTime)) {
                    part.onDraw(canvas, playNowTime);
                }
            }
        }
    }
}
