/*
 * Builds a heart pattern from two kinds of heart at each touch. Large hearts, fixed in size and
 * centred on the touch, cycle through the first four images; small, randomly sized and placed
 * hearts always use the fifth. onTouch keeps a separate timer for each kind, so large hearts
 * appear every tenth of duration and small ones every sixth. The five bitmaps sit in a static
 * array shared by all instances; the constructor loads it and onRelease recycles it, depending on
 * what the record calls return.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class VDLoveAnimPart extends AbsTouchAnimPart {
	
	private static String []paths=new String[5];
	private static Bitmap []bmps=new Bitmap[paths.length];
	public VDLoveAnimPart(Context context, long duration) {
		super(context, duration);
		// The paths must be filled before the load below reads them. Each construction writes the
		// same five strings again.
		for (int i = 0; i < paths.length; i++) {
			paths[i]="touchanim/vd_love/0"+(i+1)+".webp";
		}
		if(addCreateObjectRecord(VDLoveAnimPart.class)){
			for (int i = 0; i < paths.length; i++) {
				bmps[i]=getImageFromAssets(paths[i]);
			}
		}
	}
	/**
	 * Per-instance position in the four-image cycle, advanced by each large heart.
	 */
	int index=0;
	/**
	 * Time of the last small heart; lastAddTime is kept for the large ones.
	 */
	private long lastAddTime2;
	private void addAnimImage(float x,float y,long showtime){
		if(bmps==null){
			return;
		}
		
		AnimImage rectItem=new AnimImage(context);
		List<Bitmap> images = new ArrayList<Bitmap>();
		// cycle through the first four images
		if(index==0){
			images.add(bmps[0]);
			index=1;
		}else if(index==1){
			images.add(bmps[1]);
			index=2;
		}else if(index==2){
			images.add(bmps[2]);
			index=3;
		}else if(index==3){
			images.add(bmps[3]);
			index=0;
		}
		rectItem.setImages(images);
		
		long endTime=showtime+duration;
		if(this.endTime<this.startTime+endTime){
			this.endTime=this.startTime+endTime;
		}
		rectItem.setStartTime(showtime);
		rectItem.setEndTime(endTime);
		rectItem.setAlpha(255);
		// Large hearts have a fixed converted width of 85 and sit exactly centred on the touch,
		// with no random offset.
		int width=getIValueFromRelative(85);
		int height=0;
		
		height=Math.round(width/rectItem.getWhScale());
		
		rectItem.setX(x-width/2);
		rectItem.setY(y-height/2);
		
		rectItem.setShowWidth(width);
		
		List<ValueAnimator> animators = new ArrayList<ValueAnimator>();
		// Thirteen evenly spaced keyframes make twelve steps, so the heart fades in over the first
		// twelfth of duration and out over the last twelfth.
		ObjectAnimator alpha = ObjectAnimator.ofInt(rectItem, "alpha", new int[]{0,255,255,255,255,255,255,255,255,255,255,255,0});
		alpha.setInterpolator(new LinearInterpolator());
		alpha.setDuration(duration);
		animators.add(alpha);
		rectItem.setAnimators(animators);
		animImages.add(rectItem);
	}
	
	private void addAnimImage1(float x,float y,long showtime){
		if(bmps==null){
			return;
		}
		
		AnimImage rectItem=new AnimImage(context);
		List<Bitmap> images = new ArrayList<Bitmap>();
		// The fifth bitmap is used only by small hearts.
		images.add(bmps[4]);
		rectItem.setImages(images);
		
		long endTime=showtime+duration;
		if(this.endTime<this.startTime+endTime){
			this.endTime=this.startTime+endTime;
		}
		rectItem.setStartTime(showtime);
		rectItem.setEndTime(endTime);
		rectItem.setAlpha(255);
		// Before conversion the width is 55 to 83.
		int width=getIValueFromRelative(55)+getIValueFromRelative(random.nextInt(29));
		int height=0;
		
		height=Math.round(width/rectItem.getWhScale());
		// Each axis shifts by -50 to 49 before conversion, scattering small hearts around the
		// touch.
		float movex=getIValueFromRelative(random.nextInt(100))-getIValueFromRelative(50);
		float movey=getIValueFromRelative(random.nextInt(100))-getIValueFromRelative(50);
		
		rectItem.setX(x-width/2+movex);
		rectItem.setY(y-height/2+movey);
		
		rectItem.setShowWidth(width);
		
		List<ValueAnimator> animators = new ArrayList<ValueAnimator>();
		ObjectAnimator alpha = ObjectAnimator.ofInt(rectItem, "alpha", new int[]{0,255,255,255,255,255,255,255,255,255,255,255,0});
		alpha.setInterpolator(new LinearInterpolator());
		alpha.setDuration(duration);
		animators.add(alpha);
		rectItem.setAnimators(animators);
		animImages.add(rectItem);
	}

	@Override
	public int hashCode() {
		return VDLoveAnimPart.class.getSimpleName().hashCode();
	}
	@Override
	protected void onTouch(float x, float y, long time) {
		if(isFirst){
			addAnimImage(x, y,time-startTime);
			isFirst=false;
			lastAddTime=time;
			// Both timers start at the same moment, so the checks below see a zero difference and
			// add nothing extra on this call.
			lastAddTime2=time;
		}
		// With a duration of 3000, small hearts come when more than 500 has passed and large ones
		// when more than 300 has passed; Math.abs also lets backward jumps trigger them.
		if(Math.abs(time - lastAddTime2)>duration/6){
			addAnimImage1(x, y,time-startTime);
			lastAddTime2=time;
		}
		
		if(Math.abs(time - lastAddTime)>duration/10){
			addAnimImage(x, y,time-startTime);
			lastAddTime=time;
		}
		
	}

	@Override
	public void onRelease() {
		// The array is static, so recycling here removes the bitmaps for every instance of the
		// class.
		if(delCreateObjectRecord(VDLoveAnimPart.class)){
			for (Bitmap bmp:bmps) {
				if(bmp!=null&&!bmp.isRecycled()){
					bmp.recycle();
				}
			}
			for (int i = 0; i < bmps.length; i++) {
				bmps[i]=null;
			}
		}
	}

}
