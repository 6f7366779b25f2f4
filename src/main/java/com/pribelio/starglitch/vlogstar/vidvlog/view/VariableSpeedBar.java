/*
 * A horizontal speed picker that draws a 21-tick ruler centred in the view, with taller labelled
 * ticks for 1/4x, 1/2x, 1x, 2x and 4x, and a blue indicator that follows horizontal drags. Two
 * fields hold the state and onDraw repaints from them: deviation is the indicator's pixel offset
 * from the centre tick, and selectIndex is the chosen tick, from 0 at the left end to 20 at the
 * right. When the finger lifts, onTouchEvent snaps deviation to the nearest tick, derives
 * selectIndex from it and reports a speed to the listener. setSpeed maps a speed back to a tick
 * and offset.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import nobo.svideop.lib.sysutillib.DensityUtil;

public class VariableSpeedBar extends View {

	/**
	 * 当前view的宽高
	 */
	private int width;
	private int height;
	private Paint paint;

	/**
	 * 中心点
	 */
	private int centerWidth;
	private int centerHeight;

	/**
	 * 画笔的宽高
	 */
	private int indicatorColor = 0xFF4A90E2;
	/**
	 * The size fields here (indicator, scale, scaleKey, textSpacing, spacing, textSize) are
	 * overwritten with density-scaled pixel values in initView.
	 */
	private int indicatorWidth = 3;
	private int indicatorHeight = 60;
	private RectF indicatorRectf;

	private int scaleColor = 0xFF666666;
	private int scaleWidth = 3;
	private int scaleHeight = 20;

	private int scaleKeyColor = 0xFFFFFFFF;
	private int scaleKeyWidth = 3;
	private int scaleKeyHeight = 40;

	private int textSpacing = 60;
	private int spacing = 30;
	/**
	 * The offset is kept within ±10*spacing, so the indicator stays between the 1/4x and 4x ticks.
	 */
	private int deviation = 0;

	private int textSize = 18;
	private int textColor = 0xFF666666;
	private int textSelectColor = 0xFFFFFFFF;
	/**
	 * 10 is the centre tick labelled 1x, whose label starts highlighted.
	 */
	private int selectIndex = 10;

	private float downX = 0;

	private OnVaribleSpeedListenter listenter;

	public interface OnVaribleSpeedListenter {
		void onVaribleSpeed(float speed);
	}

	public void setListenter(OnVaribleSpeedListenter listenter) {
		this.listenter = listenter;
	}

	public VariableSpeedBar(Context context) {
		super(context);
		initView(null);
	}

	/**
	 * onDraw subtracts half of this width from the tick x, which centres each label over its tick
	 * at the current text size.
	 */
	private int getTextWidth(String text) {
		Rect rect = new Rect();
		paint.getTextBounds(text, 0, text.length(), rect);
		return rect.width();
	}

	public VariableSpeedBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(attrs);
	}

	public VariableSpeedBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(attrs);
	}

	public VariableSpeedBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView(attrs);
	}

	/**
	 * Every constructor calls this, so spacing is already in pixels before setSpeed or a touch
	 * uses it.
	 */
	private void initView(AttributeSet attrs) {
		indicatorWidth = DensityUtil.dp2px(getContext(),3);
		indicatorHeight = DensityUtil.dp2px(getContext(),30);
		scaleWidth = DensityUtil.dp2px(getContext(),1);
		scaleHeight = DensityUtil.dp2px(getContext(),5);
		scaleKeyWidth = DensityUtil.dp2px(getContext(),1);
		scaleKeyHeight = DensityUtil.dp2px(getContext(),8);
		textSize = DensityUtil.sp2px(getContext(), 8);
		spacing = DensityUtil.dp2px(getContext(), 10);
		textSpacing = DensityUtil.dp2px(getContext(), 20);

		paint = new Paint();
		paint.setARGB(255, 255, 255, 255);
		paint.setStyle(Paint.Style.FILL);

		indicatorRectf = new RectF();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		for(int i=0; i<21; i++){
			// Tick i sits at leftDraw + spacing*(i+1), which equals centerWidth + (i-10)*spacing.
			// Tick 10 therefore lands exactly on centerWidth, where the indicator rests when
			// deviation is 0.
			int width = spacing *22;
			int leftDraw = centerWidth - width/2;
			// Every fifth tick is drawn taller and gets a label at centerHeight - textSpacing. The
			// label takes textSelectColor only when selectIndex equals that tick.
			if(i == 0 || i == 20 || i == 5 || i == 15|| i == 10){
				paint.setColor(scaleKeyColor);
				paint.setStrokeWidth(scaleKeyWidth);
				canvas.drawLine(spacing*(i+1) + leftDraw, centerHeight - scaleKeyHeight, spacing*(i+1) + leftDraw, centerHeight + scaleKeyHeight, paint);

				paint.setTextSize(textSize);
				paint.setColor(textColor);
				if(i == 0) {
					if (selectIndex == i) {
						paint.setColor(textSelectColor);
					}
					canvas.drawText("1/4x", spacing * (i + 1) + leftDraw - getTextWidth("1/4x") / 2, centerHeight - textSpacing, paint);
					continue;
				}
				if(i == 5) {
					if (selectIndex == i) {
						paint.setColor(textSelectColor);
					}
					canvas.drawText("1/2x", spacing * (i + 1) + leftDraw - getTextWidth("1/2x") / 2, centerHeight - textSpacing, paint);
					continue;
				}
				if(i == 10){
					if (selectIndex == i) {
						paint.setColor(textSelectColor);
					}
					canvas.drawText("1x", spacing*(i+1) + leftDraw - getTextWidth("1x")/2, centerHeight - textSpacing, paint);
					continue;
				}
				if(i == 15){
					if (selectIndex == i) {
						paint.setColor(textSelectColor);
					}
					canvas.drawText("2x", spacing*(i+1) + leftDraw - getTextWidth("2x")/2, centerHeight - textSpacing, paint);
					continue;
				}
				if(i == 20){
					if (selectIndex == i) {
						paint.setColor(textSelectColor);
					}
					canvas.drawText("4x", spacing*(i+1) + leftDraw - getTextWidth("4x")/2, centerHeight - textSpacing, paint);
					continue;
				}

			} else {
				paint.setColor(scaleColor);
				paint.setStrokeWidth(scaleWidth);
				canvas.drawLine(spacing*(i+1) + leftDraw, centerHeight - scaleHeight, spacing*(i+1) + leftDraw, centerHeight + scaleHeight, paint);
			}
		}

		paint.setColor(indicatorColor);
		paint.setStrokeWidth(indicatorWidth);
		indicatorRectf.set(centerWidth - indicatorWidth/2f + deviation, centerHeight - indicatorHeight/2f,centerWidth + indicatorWidth/2f + deviation, centerHeight + indicatorHeight/2f);
		canvas.drawRoundRect(indicatorRectf, indicatorWidth, indicatorWidth, paint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		height = h;
		centerWidth = width/2 - DensityUtil.dp2px(getContext(), .5f);
		centerHeight = height/2;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_MOVE){
			// The offset is the touch x minus half the screen width, then clamped to ten spacings
			// either side. ACTION_DOWN changes nothing, but the method still returns true, so the
			// later move and up events keep arriving.
			deviation = (int) (event.getX()-DensityUtil.getScreenWidth(getContext()) / 2);
			if(deviation > spacing*10 || deviation < -spacing*10){
				if(deviation >= spacing*10){
					deviation = spacing*10;
				} else if(deviation <= -spacing*10){
					deviation = -spacing*10;
				}
			}
			invalidate();
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			// Java's % keeps the sign of deviation, so both signs round away from zero past half a
			// spacing. With spacing 30: 47 gives m = 17 and snaps to 60, -47 gives m = -17 and
			// snaps to -60, and 44 gives m = 14 and becomes 30.
			int m = deviation % spacing;
			if(m != 0){
				if(m > spacing/2){
					deviation = ((deviation / spacing) + 1) * spacing;
				} else if(m < -spacing/2){
					deviation = ((deviation / spacing) - 1) * spacing;
				} else {
					deviation = (deviation / spacing) * spacing;
				}
			}

			// With deviation between -10*spacing and 10*spacing, this equals 10 +
			// deviation/spacing. For example, deviation = -5*spacing gives an absolute term of 15,
			// so selectIndex is 5, the 1/2x tick.
			selectIndex = 20 - (Math.abs(deviation - 10*spacing)/spacing);
			invalidate();
			if(listenter != null){
				// Each fifth of the ruler is linear between its key speeds, in steps of 0.05, 0.1,
				// 0.2 and 0.4. For example, index 12 reports 1.0 + 0.2*2 = 1.4.
				if(selectIndex <= 5){
					listenter.onVaribleSpeed(0.25f + (0.05f*selectIndex));
				} else if(selectIndex <= 10){
					listenter.onVaribleSpeed(0.5f + (0.1f*(selectIndex-5)));
				} else if(selectIndex <= 15){
					listenter.onVaribleSpeed(1.0f + (0.2f*(selectIndex-10)));
				} else if(selectIndex <= 20){
					listenter.onVaribleSpeed(2.0f + (0.4f*(selectIndex-15)));
				}

			}
		}
		return true;
	}

	/**
	 * A speed is rounded up to the next tick: 0.32 lands on index 2 (0.35), and anything at or
	 * below 0.25 lands on index 0. A speed above 4.0 matches no branch and leaves the indicator in
	 * place. The listener is not called here.
	 */
	public void setSpeed(float speed){
		if(speed <= 0.25){
			selectIndex = 0;
			deviation = -10*spacing;
		} else if(speed <= 0.3f){
			selectIndex = 1;
			deviation = -9*spacing;
		} else if(speed <= 0.35f){
			selectIndex = 2;
			deviation = -8*spacing;
		} else if(speed <= 0.4f){
			selectIndex = 3;
			deviation = -7*spacing;
		} else if(speed <= 0.45f){
			selectIndex = 4;
			deviation = -6*spacing;
		} else if(speed <= 0.5f){
			selectIndex = 5;
			deviation = -5*spacing;
		} else if(speed <= 0.6f){
			selectIndex = 6;
			deviation = -4*spacing;
		} else if(speed <= 0.7f){
			selectIndex = 7;
			deviation = -3*spacing;
		} else if(speed <= 0.8f){
			selectIndex = 8;
			deviation = -2*spacing;
		} else if(speed <= 0.9f){
			selectIndex = 9;
			deviation = -1*spacing;
		} else if(speed <= 1.0f){
			selectIndex = 10;
			deviation = -0*spacing;
		} else if(speed <= 1.2f){
			selectIndex = 11;
			deviation = 1*spacing;
		} else if(speed <= 1.4f){
			selectIndex = 12;
			deviation = 2*spacing;
		} else if(speed <= 1.6f){
			selectIndex = 13;
			deviation = 3*spacing;
		} else if(speed <= 1.8f){
			selectIndex = 14;
			deviation = 4*spacing;
		} else if(speed <= 2.0f){
			selectIndex = 15;
			deviation = 5*spacing;
		} else if(speed <= 2.4f){
			selectIndex = 16;
			deviation = 6*spacing;
		} else if(speed <= 2.8f){
			selectIndex = 17;
			deviation = 7*spacing;
		} else if(speed <= 3.2f){
			selectIndex = 18;
			deviation = 8*spacing;
		} else if(speed <= 3.6f){
			selectIndex = 19;
			deviation = 9*spacing;
		} else if(speed <= 4.0f){
			selectIndex = 20;
			deviation = 10*spacing;
		}

		invalidate();
	}
}
