/*
 * Spawns floating blue hearts around touch points for a touch-sticker animation. The constructor
 * fills a static bitmap array that every instance shares, but only when addCreateObjectRecord
 * returns true. onRelease recycles that array only when delCreateObjectRecord returns true.
 * onTouch throttles incoming touches, and each touch it accepts calls addAnimImage. That method
 * builds one AnimImage with a random heart, size, offset and tilt, attaches fade, rise and grow
 * animators, appends it to animImages and extends the part's endTime so it covers the new item.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class VDHeartBlueAnimPart extends AbsTouchAnimPart {
	
	private static String []pathHeart={
		"touchanim/vd_heart_blue/01.webp",
		"touchanim/vd_heart_blue/02.webp",
		"touchanim/vd_heart_blue/03.webp",
		"touchanim/vd_heart_blue/04.webp",
	};
	/**
	 * Static, so loaded bitmaps are shared by all instances of the class, and entries stay null
	 * until a constructor loads them.
	 */
	private static Bitmap []bmpHeart=new Bitmap[pathHeart.length];
	public VDHeartBlueAnimPart(Context context, long duration) {
		super(context, duration);
		if(addCreateObjectRecord(VDHeartBlueAnimPart.class)){
			for (int i = 0; i < pathHeart.length; i++) {
				bmpHeart[i]=getImageFromAssets(pathHeart[i]);
			}
		}
	}
	
	private void addAnimImage(float x,float y,long showtime){
		if(bmpHeart==null){
			return;
		}
		AnimImage rectItem=new AnimImage(context);
		List<Bitmap> bmps=new ArrayList<Bitmap>();
		int indexBmp=random.nextInt(bmpHeart.length);
		bmps.add(bmpHeart[indexBmp]);
		rectItem.setImages(bmps);
		// Item times are relative to startTime while this.endTime is absolute. For example,
		// startTime 1000, showtime 500 and duration 2000 give the item an end of 2500 and raise
		// this.endTime to at least 3500.
		long endTime=showtime+duration;
		if(this.endTime<this.startTime+endTime){
			this.endTime=this.startTime+endTime;
		}
		rectItem.setStartTime(showtime);
		rectItem.setEndTime(endTime);
		rectItem.setAlpha(255);
		
		int width=0;
		int height=0;
		// the fourth image keeps its own width, the others are enlarged with a random extra
		if(indexBmp==3){
			width=getIValueFromRelative(bmpHeart[indexBmp].getWidth()*1f);
		}else{
			// Non-fourth images add a random 0 to 19 before conversion on top of the scaled bitmap
			// width.
			width=getIValueFromRelative(bmpHeart[indexBmp].getWidth()*1.2f)+getIValueFromRelative(random.nextInt(20));
		}
		
		// Height is width divided by getWhScale(), so width 120 with a scale of 1.5 gives 80.
		height=Math.round(width/rectItem.getWhScale());
		rectItem.setShowWidth(width);
		// Before conversion the horizontal shift spans -100 to 99, while the vertical shift is
		// either zero or upward, never downward.
		int offsetX=getIValueFromRelative(random.nextInt(200)-100);
		int offsetY=-getIValueFromRelative(random.nextInt(100));
		rectItem.setX(x-width/2+offsetX);
		rectItem.setY(y-height/2+offsetY);
		
		List<ValueAnimator> animators = new ArrayList<ValueAnimator>();
		int anglePosX=0;
		anglePosX=30;
		// nextInt(60) - 30 gives a tilt from -30 to 29.
		int angle=random.nextInt(anglePosX*2)-anglePosX;
		rectItem.setRotate(angle);
		// Nine evenly spaced keyframes make eight steps, so with the linear interpolator the heart
		// fades in over the first eighth of duration and out over the last eighth.
		ObjectAnimator alpha = ObjectAnimator.ofInt(rectItem, "alpha", new int[]{0,255,255,255,255,255,255,255,0});
		alpha.setInterpolator(new LinearInterpolator());
		alpha.setDuration(duration);
		animators.add(alpha);
		
		float moveY=-getIValueFromRelative(random.nextInt(150)+200);
		// The start value reads getY() after setY(), so the rise begins from the placed position;
		// building this before setY would start from the old value.
		ObjectAnimator y1 = ObjectAnimator.ofFloat(rectItem, "y", new float[]{rectItem.getY(), rectItem.getY()+moveY});
		y1.setInterpolator(new AccelerateInterpolator());
		y1.setDuration(duration);
		animators.add(y1);
		
		ObjectAnimator scalex1 = ObjectAnimator.ofFloat(rectItem, "xScale", new float[]{1f, 1.3f});
		scalex1.setInterpolator(new LinearInterpolator());
		scalex1.setDuration(duration);
		animators.add(scalex1);
		
		ObjectAnimator scaley1 = ObjectAnimator.ofFloat(rectItem, "yScale", new float[]{1f, 1.3f});
		scaley1.setInterpolator(new LinearInterpolator());
		scaley1.setDuration(duration);
		animators.add(scaley1);
		
		rectItem.setAnimators(animators);
		animImages.add(rectItem);
	}

	@Override
	public int hashCode() {
		return VDHeartBlueAnimPart.class.getSimpleName().hashCode();
	}
	
	@Override
	protected void onTouch(float x, float y, long time) {
		if(isFirst){
			addAnimImage(x, y,time-startTime);
			isFirst=false;
			lastAddTime=time;
		}
		// Math.abs makes a backward jump of more than 300 add a heart too. On the first call the
		// difference is zero, so no second heart is added.
		if(Math.abs(time - lastAddTime)>300){
			addAnimImage(x, y,time-startTime);
			lastAddTime=time;
		}
	}
	@Override
	public void onRelease() {
		// The bitmaps are static, so recycling here affects every instance of the class.
		if(delCreateObjectRecord(VDHeartBlueAnimPart.class)){
			for (Bitmap bmp:bmpHeart) {
				if(bmp!=null&&!bmp.isRecycled()){
					bmp.recycle();
				}
			}
			for (int i = 0; i < bmpHeart.length; i++) {
				bmpHeart[i]=null;
			}
		}
	}
}
