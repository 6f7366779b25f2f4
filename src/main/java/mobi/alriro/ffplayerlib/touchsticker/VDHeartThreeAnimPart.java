/*
 * Throws bursts of small, tilted, semi-transparent hearts that rise from each touch with staggered
 * starts. The two bitmaps sit in a static array shared by all instances; the constructor loads it
 * and onRelease recycles it, depending on what the record calls return. onTouch adds five hearts
 * on the first touch and four more whenever more than 200 has passed. The index passed to
 * addAnimImage delays each heart so a burst spreads out over time.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class VDHeartThreeAnimPart extends AbsTouchAnimPart {
	
	private static String []pathHeart={
		"touchanim/vd_heart_three/01.webp",
		"touchanim/vd_heart_three/02.webp",
	};
	private static Bitmap []bmpHeart=new Bitmap[pathHeart.length];
	public VDHeartThreeAnimPart(Context context, long duration) {
		super(context, duration);
		if(addCreateObjectRecord(VDHeartThreeAnimPart.class)){
			for (int i = 0; i < pathHeart.length; i++) {
				bmpHeart[i]=getImageFromAssets(pathHeart[i]);
			}
		}
	}
	
	private void addAnimImage(float x,float y,long showtime,int index){
		if(bmpHeart==null){
			return;
		}
		AnimImage rectItem=new AnimImage(context);
		List<Bitmap> bmps=new ArrayList<Bitmap>();
		int indexBmp=random.nextInt(bmpHeart.length);
		bmps.add(bmpHeart[indexBmp]);
		rectItem.setImages(bmps);
		// Index 0 starts 0 to 399 after showtime. Index i > 0 starts i*400 plus 0 to 499 later, so
		// index 3 begins 1200 to 1699 after showtime.
		long stime=showtime+random.nextInt(400);
		// later images in a burst start staggered
		if(index>0){
			stime=showtime+index*400+random.nextInt(500);
		}
		long endTime=stime+duration;
		if(this.endTime<this.startTime+endTime){
			this.endTime=this.startTime+endTime;
		}
		rectItem.setStartTime(stime);
		rectItem.setEndTime(endTime);
		int width=0;
		int height=0;
		// The random width adds up to 49 (before conversion) to a base of 50.
		int offsetx = getIValueFromRelative(random.nextInt(50));
		width = getIValueFromRelative(50)+offsetx;
		height=Math.round(width/rectItem.getWhScale());
		// Random.nextInt throws IllegalArgumentException for a bound of zero or less, so the
		// converted values of 100, 50 and 20 must be positive.
		int offsetX=random.nextInt(getIValueFromRelative(100))-getIValueFromRelative(50);
		// Adding height makes every heart rise at least its own height.
		int offsetY=random.nextInt(getIValueFromRelative(50))+height;
		rectItem.setShowWidth(width);
		// A coin flip picks the sign, so the tilt spans -19 to 19.
		rectItem.setRotate(random.nextInt(2)==0?random.nextInt(20):-random.nextInt(20));
		rectItem.setX(x-width/2+offsetX);
		rectItem.setY(y-height/2-random.nextInt(getIValueFromRelative(20)));
		List<ValueAnimator> animators = new ArrayList<ValueAnimator>();
		int alpha2=200;
		// Peak opacity is 180 to 254, so each heart is slightly translucent.
		alpha2 = 180 + random.nextInt(75);
		rectItem.setAlpha(alpha2);
		ObjectAnimator alpha = ObjectAnimator.ofInt(rectItem, "alpha", new int[]{0,alpha2,alpha2,alpha2,0});
		// The default DecelerateInterpolator computes 1-(1-t)². With five keyframes the fade-in
		// ends about 13% of the way through and the fade-out starts at half the duration.
		alpha.setInterpolator(new DecelerateInterpolator());
		alpha.setDuration(duration);
		animators.add(alpha);
		
		ObjectAnimator y1 = ObjectAnimator.ofFloat(rectItem, "y", new float[]{rectItem.getY(), rectItem.getY()-offsetY});
		y1.setInterpolator(new LinearInterpolator());
		y1.setDuration(duration);
		animators.add(y1);
		
		rectItem.setAnimators(animators);
		animImages.add(rectItem);
	}

	@Override
	public int hashCode() {
		return VDHeartThreeAnimPart.class.getSimpleName().hashCode();
	}
	@Override
	protected void onTouch(float x, float y, long time) {
		if(isFirst){
			for (int i = 0; i < 5; i++) {
				addAnimImage(x, y,time-startTime,i);
			}
			isFirst=false;
			lastAddTime=time;
		}
		if(Math.abs(time - lastAddTime)>200){
			// Later bursts use indexes 0 to 3, one fewer than the first burst.
			for (int i = 0; i < 4; i++) {
				addAnimImage(x, y,time-startTime,i);	
			}
			lastAddTime=time;
		}
		
	}
	@Override
	public void onRelease() {
		if(delCreateObjectRecord(VDHeartThreeAnimPart.class)){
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
