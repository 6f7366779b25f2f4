/*
 * Launches pairs of hearts from touch points, one drifting up and to the left and the other up and
 * to the right. Bitmaps sit in a static array shared by all instances; the constructor loads it
 * and onRelease recycles it, each depending on what the record calls return. onTouch emits a pair
 * on the first touch and again whenever more than 300 has passed since the last pair. It passes
 * index 0 and 1 to addAnimImage, which uses the index both to pick the bitmap and to choose the
 * side of the offset and drift.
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

public class VDHeartHitAnimPart extends AbsTouchAnimPart {
	
	private static String []pathHeart={
		"touchanim/vd_heart_hit/02.webp",
		"touchanim/vd_heart_hit/01.webp",
	};
	private static Bitmap []bmpHeart=new Bitmap[pathHeart.length];
	public VDHeartHitAnimPart(Context context, long duration) {
		super(context, duration);
		if(addCreateObjectRecord(VDHeartHitAnimPart.class)){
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
		// index must be 0 or 1, the bounds of bmpHeart; onTouch only ever passes those two values.
		bmps.add(bmpHeart[index]);
		rectItem.setImages(bmps);
		long endTime=showtime+duration;
		if(this.endTime<this.startTime+endTime){
			this.endTime=this.startTime+endTime;
		}
		rectItem.setStartTime(showtime);
		rectItem.setEndTime(endTime);
		// Width is 20 to 139 before conversion, chosen at random and unrelated to the bitmap's own
		// size.
		int width=getIValueFromRelative(random.nextInt(120)+20);
		int height=Math.round(width/rectItem.getWhScale());
		rectItem.setShowWidth(width);
		int offsetX=0;
		if(index==0){
			offsetX=-getIValueFromRelative(20);
		}else{
			offsetX=getIValueFromRelative(20);
		}
		rectItem.setX(x-width/2+offsetX);
		rectItem.setY(y-height/2);
		List<ValueAnimator> animators = new ArrayList<ValueAnimator>();

		rectItem.setAlpha(255);
		// The default AccelerateInterpolator squares the time fraction. Across these five
		// keyframes the fade-in therefore finishes only at half the duration (0.5² = 0.25), and
		// the fade-out starts about 87% of the way through.
		ObjectAnimator alpha = ObjectAnimator.ofInt(rectItem, "alpha", new int[]{0,255,255,255,0});
		alpha.setInterpolator(new AccelerateInterpolator());
		alpha.setDuration(duration);
		animators.add(alpha);
		
		int movey=getIValueFromRelative(180)+getIValueFromRelative(random.nextInt(30));
		int movex=0;
		if(index==0){
			// Before conversion the left heart drifts 20 to 59 and the right heart 20 to 79, so
			// the pair spreads unevenly.
			movex=-getIValueFromRelative(random.nextInt(40)+20);
		}else{
			movex=getIValueFromRelative(random.nextInt(60)+20);
		}
		// Reading getX() after setX() makes the drift start at the placed position, offset
		// included.
		ObjectAnimator x1 = ObjectAnimator.ofFloat(rectItem, "x", new float[]{rectItem.getX(), rectItem.getX()+movex});
		x1.setInterpolator(new LinearInterpolator());
		x1.setDuration(duration);
		animators.add(x1);
		
		ObjectAnimator y1 = ObjectAnimator.ofFloat(rectItem, "y", new float[]{rectItem.getY(), rectItem.getY()-movey});
		y1.setInterpolator(new LinearInterpolator());
		y1.setDuration(duration);
		animators.add(y1);
		
		
		float scale=0.1f;
		// Both axes grow from a tenth of the size to full size over the whole duration, so each
		// heart swells as it rises.
		ObjectAnimator scalex1 = ObjectAnimator.ofFloat(rectItem, "xScale", new float[]{scale, 1f});
		scalex1.setInterpolator(new LinearInterpolator());
		scalex1.setDuration(duration);
		animators.add(scalex1);
		
		ObjectAnimator scaley1 = ObjectAnimator.ofFloat(rectItem, "yScale", new float[]{scale, 1f});
		scaley1.setInterpolator(new LinearInterpolator());
		scaley1.setDuration(duration);
		animators.add(scaley1);
		
		rectItem.setAnimators(animators);
		animImages.add(rectItem);
	}

	@Override
	public int hashCode() {
		return VDHeartHitAnimPart.class.getSimpleName().hashCode();
	}
	private int index=0;
	@Override
	protected void onTouch(float x, float y, long time) {
		if(isFirst){
			// Both indexes are added together so every burst has its left and right heart.
			for (int i = 0; i < 2; i++) {
				addAnimImage(x, y, time-startTime, i);
			}
			isFirst=false;
			lastAddTime=time;
		}
		
		// The difference is taken with Math.abs, so a backward jump in time of more than 300 also
		// fires a pair.
		if(Math.abs(time - lastAddTime)>300){
			for (int i = 0; i < 2; i++) {
				addAnimImage(x, y, time-startTime, i);
			}
			lastAddTime=time;
		}
	}
	@Override
	public void onRelease() {
		if(delCreateObjectRecord(VDHeartHitAnimPart.class)){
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
