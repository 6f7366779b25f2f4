/*
 * Draws a horizontal bar, a progress fill and a square button as plain rectangles, and lets a drag
 * slide the button sideways. onSizeChanged lays out all three rectangles from the view size,
 * padding and progress/maxProgress. onTouchEvent then shifts only buttonLocation, by each touch
 * step through moveButtonLocation, and leaves the bar and fill where they were laid out.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ViewP extends View {

	// 当前进度
	protected int progress;
	// 总进度
	protected int maxProgress;

	// 进度条高度
	protected int barHeight = 30;

	// 按钮高度
	protected int buttonHeight = 90;

	// 进度条
	protected Paint barPaint;
	// 进度背景
	protected Paint progressPaint;

	// 进度颜色
	protected int progressBg;
	// 进度条颜色
	protected int barBg;

	// 进度条坐标
	protected RectF barLocation;
	// 进度坐标
	protected RectF barLocationProgress;
	// 按钮坐标
	protected RectF buttonLocation;

	// 最后一次触摸坐标
	protected float lastX = 0;

	public ViewP(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ViewP(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	public ViewP(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView();
	}

	public ViewP(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		barBg = 0xFF000000;
		progressBg = 0xFF00FF00;
		maxProgress = 2000;

		barPaint = new Paint();
		barPaint.setStyle(Paint.Style.FILL);
		barPaint.setColor(barBg);

		progressPaint = new Paint();
		progressPaint.setStyle(Paint.Style.FILL);
		progressPaint.setColor(progressBg);

		barLocation = new RectF();
		barLocationProgress = new RectF();
		buttonLocation = new RectF();

	}

	/**
	 * Moves both edges by the same amount, so the width stays the same and a positive distance
	 * moves the button left.
	 */
	public void moveButtonLocation(float distance) {
		buttonLocation.left = buttonLocation.left - distance;
		buttonLocation.right = buttonLocation.right - distance;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawRect(barLocation, barPaint);
		canvas.drawRect(barLocationProgress, progressPaint);
		canvas.drawRect(buttonLocation, progressPaint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float barTop = getHeight() / 2f - barHeight / 2f;
		float barBottom = getHeight() / 2f + barHeight / 2f;

		// 设置进度条坐标
		barLocation.set(getPaddingLeft(), barTop, w - getPaddingRight(), barBottom);

		// 设置进度背景
		float right = barLocation.left + barLocation.width() * (progress / (float) maxProgress);
		barLocationProgress.set(getPaddingLeft(), barTop, right, barBottom);

		buttonLocation.set(right - buttonHeight / 2f, getHeight() / 2f - buttonHeight/2f, right + buttonHeight / 2f, getHeight() / 2f + buttonHeight/2f);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			break;
		}

		// On ACTION_DOWN, lastX was just set to the touch x, so the first step is 0. Later steps
		// pass the x change since the previous event, which moves the button opposite to the
		// finger because moveButtonLocation subtracts it. Nothing clamps the move, and returning
		// true keeps the rest of the gesture coming here.
		moveButtonLocation(event.getX() - lastX);
		invalidate();

		lastX = event.getX();
		super.onTouchEvent(event);
		return true;
	}
}
