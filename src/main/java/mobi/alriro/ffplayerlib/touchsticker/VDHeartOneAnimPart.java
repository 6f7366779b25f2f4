/*
 * Emits a stream of rising, fading hearts while a touch continues. The single heart bitmap lives
 * in a static array shared by all instances; the constructor loads it and onRelease recycles it,
 * depending on what the record calls return. onTouch adds a heart on the first touch and then
 * whenever more than a ninth of duration has passed. Each heart gets a random size and offset and
 * a linear upward move.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class VDHeartOneAnimPart extends AbsTouchAnimPart {
	
	private static String []pathHeart={
		"touchanim/vd_heart_one/1.webp",
	};
	private static Bitmap []bmpHeart=new Bitmap[pathHeart.length];
	public VDHeartOneAnimPart(Context context, long duration) {
		super(context, duration);
		if(addCreateObjectRecord(VDHeartOneAnimPart.class)){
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
		// bmpHeart holds one entry, so nextInt(1) always yields 0.
		int index=random.nextInt(bmpHeart.length);
		bmps.add(bmpHeart[index]);
		rectItem.setImages(bmps);
		long endTime=showtime+duration;
		if(this.endTime<this.startTime+endTime){
			this.endTime=this.startTime+endTime;
		}
		rectItem.setStartTime(showtime);
		rectItem.setEndTime(endTime);
		// The heart starts invisible; the alpha animator brings it up from 0.
		rectItem.setAlpha(0);
		int width=0;
		// Before conversion the width ranges from 39 to 227.
		width=getIValueFromRelative(39)+getIValueFromRelative(random.nextInt(189));
		int height=Math.round(width/rectItem.getWhScale());
		rectItem.setShowWidth(width);
		float offsetX=0;
		float offsetY=0;
		// Both offsets are 0 to 99, so hearts only shift toward positive x and y from the centred
		// spot.
		offsetX=getIValueFromRelative(random.nextInt(100));
		offsetY=getIValueFromRelative(random.nextInt(100));
		rectItem.setX(x-width/2+offsetX);
		rectItem.setY(y-height/2+offsetY);
		
		List<ValueAnimator> animators = new ArrayList<ValueAnimator>();
		// Every heart rises the same converted distance of 640, at a constant speed.
		ObjectAnimator y1 = ObjectAnimator.ofFloat(rectItem, "y", new float[]{rectItem.getY(), rectItem.getY()-getIValueFromRelative(640)});
		y1.setDuration(duration);
		y1.setInterpolator(new LinearInterpolator());
		animators.add(y1);
		
		ObjectAnimator alpha = ObjectAnimator.ofInt(rectItem, "alpha", new int[]{0,255,255,255,255,255,255,255,0});
		alpha.setInterpolator(new LinearInterpolator());
		alpha.setDuration(duration);
		animators.add(alpha);
		rectItem.setAnimators(animators);
		animImages.add(rectItem);
	}

	@Override
	public int hashCode() {
		return VDHeartOneAnimPart.class.getSimpleName().hashCode();
	}
	
	@Override
	protected void onTouch(float x, float y, long time) {
		if(isFirst){
			addAnimImage(x, y,time-startTime);
			isFirst=false;
			lastAddTime=time;
		}
		// duration/9 is integer division: a duration of 1800 gives a heart whenever more than 200
		// has passed. A duration under 9 gives 0, so any change in time adds one.
		if(Math.abs(time - lastAddTime)>duration/9){
			addAnimImage(x, y,time-startTime);
			lastAddTime=time;
		}
	}
	@Override
	public void onRelease() {
		if(delCreateObjectRecord(VDHeartOneAnimPart.class)){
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
