/*
 * Draws a horizontal linear gradient of two or three colors, either into a new 10×10 bitmap or
 * straight onto a caller's canvas, with colorNum deciding how many colors are used.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.resources;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

public class BgShaderColorImageRes extends BgImageRes {
	/**
	 * Exactly 3 selects the start, center and end colors; any other value, including the default
	 * 0, uses only start and end.
	 */
	protected int colorNum;
	private int startColor,centerColor,endColor;
	
	private Shader mShader;
	private Paint paint = new Paint();
			
    public BgShaderColorImageRes() {
    }
    public void setColor(int color) {
        this.colorNum = color;
    }
    
    public int getColor() {
        return colorNum;
    }

	public void setStartColor(int startColor) {
		this.startColor = startColor;
	}
	public void setCenterColor(int centerColor) {
		this.centerColor = centerColor;
	}
	public void setEndColor(int endColor) {
		this.endColor = endColor;
	}

	@Override
	public Bitmap getLocalImageBitmap() {


		if(colorNum == 3){
			// The gradient spans x 0 to 20, but the bitmap is 10 px wide, so only the first half
			// shows: for two colors, pixel 0 is startColor and pixel 10 would be the midpoint
			// blend.
			mShader = new LinearGradient(0, 15, 20, 15, new int[] {startColor,centerColor,endColor}, null, Shader.TileMode.REPEAT);
		}else {
			mShader = new LinearGradient(0, 15, 20, 15, new int[] {startColor,endColor}, null, Shader.TileMode.REPEAT);
		}
		paint.setShader(mShader);
		Bitmap bp = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bp);
		c.drawPaint(paint);
		
		return bp;
	}

	
	/**
	 * Fills the canvas with the gradient of getLocalImageBitmap, stretched from its 10 px bitmap to
	 * the canvas width.
	 */
	public void drawInCanvas(Canvas canvas) {
		int[] colors = colorNum == 3 ? new int[] {startColor,centerColor,endColor} : new int[] {startColor,endColor};
		Paint p = new Paint();
		p.setShader(new LinearGradient(0, 0, canvas.getWidth() * 2f, 0, colors, null, Shader.TileMode.REPEAT));
		canvas.drawPaint(p);
	}
}
