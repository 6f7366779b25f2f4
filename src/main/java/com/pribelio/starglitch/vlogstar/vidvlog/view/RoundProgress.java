/*
 * Draws a circular progress ring: a full oval in one paint as the track, then an arc in a second
 * paint that starts at the top and sweeps clockwise in proportion to progress over maxProgress.
 * onSizeChanged stores the view size, setProgress turns a progress value into a sweep angle and
 * invalidates, and onDraw rebuilds the oval bounds from the stored size on every draw.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import nobo.svideop.lib.sysutillib.DensityUtil;

public class RoundProgress extends View {

	/**
	 * Progress value that maps to a full 360-degree sweep; init resets it to 1000, so change it
	 * after construction.
	 */
	public float maxProgress = 1000;
	private float strokeWidth;
	private Paint paint;
	private Paint paintSelect;

	/**
	 * Sweep angle in degrees for the selected arc, set only by setProgress.
	 */
	private float endAngle = 0;
	private float width, height;
	private RectF rect;

	public RoundProgress(Context context) {
		super(context);
		init();
	}

	public void init() {
		maxProgress = 1000;
		strokeWidth = DensityUtil.dip2px(getContext(), 5);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setDither(true);
		paint.setColor(0xffd5d5d5);
		paint.setStrokeWidth(strokeWidth);

		paintSelect = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintSelect.setStyle(Paint.Style.STROKE);
		paintSelect.setDither(true);
		paintSelect.setColor(0xff3290ff);
		paintSelect.setStrokeWidth(strokeWidth);

		// width and height are still zero here; onDraw sets the real bounds before each draw.
		rect = new RectF(0f, 0f, width, height);
	}

	public RoundProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RoundProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@Override
	protected void onDraw(Canvas c) {
		super.onDraw(c);
		// Inset by half the stroke width because the stroke is centered on the oval edge and would
		// otherwise be clipped at the view borders.
		rect.set(0+strokeWidth/2, 0+strokeWidth/2, width-strokeWidth/2, height-strokeWidth/2);
		c.drawOval(rect, paint);
		// 270 degrees is the top of the oval in Canvas angles, and a positive sweep runs
		// clockwise.
		c.drawArc(rect, 270, endAngle, false, paintSelect);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		height = h;
	}

	public void setProgress(int progress) {
		// Float division because maxProgress is a float: progress 250 gives 250 / 1000 * 360 = 90
		// degrees, a quarter ring; values above maxProgress give sweeps past 360.
		endAngle = progress / maxProgress * 360;
		invalidate();
	}
}
