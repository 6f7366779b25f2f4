/*
 * Draws one round adjustment dial. onDraw paints a faint full ring, then a yellow arc from the top
 * whose sweep is the current angle, then the label centred in the ring. The init and initUn pairs
 * differ only in the selected flag, which switches the text and arc between full and reduced
 * alpha. Every setter calls invalidate, so changes show on the next frame, and any call order
 * works.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round dial of one adjustment: a ring with an arc from the top whose angle is the adjustment's
 * distance from neutral (-180..180), and the adjustment's short name in the middle. The init
 * methods pick the adjustment and show it selected, the initUn methods show it unselected.
 */
public class MCircleSeekBar extends View {
    private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();
    /**
     * Used directly as the arc's sweep in degrees; nothing here clamps it.
     */
    private int angle;
    private boolean active;
    private String label = "";

    public MCircleSeekBar(Context context) {
        super(context);
        iniPaint();
    }

    public MCircleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniPaint();
    }

    /**
     * Sizes are given in dp and scaled by density. At density 3 the ring is 6 px, the arc 9 px and
     * the text 33 px.
     */
    private void iniPaint() {
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * density);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(3 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(11 * density);
    }

    public void setAngle(int angle) {
        this.angle = angle;
        invalidate();
    }

    /**
     * Shared by every init method: it stores the label and the selected state, then redraws.
     */
    private void show(String label, boolean active) {
        this.label = label;
        this.active = active;
        invalidate();
    }

    public void initBrightness() {
        show("Br", true);
    }

    public void initUnBrightness() {
        show("Br", false);
    }

    public void initContrast() {
        show("Co", true);
    }

    public void initUnContrast() {
        show("Co", false);
    }

    public void initSaburation() {
        show("Sa", true);
    }

    public void initUnSaburation() {
        show("Sa", false);
    }

    public void initExposure() {
        show("Ex", true);
    }

    public void initUnExposure() {
        show("Ex", false);
    }

    public void initBalance() {
        show("Wb", true);
    }

    public void initUnBalance() {
        show("Wb", false);
    }

    public void initSharpen() {
        show("Sh", true);
    }

    public void initUnSharpen() {
        show("Sh", false);
    }

    public void initVignette() {
        show("Vi", true);
    }

    public void initUnVignette() {
        show("Vi", false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = arcPaint.getStrokeWidth();
        // The circle fits the shorter side, minus one arc stroke on each side so the thick arc is
        // not clipped. For a 100x80 view with a 9 px stroke: size 62, left 19, top 9.
        float size = Math.min(getWidth(), getHeight()) - stroke * 2;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        rect.set(left, top, left + size, top + size);
        // Unselected dials draw their text and arc with reduced alpha; the ring colour is the same
        // in both states.
        int color = active ? Color.WHITE : Color.parseColor("#66FFFFFF");
        ringPaint.setColor(Color.parseColor("#33FFFFFF"));
        arcPaint.setColor(active ? Color.parseColor("#FFCD00") : Color.parseColor("#66FFCD00"));
        textPaint.setColor(color);
        canvas.drawOval(rect, ringPaint);
        // Android measures angles clockwise from three o'clock, so -90 starts at the top and a
        // positive angle sweeps clockwise.
        canvas.drawArc(rect, -90, angle, false, arcPaint);
        // ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline down until the text's visual middle sits on the centre.
        canvas.drawText(label, rect.centerX(), rect.centerY() - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
    }
}
