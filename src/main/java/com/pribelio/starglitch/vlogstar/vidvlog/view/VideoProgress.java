/*
 * Draws a progress line whose filled length is position thousandths of the view width, starting at
 * the left edge and sitting just above the vertical centre. Callers set progress through
 * setPosition, which stores the value and repaints. getBitmap loads the thumb image, which is
 * drawn at the end of the line while isShowBitmap is set.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;

import com.pribelio.starglitch.vlogstar.vidvlog.R;

import nobo.svideop.lib.sysutillib.DensityUtil;

public class VideoProgress extends View {

	private Paint paint;

	/**
	 * Measured in thousandths of the width: 0 draws nothing and 1000 fills the whole width.
	 * setPosition does not clamp, so larger values draw past the right edge.
	 */
	private int position = 0;

	// 宽高
	private int width = 0;
	private int height = 0;

	private int linearHeight = 2;
	
	private Bitmap drawable;

	private boolean isShowBitmap = false;

	private OnControlListener listener;

	public VideoProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public VideoProgress(Context context) {
		super(context);
		initView();
	}

	public VideoProgress(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	public VideoProgress(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView();
	}

	private void initView() {
		drawable = getBitmap(R.mipmap.img_settings_round);
		linearHeight = DensityUtil.dp2px(getContext(),1.5f);
		paint = new Paint();
		paint.setColor(Color.parseColor("#fe9145"));
	}

	/**
	 * Opening the raw resource fills value with the density of the resource's folder. Decoding
	 * with that as the target density and inScaled off keeps the bitmap at its stored pixel size
	 * rather than scaling it to the screen. A failed close is ignored and decoding still runs.
	 */
	public Bitmap getBitmap(int id) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		TypedValue value = new TypedValue();
		try {
			getResources().openRawResource(id, value).close();
		} catch (IOException ignored) {
		}
		options.inTargetDensity = value.density;
		options.inScaled = false;
		return BitmapFactory.decodeResource(getResources(), id, options);

	}

	public int getPosition() {
		return position;
	}

	private boolean isCanMove = false;

	// Dragging is disabled: isCanMove always stays false.
	public void setCanMove(boolean canMove) {
	}

	public boolean isCanMove() {
		return isCanMove;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// For example, width 500 and position 400 give 500/1000.0*400 = 200. The line is
		// linearHeight pixels thick, with its bottom edge on height/2.
		int x = (int) (width / 1000.0 * position);
		canvas.drawRect(0, height / 2 - linearHeight,
				x, height / 2, paint);
		if(isShowBitmap){
			canvas.drawBitmap(drawable, x - drawable.getWidth()/2, height/2 - (drawable.getHeight()/2) - linearHeight / 2, paint);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		width = w;
		height = h;
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (!isCanMove) {
			return super.onTouchEvent(event);
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isShowBitmap = true;
			if(listener != null){
				listener.onControlDown();
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			position = (int) (event.getX() / (width / 1000.0));
			invalidate();
			if (listener != null) {
				listener.onControlMove(position);
			}
			break;
		case MotionEvent.ACTION_UP:
			isShowBitmap = false;
			position = (int) (event.getX() / (width / 1000.0));
			invalidate();
			if (listener != null) {
				listener.onControlUP(position);
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);

	}

	public interface OnControlListener {
		void onControlDown();

		void onControlMove(int position);

		void onControlUP(int position);
	}

	public void setListener(OnControlListener listener) {
		this.listener = listener;
	}

	public void setPosition(int position) {
		this.position = position;
		invalidate();
	}

}
