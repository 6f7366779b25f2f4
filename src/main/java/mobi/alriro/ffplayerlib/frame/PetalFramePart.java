/*
 * Spawns falling petal sprites while the user touches. Each spawn step queues two AnimImage
 * objects into the inherited animImages list. Each one gets a randomly picked petal bitmap, a
 * random start delay, and a path, rotation and alpha animation that lasts duration. The 13 petal
 * bitmaps are static and shared by every instance. The constructor loads them only when
 * addCreateObjectRecord returns true, and onRelease recycles and clears them only when
 * delCreateObjectRecord returns true, so addAnimImage skips any slot that is null or recycled.
 * Positions come from canvasWidth and canvasHeight, with some values given on a 1080 reference
 * scale and converted by the get*FromRelative helpers.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class PetalFramePart extends AbsTouchAnimPart {
    /**
     * Stays true until the first onTouch, which seeds the effect with two petals without waiting
     * for the spawn interval.
     */
    private boolean isFirst=true;
    private static String[] paths ={
            "frame/petal/petal_1.png",
            "frame/petal/petal_2.png",
            "frame/petal/petal_3.png",
            "frame/petal/petal_4.png",
            "frame/petal/petal_5.png",
            "frame/petal/petal_6.png",
            "frame/petal/petal_7.png",
            "frame/petal/petal_8.png",
            "frame/petal/petal_9.png",
            "frame/petal/petal_10.png",
            "frame/petal/petal_11.png",
            "frame/petal/petal_12.png",
            "frame/petal/petal_13.png",
    };

    /**
     * Indexed in step with paths; being static, one load serves every instance and one release
     * empties it for all of them.
     */
    private static Bitmap[] bmps=new Bitmap[paths.length];

    public PetalFramePart(Context context, long time) {
        super(context, time);
        if(addCreateObjectRecord(PetalFramePart.class)){
            for (int i = 0; i <paths.length ; i++) {
                bmps[i]=getImageFromAssets(paths[i]);
            }
        }


    }

    /**
     * Play time of the last spawn; onTouch spawns again only after more than duration / 30 has
     * passed since this time.
     */
    private long lastAddTime;
    /**
     * Spawns two petals on the first touch, then two more each time the play time has moved more
     * than duration / 30 away from lastAddTime in either direction, so Math.abs also counts a
     * backwards seek; with duration 3000 that means more than 100 ms. Spawn times are passed
     * relative to startTime.
     */
    @Override
    public void onTouch(float newX, float newY, long currPlayTime) {
        if(isFirst){
            for (int i = 0; i <2 ; i++) {
                addAnimImage(currPlayTime-startTime);
            }
            isFirst=false;
            lastAddTime=currPlayTime;
        }
        if(Math.abs(currPlayTime-lastAddTime) > duration /30){
            for (int i = 0; i <2 ; i++) {
                addAnimImage(currPlayTime-startTime);
            }
            lastAddTime=currPlayTime;
        }
    }
    /**
     * Bitmap index of the previous petal; a match gets one re-roll, so back-to-back repeats become
     * rarer but can still happen.
     */
    int lastIndex=-1;
    /**
     * Builds one AnimImage and appends it to animImages: picks a bitmap, a start time, a width and
     * one of 13 flight paths, then attaches path, rotation and alpha animators that all run for
     * duration ms.
     */
    @SuppressLint("AnimatorKeep")
    private void addAnimImage(long lastThumbStart){
        if(bmps==null) {
            return;
        }
        AnimImage thumsImg = new AnimImage(context);
        List<Bitmap> bs = new ArrayList<>();
        int index=random.nextInt(bmps.length);
        if(index==lastIndex){
            index=random.nextInt(bmps.length);
        }
        lastIndex=index;


        if(bmps[index] ==null||bmps[index].isRecycled()){
            return;
        }
        bs.add(bmps[index]);
        thumsImg.setImages(bs);

        // The start falls in [lastThumbStart, lastThumbStart + duration/2); nextInt needs a
        // positive bound, so duration must be at least 2. For example, duration 3000 and
        // lastThumbStart 500 give a start between 500 and 1999.
        long starttime = lastThumbStart+random.nextInt((int) duration /2);
        thumsImg.setStartTime(starttime);
        thumsImg.setEndTime(starttime+ duration);
        int dur = (int) duration;
        List<ValueAnimator> animators = new ArrayList<>();
        // About 40 units on the 1080 scale plus 0 to 29 extra pixels; a 720-wide canvas gives 27
        // plus 0..29.
        int showWidth = getIWidthFromRelative(40) + random.nextInt(30);
        Path path = new Path();
        // the flight path is chosen independently of the petal image
        int pathIndex=random.nextInt(bmps.length);
        float startx=0;
        float starty=0;
        // pathIndex runs from 0 to 12 because bmps has 13 entries, so exactly one branch below
        // runs. Each branch builds a quadratic curve whose control point is the start/end midpoint
        // shifted by raw pixel offsets that are not scaled to the canvas. For example, branch 0 on
        // a 1080x1920 canvas starts at x=108, ends at (0, 1920) and bends through x = 54 - 100 =
        // -46.
        if (pathIndex==0){
            startx=canvasWidth*0.1f;
            starty=random.nextInt((int)(canvasHeight*0.55));
            float endx=0;
            float endy=canvasHeight;
            path.moveTo(startx,starty);
            path.quadTo((startx+(endx-startx)/2-100),(starty+(endy-starty)/2+100),endx,endy);

        }else if (pathIndex==1){
            startx=canvasWidth*0.8f;
            starty=getFHeightFromRelative(random.nextInt(120));
            float endx=canvasWidth;
            float endy=canvasHeight/2;
            path.moveTo(startx,starty);
            path.quadTo((startx+(endx-startx)/2-50),(starty+(endy-starty)/2+50),endx,endy);

        }else if(pathIndex==2){
            startx=canvasWidth*0.7f;
            starty=random.nextInt((int)(canvasHeight*0.55));
            float endx=startx+getIWidthFromRelative(200);
            float endy=canvasHeight;

            path.moveTo(startx,starty);
            path.quadTo((startx+(endx-startx)/2-150),(starty+(endy-starty)/2+150),endx,endy);

        }else if(pathIndex==3){
            startx=canvasWidth*0.6f+getIWidthFromRelative (random.nextInt(120));
            starty=random.nextInt((int)(canvasHeight*0.55));
            float endx=canvasWidth*0.6f - getIWidthFromRelative(150);
            float endy=canvasHeight;
            path.moveTo(startx,starty);
            path.quadTo((startx+(endx-startx)/2+150),(starty+(endy-starty)/2-150),endx,endy);

        }else if(pathIndex==4){
            startx=canvasWidth*0.8f;
            // The start y lands in the 30%..70% band of the height, rather than the top 55% that
            // most branches use.
            starty=canvasHeight*0.3f+random.nextInt((int)(canvasHeight*0.4));
            float endx=canvasWidth*0.68f;
            float endy=canvasHeight;
            path.moveTo(startx,starty);
            // The control y is endy + (endy - starty)/2 + 270, which lies below the bottom edge,
            // so this curve sags further than the others.
            path.quadTo((startx+(endx-startx)/2-150),(endy-(starty-endy)/2+150+120),endx,endy);
        }else if(pathIndex==5){
            startx=canvasWidth/2;
            starty=random.nextInt((int)(canvasHeight*0.55));
            float endx=canvasWidth;
            float endy=canvasHeight;
            path.moveTo(startx,starty);
            path.quadTo((startx+(endx-startx)/2-150),(starty+(endy-starty)/2+150),endx,endy);
        }else if(pathIndex==6){
            startx=canvasWidth*0.34f;
            starty=random.nextInt((int)(canvasHeight*0.55));
            float endx=0;
            float endy=canvasHeight;
            path.moveTo(startx,starty);
            // Uses a fixed control point at 34% of the width and 300 reference units above the
            // bottom.
            path.quadTo(canvasWidth*0.34f,canvasHeight-getFHeightFromRelative(300),endx,endy);
        }else if(pathIndex==7){
            // Two stacked quads run from top centre to 40% of the height and then to the bottom,
            // bending left by 100 and then right by 100, for an S-shaped drop down the middle.
            startx=canvasWidth/2;
            starty=0;
            float endx=canvasWidth/2;
            float endy=canvasHeight*0.4f;
            float endx3=canvasWidth/2;
            float endx2=canvasWidth/2;

            path.moveTo(startx,starty);
            path.quadTo((startx+(endx2-startx)/2-100),(starty+(endy-starty)/2),endx,endy);
            path.quadTo((endx+(endx3-endx)/2+100),(endy+(canvasHeight-endy)/2),endx3,canvasHeight);
        }else if(pathIndex==8){
            startx=canvasWidth*0.3f;
            starty=random.nextInt((int)(canvasHeight*0.55));
            float endx=canvasWidth*0.5f;
            float endy=canvasHeight;
            path.moveTo(startx,starty);
            path.quadTo((startx+(endx-startx)/2-150),(starty+(endy-starty)/2+150),endx,endy);
        }else if(pathIndex==9){
            // Coordinates here are worked out on a 1080x1080 reference and then scaled: start x
            // 378, start y below 594, end (216, 1080). Each is mapped through
            // getFWidthFromRelative/getFHeightFromRelative, so the end lands on canvasHeight.
            startx=1080*0.35f;
            starty=random.nextInt((int)(1080*0.55));
            float endx=1080*0.2f;
            float endy=1080;

            startx=getFWidthFromRelative(startx);
            starty=getFHeightFromRelative(starty);
            endx=getFWidthFromRelative(endx);
            endy=getFHeightFromRelative(endy);
            path.moveTo(startx,starty);
            path.quadTo((startx+(endx-startx)/2+150),(starty+(endy-starty)/2-150+120),endx,endy);

        }else if(pathIndex==10){
            startx = canvasWidth * 0.2f;
            starty = random.nextInt((int) (canvasHeight * 0.55));
            float endx = canvasWidth * 0.4f;
            float endy = canvasHeight;
            path.moveTo(startx, starty);
            path.quadTo((startx + (endx - startx) / 2 - 30), (starty + (endy - starty) / 2 + 30), endx, endy);
        }else if(pathIndex==11){
            startx=canvasWidth*0.6f;
            starty=random.nextInt((int)(canvasHeight*0.55));
            float endx=canvasWidth*0.2f;
            float endy=canvasHeight;
            path.moveTo(startx,starty);
            path.quadTo((startx+(endx-startx)/2-150),(starty+(endy-starty)/2+150),endx,endy);
        }else if(pathIndex==12){
            startx=canvasWidth*0.7f;
            starty=random.nextInt((int)(canvasHeight*0.55));
            float endx=canvasWidth*0.8f;
            float endy=canvasHeight;
            path.moveTo(startx,starty);
            path.quadTo((startx+(endx-startx)/2+50),(starty+(endy-starty)/2-50),endx,endy);
        }

        PathMeasure pathMeasure = new PathMeasure();
        // forceClosed false measures only the open curve, so the animated distance travels from
        // the start point to the end point once.
        pathMeasure.setPath(path, false);
        final ValueAnimator pathAnimator = ValueAnimator.ofFloat(0f, pathMeasure.getLength());
        setAnim(pathAnimator, dur);
        // Each update maps the animated arc length to an x/y point on the path; the tangent is not
        // requested.
        pathAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float distance = (float) animation.getAnimatedValue();
                float[] pos = new float[2];
                pathMeasure.getPosTan(distance, pos, null);
                thumsImg.setX(pos[0]);
                thumsImg.setY(pos[1]);
            }
        });
        animators.add(pathAnimator);

        thumsImg.setShowWidth(showWidth);
        // Places the image at the path start so its position is set before the path animator's
        // first update.
        thumsImg.setX(startx);
        thumsImg.setY(starty);

        // Eleven evenly spaced keyframes: fade in over the first tenth, hold at full opacity, fade
        // out over the last tenth.
        ObjectAnimator alpha = ObjectAnimator.ofInt(thumsImg, "alpha", new int[]{0,255,255,255,255,255,255,255,255,255,0});
        setAnim(alpha, dur);
        // Set after setAnim so it replaces the accelerate-decelerate interpolator, which keeps the
        // keyframe tenths in step with real time.
        alpha.setInterpolator(new LinearInterpolator());
        // Spins from 0 to a random angle between 0 and 719 degrees.
        ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(thumsImg, "rotate", 0, random.nextInt(720));
        setAnim(rotateAnimator, dur);
        animators.add(rotateAnimator);
        animators.add(alpha);

        thumsImg.setAlpha(255);

        thumsImg.setAnimators(animators);


        animImages.add(thumsImg);

    }

    /**
     * Gives each animator the shared duration, accelerate-decelerate easing and a single run.
     */
    private void setAnim(ValueAnimator animator, long dur) {
        animator.setDuration(dur);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setRepeatCount(0);
    }
    /**
     * Scales a value given on a 1080 reference to the canvas height; for example, 120 on a
     * 1920-high canvas gives 213.33.
     */
    public float getFHeightFromRelative(float h){
        return (canvasHeight * (h/1080.0f));
    }
    public float getFWidthFromRelative(float w){
        return (canvasWidth * (w/1080.0f));
    }

    /**
     * Same scaling as getFHeightFromRelative, also returning a float.
     */
    public float getIHeightFromRelative(float h){
        return (canvasHeight * (h/1080.0f));
    }
    /**
     * Rounds the scaled width to whole pixels; 200 on a 720-wide canvas gives round(133.33) = 133.
     */
    public int getIWidthFromRelative(float w){
        return Math.round(canvasWidth * (w/1080.0f));
    }
    /**
     * Returns a constant, so every instance has the same hash code.
     */
    @Override
    public int hashCode() {
        return "PetalFramePart".hashCode();
    }

    /**
     * Recycles and clears the shared bitmaps only when delCreateObjectRecord returns true; after
     * that, addAnimImage returns early for each null slot.
     */
    @Override
    public void onRelease() {
        if(delCreateObjectRecord(PetalFramePart.class)){
            for (Bitmap b:bmps){
                if(b!=null&&!b.isRecycled()){
                    b.recycle();
                }
            }
            for (int i = 0; i <bmps.length ; i++) {
                bmps[i]=null;
            }
        }
    }
}
