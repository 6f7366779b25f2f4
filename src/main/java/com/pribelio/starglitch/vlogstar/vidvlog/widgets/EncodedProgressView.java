/*
 * Draws a progress outline that runs clockwise around the view's border from the top-left corner,
 * covering the share of the perimeter given by progress/max. onSizeChanged builds the border path,
 * onDraw measures it, and changeProgress draws the leading segment and notifies the end listener
 * once the full border is drawn. setProgress and setStrokeWidth may be called from any thread:
 * they redraw through invalidate on the main thread and through postInvalidate otherwise.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import nobo.svideop.lib.sysutillib.DensityUtil;

public class EncodedProgressView extends View {
	private Paint progressPaint;
	private Path path,mDestPath;
	private PathMeasure pathMeasure;
	private float length;
	/**
	 * Progress units for a full border, so value = progress/1000.
	 */
	private int max=1000;
	private int progress;
	private float value;
	/**
	 * Makes the next onSizeChanged rebuild the path even when the size is unchanged.
	 */
	private boolean isCreate=true;
	/**
	 * Cleared by setProgress whenever progress drops below max.
	 */
	private boolean endNotified;
	private int strokeWidth;
	private AnimationEndlistener animationEndlistener;

	public EncodedProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		strokeWidth= DensityUtil.dp2px(context,3f);
		progressPaint =new Paint(Paint.ANTI_ALIAS_FLAG);
		progressPaint.setColor(Color.WHITE);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeCap(Paint.Cap.SQUARE);
		progressPaint.setStrokeWidth(strokeWidth);
		path=new Path();
		mDestPath=new Path();
	}

	/**
	 * Example: a 200x100 view with a 6 px stroke gives a 194 by 94 inset rectangle with a
	 * perimeter of 576. Progress 250 gives value 0.25 and draws the first 144 px along the top
	 * edge.
	 */
	private void changeProgress(Canvas canvas) {
		float stop=length*value;
		mDestPath.reset();
		mDestPath.moveTo(strokeWidth/2,strokeWidth/2);
		mDestPath.lineTo(strokeWidth/2,strokeWidth/2);
		pathMeasure.getSegment(0, stop, mDestPath, true);
		canvas.drawPath(mDestPath, progressPaint);
		// This fires once each time progress reaches max.
		if(value==1 && !endNotified){
			endNotified=true;
			if(animationEndlistener!=null){
				animationEndlistener.onAnimationEnd();
			}
		}
	}

	public int getProgress() {
		return progress;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The measure is rebuilt on every draw, so it always reflects the latest path.
		pathMeasure=new PathMeasure(path,true);
		length=pathMeasure.getLength();
		Log.d("zzzz", "length:"+length);
		changeProgress(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Rectangle along the view's border, inset by half the stroke
		if(isCreate || w!=oldw || h!=oldh){
			path.reset();
			path.moveTo((strokeWidth)/2f,(strokeWidth)/2f);
			path.lineTo(w-(strokeWidth)/2f,(strokeWidth)/2f);
			path.lineTo(w-(strokeWidth)/2f,h-(strokeWidth)/2f);
			path.lineTo((strokeWidth)/2f,h-(strokeWidth)/2f);
			path.lineTo((strokeWidth)/2f,(strokeWidth)/2f);
			path.close();
		}
		// The border path is rebuilt whenever the size changes.
		isCreate=false;
	}

	public void setOnAnimationEndListener(AnimationEndlistener animationEndlistener){
		this.animationEndlistener=animationEndlistener;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		this.value=(float)progress/max;
		if(progress<max){
			endNotified=false;
		}
		// invalidate must run on the UI thread; from any other thread, postInvalidate schedules
		// the redraw.
		if(Looper.myLooper() == Looper.getMainLooper()) {
			invalidate();
		}else {
			postInvalidate();
		}
		Log.d("zzzz", "value:"+value);
	}

	public void setStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
		progressPaint.setStrokeWidth(strokeWidth);
		isCreate=true;
		// Passing equal old and new sizes would skip the rebuild, but isCreate forces it, so the
		// border gets the new inset.
		onSizeChanged(getWidth(),getHeight(),getWidth(),getHeight());
		if(Looper.myLooper() == Looper.getMainLooper()) {
			invalidate();
		}else {
			postInvalidate();
		}
	}

	public interface AnimationEndlistener{
		void onAnimationEnd();
	}
}
