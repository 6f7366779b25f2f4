/*
 * Spawns lightning effects on touch. Each burst queues timed AnimImage entries that show either
 * one of three bolt images at a fixed position or a full-frame translucent white flash, and each
 * entry blinks in and out through a short alpha animation. The bitmaps live in a static array
 * shared by every instance. The constructor fills that array and onRelease recycles it, and both
 * steps are gated by the create-record calls of the base class. onTouch decides when to add
 * bursts, and addAnimImage and addAnimLightning build the entries and append them to the inherited
 * animImages list.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class LightningFramePart extends AbsTouchAnimPart {

    /**
     * Asset paths of the bolt images; their order fixes the positions that addAnimImage assigns.
     */
    private static String[] paths = new String[]{"frame/lightning/lightning_1.png", "frame/lightning/lightning_2.png",
            "frame/lightning/lightning_3.png"};
    /**
     * One slot per asset plus a last slot, index 3, for the generated white flash bitmap; the
     * array is static, so all instances share and release the same bitmaps.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length + 1];
    private boolean isFirst = true;
    private long lastAddTime;
    /**
     * Index of the bolt picked last, used to make an immediate repeat of the same bolt less
     * likely.
     */
    int lastIndex = -1;

    public LightningFramePart(Context context, long duration) {
        super(context, duration);
        Log.e("TAG", " inde1xss-11111" );
        // When addCreateObjectRecord returns false no bitmaps are loaded here, and the instance
        // uses whatever the shared array already holds.
        if (!addCreateObjectRecord(LightningFramePart.class)) {
            return;
        }
        for (int i = 0; i < paths.length; i++) {
            bmps[i] = getImageFromAssets(paths[i]);
        }
        // Builds a 1080x1920 bitmap filled with white at alpha 150, which is the flash that
        // addAnimLightning shows.
        int[] lightningColorArrs = new int[1080 * 1920];
        for (int i = 0; i < lightningColorArrs.length; i++) {
            lightningColorArrs[i] = Color.argb(150, 255, 255, 255);
        }
        Bitmap lightningBmp = Bitmap.createBitmap(lightningColorArrs, 1080, 1920, Bitmap.Config.ARGB_8888);
        bmps[paths.length] = lightningBmp;
        Log.e("TAG", " inde1xss-22222" );
    }

    @SuppressLint("AnimatorKeep")
    private void addAnimImage(long curTime) {
        if (bmps == null) return;
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bmpList = new ArrayList<>();
        // The bound bmps.length - 1 is 3, so only indices 0 to 2 are drawn and the flash slot is
        // never picked here; a repeat of lastIndex gets one re-roll, and that re-roll can still
        // give the same value.
        int index = random.nextInt(bmps.length - 1);
        if(index == lastIndex){
            index = random.nextInt(bmps.length - 1);
        }
        lastIndex = index;
        if (bmps[index] == null || bmps[index].isRecycled()) return;
        Log.e("TAG", " index=" + index);
        bmpList.add(bmps[index]);
        animImage.setImages(bmpList);
        //设置开始时间
        long startTime = curTime + random.nextInt((int) duration / 2);
        // The start is delayed by a random amount below half the duration, so entries added in one
        // burst start at scattered times.
        animImage.setStartTime(startTime);
        animImage.setEndTime(startTime + duration);

        List<ValueAnimator> animators = new ArrayList<>();
        // Displayed width is 2.5 times the bitmap width, e.g. a 400 px image shows 1000 px wide.
        int w = Math.round(bmpList.get(0).getWidth() * 2.5f);
        //画面
        ObjectAnimator alphaBmp = null;
        int alphaAnimBmpTime = 100;
        float pos_x = 0;
        float pos_y = 0;
        // Each bolt image has its own fixed offset: index 0 at (0,0), index 1 at (200,0), index 2
        // at (500,100).
        if (index == 0) {
            pos_x = 0;
        } else if (index == 1) {
            pos_x = 200;
        } else if (index == 2) {
            pos_x = 500;
            pos_y = 100;
        }
        animImage.setShowWidth(w);
        animImage.setX(pos_x);
        animImage.setY(pos_y);


        // Seven alpha keyframes over 100 ms give a fade-in across the first sixth, full opacity,
        // then a fade-out across the last sixth; the linear interpolator set below replaces the
        // one that setAnim installs.
        alphaBmp = ObjectAnimator.ofInt(animImage, "alpha",
                0, 255, 255, 255, 255, 255, 0);
        setAnim(alphaBmp, alphaAnimBmpTime);
        alphaBmp.setInterpolator(new LinearInterpolator());
        animators.add(alphaBmp);

        animImage.setAlpha(255);
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }


    /**
     * Queues one entry for the full-frame flash in slot 3 at the origin, with the same random
     * start delay and the same 100 ms alpha blink as addAnimImage.
     */
    private void addAnimLightning(long curTime) {
        if (bmps == null) return;
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bmpList = new ArrayList<>();
        int index = 3;
        if (bmps[index] == null || bmps[index].isRecycled()) return;
        Log.e("TAG", " index=" + index);
        bmpList.add(bmps[3]);
        animImage.setImages(bmpList);
        //设置开始时间
        long startTime = curTime + random.nextInt((int) duration / 2);
        animImage.setStartTime(startTime);
        animImage.setEndTime(startTime + duration);

        List<ValueAnimator> animators = new ArrayList<>();
        int w = Math.round(bmpList.get(0).getWidth() * 2.5f);
        //画面
        ObjectAnimator alphaBmp = null;
        int alphaAnimBmpTime = 100;
        float pos_x = 0;
        float pos_y = 0;

        animImage.setShowWidth(w);
        animImage.setX(pos_x);
        animImage.setY(pos_y);


        alphaBmp = ObjectAnimator.ofInt(animImage, "alpha",
                0, 255, 255, 255, 255, 255, 0);
        setAnim(alphaBmp, alphaAnimBmpTime);
        alphaBmp.setInterpolator(new LinearInterpolator());
        animators.add(alphaBmp);

        animImage.setAlpha(255);
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }


    /**
     * Sets the duration, a single run and an accelerate-decelerate interpolator; both callers here
     * replace the interpolator afterwards.
     */
    private void setAnim(ValueAnimator anim, long duration) {
        anim.setDuration(duration);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setRepeatCount(0);
    }

    /**
     * Scales a value given against a 1080 reference to the canvas; both axes divide by 1080, so on
     * a 1920-high canvas h = 540 gives 960.
     */
    public float getFHeightFromRelative(float h) {
        return canvasHeight * (h / 1080);
    }

    public float getFWidthFromRelative(float w) {
        return canvasWidth * (w / 1080);
    }

    public float getIHeightFromRelative(float h) {
        return canvasHeight * (h / 1080);
    }

    public int getIWidthFromRelative(float w) {
        return Math.round(canvasWidth * (w / 1080));
    }

    @Override
    public int hashCode() {
        // Constant hash, so every instance hashes alike.
        return "LightningFramePart1".hashCode();
    }

    @Override
    public void onRelease() {
        // Bitmaps are recycled only when delCreateObjectRecord returns true; because the array is
        // static, recycling affects every instance.
        if (!delCreateObjectRecord(LightningFramePart.class)) {
            return;
        }
        for (Bitmap b : bmps) {
            if (b != null && !b.isRecycled()) {
                b.recycle();
            }
        }
        // With the slots nulled, addAnimImage and addAnimLightning skip adding entries instead of
        // using released bitmaps.
        for (int i = 0; i < bmps.length; i++) {
            bmps[i] = null;
        }
    }

    @Override
    public void onTouch(float x, float y, long ct) {
        Log.e("TAG", " inde1xss0000" );
        // The first touch adds a burst at once and starts the interval clock; because lastAddTime
        // becomes ct, the check below adds no second burst in the same call.
        if (isFirst) {
            for (int i = 0; i < 2; i++) {
                Log.e("TAG", " inde1xss1111" );
                // Times are passed relative to the part's startTime.
                addAnimImage(ct - startTime);
                addAnimLightning(ct - startTime);
            }
            isFirst = false;
            lastAddTime = ct;
        }

        // Later touches add a burst only once more than a third of duration has passed since the
        // last one, e.g. a gap of over 300 ms for a 900 ms duration; each burst adds two bolts and
        // two flashes.
        if (Math.abs(ct - lastAddTime) > duration / 3) {
            for (int i = 0; i < 2; i++) {
                Log.e("TAG", " inde1xss2222" );
                addAnimImage(ct - startTime);
                addAnimLightning(ct - startTime);
            }
            lastAddTime = ct;
        }
    }
}
