/*
 * On the first touch, draws one black bitmap half the canvas height and uses it for two strips
 * that together cover the canvas. The upper strip slides up and the lower strip slides down,
 * linearly, over the part's duration. The bitmap is kept in a static array shared by all instances
 * and is recycled in onRelease when delCreateObjectRecord returns true. canvasWidth and
 * canvasHeight must already be set when onTouch first runs, because the strip size is taken from
 * them.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class OpenUpDownFramePart extends AbsTouchAnimPart {

    /**
     * Static, so every instance sees the same two slots; onRelease empties them.
     */
    private static Bitmap[] bmps = new Bitmap[2];

    public OpenUpDownFramePart(Context context, long duration) {
        super(context,duration);

    }

    /***
     * 添加上下的黑边
     * @param createTime
     */
    private void addUpAnimImage(long createTime) {
        // The cast binds before the division, so the height is halved with integer division; for
        // example, a canvas height of 1081 gives a 540-pixel strip.
        Bitmap bmp = Bitmap.createBitmap((int) canvasWidth, (int) canvasHeight/2, Bitmap.Config.ARGB_8888);
        Canvas canvas= new Canvas(bmp);
        canvas.drawColor(Color.parseColor("#000000"));
        // Both slots point to the same bitmap object, so the two strips share one bitmap.
        bmps[0]=bmp ;
        bmps[1]=bmp ;
        for (int j=0; j<bmps.length;j++) {
            List<Bitmap> images=new ArrayList<>();
            images.add(bmps[j]);
            AnimImage animImage=new AnimImage(context);
            animImage.setImages(images);
            animImage.setBmpIndex(0);
            animImage.setStartTime(createTime);
            // The end time is Long.MAX_VALUE, so the strips never expire by time and stay where
            // their animators leave them, outside the canvas.
            animImage.setEndTime(Long.MAX_VALUE);
            animImage.setAlpha(255);
            animImage.setShowWidth(canvasWidth);

            List<ValueAnimator> animators = new ArrayList<>();
            if (j==0){
                animImage.setX(0);
                animImage.setY(0);
                // The upper strip moves from y 0 to minus half the height, which places it fully
                // above the canvas.
                ObjectAnimator animator=ObjectAnimator.ofFloat(animImage, "y", new float[]{0,-((int)canvasHeight/2)});
                setAnim(animator,duration);
                animators.add(animator);
                animImage.setAnimators(animators);
            }
            else if (j==1){
                animImage.setX(0);
                // The lower strip starts at the midpoint and moves to y = canvasHeight, fully
                // below the canvas.
                animImage.setY((int)(canvasHeight/2f));
                ObjectAnimator animator=ObjectAnimator.ofFloat(animImage, "y", new float[]{(int)(canvasHeight/2f),(int)canvasHeight});
                setAnim(animator,duration);
                animators.add(animator);
                animImage.setAnimators(animators);
            }

            animImages.add(animImage);
        }
    }


    @SuppressLint("WrongConstant")
    private void setAnim(ValueAnimator anim, long animDuration){
        anim.setDuration(animDuration);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    @Override
    public void onTouch(float timeX, float timeY, long curTime) {
        // isFirst makes the strips get created only once, no matter how many touches arrive.
        if (isFirst) {
            // Creation time is stored relative to the part's startTime, so the animation starts at
            // the point in the part where the first touch happened.
            addUpAnimImage(curTime-startTime);//添加动画
            isFirst = false;
            lastAddTime = curTime;
        }
    }

    @Override
    public int hashCode() {
        return "OpenUpDownFramePart".hashCode();
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(OpenUpDownFramePart.class)) {
            for (Bitmap bitmap:bmps){
                // The null and isRecycled checks matter here: both slots hold the same bitmap, so
                // the second pass of the loop finds it already recycled and skips it.
                if (bitmap!=null&&!bitmap.isRecycled()){
                    bitmap.recycle();
                }
            }
            for (int i=0;i<bmps.length;i++){
                bmps[i]=null;
            }
        }
    }
}
