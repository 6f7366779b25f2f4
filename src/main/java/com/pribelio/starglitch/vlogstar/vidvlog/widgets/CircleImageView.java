/*
 * Draws an image view that can clip itself to a rounded rectangle. Clipping is off by default.
 * When it is on, each draw saves the canvas, clips to a rounded rect of the view's size with
 * radius mRadius, draws and then restores. For example, a 100x100 view with radius 50 draws as a
 * circle, a 200x100 view with the same radius as a pill, and radius 0 as a plain rectangle. Errors
 * during drawing are printed and not thrown.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CircleImageView extends AppCompatImageView {

    private float mRadius;
    private Path mRevealPath;
    private boolean mClipOutlines;

    /**
     * setWillNotDraw(false) makes sure draw is called so the clip can be applied.
     */
    private void init() {
        mRevealPath = new Path();
        mClipOutlines = false;
        setWillNotDraw(false);
    }

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!mClipOutlines) {
            try {
                super.draw(canvas);
            } catch (Throwable e) {
                e.printStackTrace();
            }

        } else {
            // The clip is applied between save and restoreToCount, so it does not leak to anything
            // drawn on the canvas afterwards.
            int restoreCount = canvas.save();
            mRevealPath.reset();
            int w = getWidth(), h = getHeight();
            mRevealPath.addRoundRect(new RectF(0, 0, w, h), mRadius, mRadius, Path.Direction.CW);
            try {
                // If clipping fails, the error is printed and the image is still drawn, without
                // the clip.
                canvas.clipPath(mRevealPath, Region.Op.INTERSECT);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                super.draw(canvas);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            canvas.restoreToCount(restoreCount);
        }
    }


    /**
     * Neither setter calls invalidate, so a change shows only on the next redraw.
     */
    public void setClipOutLines(boolean clip) {
        mClipOutlines = clip;
    }

    public void setClipRadius(float radius) {
        mRadius = radius;
    }
}
