/*
 * Spawns bursts of rotated sticker images that fly outward from near the canvas centre in random
 * directions while growing. The constructor loads eight webp assets into a static list of
 * EnhanceBitmap, which all instances share. Each qualifying touch calls addAnimImage twice with
 * random indexes. addAnimImage picks a random angle, computes a start point on a small circle
 * around the centre and an end point beyond the canvas, and animates x, y and showWidth linearly
 * for 1800 ms. The angle and coordinates are written into the shared list entry and read back at
 * once into the animators. onRelease recycles the bitmaps and empties the list.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class PassThroughFramePart extends AbsTouchAnimPart {

    private boolean isFirst = true;
    /**
     * Asset paths in the same order as the entries added to bmps, so index n here is entry n
     * there.
     */
    private static String[] paths = {
            "frame/passthrough/pass_through_0.webp",
            "frame/passthrough/pass_through_1.webp",
            "frame/passthrough/pass_through_2.webp",
            "frame/passthrough/pass_through_3.webp",
            "frame/passthrough/pass_through_4.webp",
            "frame/passthrough/pass_through_5.webp",
            "frame/passthrough/pass_through_6.webp",
            "frame/passthrough/pass_through_7.webp"
    };

    /**
     * Static and shared by every instance; entries are read by index in addAnimImage and emptied
     * in onRelease.
     */
    private static List<EnhanceBitmap> bmps = new ArrayList<>();

    public PassThroughFramePart(Context context, long duration) {
        super(context,duration);
        // Assets are loaded only when addCreateObjectRecord returns true; otherwise this instance
        // uses whatever the shared list already holds.
        if (addCreateObjectRecord(PassThroughFramePart.class)) {
            EnhanceBitmap enhanceBitmap = new EnhanceBitmap();
            enhanceBitmap.setBitmap(getImageFromAssets(paths[0]));
            // The first five entries grow from 0.1 to 1 times the base width.
            enhanceBitmap.setEndZoom(1f);
            enhanceBitmap.setStartZoom(0.1f);
            bmps.add(enhanceBitmap);

            EnhanceBitmap enhanceBitmap1 = new EnhanceBitmap();
            enhanceBitmap1.setBitmap(getImageFromAssets(paths[1]));
            enhanceBitmap1.setEndZoom(1f);
            enhanceBitmap1.setStartZoom(0.1f);
            bmps.add(enhanceBitmap1);

            EnhanceBitmap enhanceBitmap2 = new EnhanceBitmap();
            enhanceBitmap2.setBitmap(getImageFromAssets(paths[2]));
            enhanceBitmap2.setEndZoom(1f);
            enhanceBitmap2.setStartZoom(0.1f);
            bmps.add(enhanceBitmap2);

            EnhanceBitmap enhanceBitmap3 = new EnhanceBitmap();
            enhanceBitmap3.setBitmap(getImageFromAssets(paths[3]));
            enhanceBitmap3.setEndZoom(1f);
            enhanceBitmap3.setStartZoom(0.1f);
            bmps.add(enhanceBitmap3);

            EnhanceBitmap enhanceBitmap4 = new EnhanceBitmap();
            enhanceBitmap4.setBitmap(getImageFromAssets(paths[4]));
            enhanceBitmap4.setEndZoom(1f);
            enhanceBitmap4.setStartZoom(0.1f);
            bmps.add(enhanceBitmap4);

            EnhanceBitmap enhanceBitmap5 = new EnhanceBitmap();
            enhanceBitmap5.setBitmap(getImageFromAssets(paths[5]));
            // The last three entries end larger (1.2, 1.1 and 1.3 times the base width), and the
            // eighth starts from zero width.
            enhanceBitmap5.setEndZoom(1.2f);
            enhanceBitmap5.setStartZoom(0.1f);
            bmps.add(enhanceBitmap5);

            EnhanceBitmap enhanceBitmap6 = new EnhanceBitmap();
            enhanceBitmap6.setBitmap(getImageFromAssets(paths[6]));
            enhanceBitmap6.setEndZoom(1.1f);
            enhanceBitmap6.setStartZoom(0.1f);
            bmps.add(enhanceBitmap6);

            EnhanceBitmap enhanceBitmap7 = new EnhanceBitmap();
            enhanceBitmap7.setBitmap(getImageFromAssets(paths[7]));
            enhanceBitmap7.setEndZoom(1.3f);
            enhanceBitmap7.setStartZoom(0.0f);
            bmps.add(enhanceBitmap7);
        }
    }

    @SuppressLint("AnimatorKeep")
    private void addAnimImage(long createTime, int index) {
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        images.add(bmps.get(index).getBitmap());
        animImage.setImages(images);
        animImage.setX(random.nextInt((int) canvasWidth));
        animImage.setY(100);
        animImage.setBmpIndex(0);
        // The base width is a tenth of the canvas width. For example, on a 1080-wide canvas it is
        // 108, so a 0.1-to-1 zoom animates showWidth from 10.8 to 108.
        animImage.setShowWidth(canvasWidth / 10f);
        animImage.setStartTime(createTime);
        // The image stays alive for 10000 ms after creation, well beyond its 1800 ms flight.
        animImage.setEndTime(createTime + 10000);
        animImage.setAlpha(255);
        // The angle is a whole number of degrees from 0 to 359. It is stored on the shared entry,
        // so a later spawn with the same index overwrites it, but this spawn's values are copied
        // into its animators below.
        bmps.get(index).setAngle(random.nextInt(360));
        float distance = canvasWidth > canvasHeight ? canvasWidth : canvasHeight;
        // The end distance is the longer canvas side plus 0.6 of the canvas width. On a 1080x1920
        // canvas that is 1920 + 648 = 2568, which always ends outside the canvas.
        float endDistance = distance + canvasWidth / 10f * 6;
        // x uses sin and y subtracts cos (screen y grows downward), so angle 0 points straight up
        // and angles increase clockwise. For example, at 90 degrees on a 1080x1920 canvas, the
        // start is (540 + 135, 960) = (675, 960), on a circle of radius canvasWidth/8 around the
        // centre.
        bmps.get(index).setStartX((float) ((canvasWidth / 8f) * Math.sin(bmps.get(index).getAngle() * Math.PI / 180) + canvasWidth / 2f));
        bmps.get(index).setStartY((float) (canvasHeight / 2f - (canvasWidth / 8f) * Math.cos(bmps.get(index).getAngle() * Math.PI / 180)));
        bmps.get(index).setEndX((float) (endDistance * Math.sin(bmps.get(index).getAngle() * Math.PI / 180) + canvasWidth / 2f));
        bmps.get(index).setEndY((float) (canvasHeight / 2f - endDistance * Math.cos(bmps.get(index).getAngle() * Math.PI / 180)));

        List<ValueAnimator> animators = new ArrayList<>();
        // The start and end values are read right after they are set, so a later spawn that reuses
        // this entry cannot change this animator.
        ObjectAnimator yAnimator = ObjectAnimator.ofFloat(animImage, "y", new float[]{bmps.get(index).getStartY(), bmps.get(index).getEndY()});
        setAnim(yAnimator,1800);
        ObjectAnimator xAnimator = ObjectAnimator.ofFloat(animImage, "x",  new float[]{bmps.get(index).getStartX(), bmps.get(index).getEndX()});
        setAnim(xAnimator,1800);
        ObjectAnimator showWidthAnim = ObjectAnimator.ofFloat(animImage, "showWidth",
                new float[]{animImage.getShowWidth()* bmps.get(index).getStartZoom() , animImage.getShowWidth()* bmps.get(index).getEndZoom()});
        setAnim(showWidthAnim,1800);
        animators.add(yAnimator);
        animators.add(xAnimator);
        animators.add(showWidthAnim);
        // The image is rotated by the same angle as its direction of flight.
        animImage.setRotate(bmps.get(index).getAngle());
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    /**
     * Returns a rotated copy of the bitmap, and recycles the input only when createBitmap produced
     * a different object.
     */
    public static Bitmap rotaingImageView(int angle , Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(), matrix, true);
        if (resizedBitmap != bitmap && bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return resizedBitmap;
    }

    private void setAnim( ObjectAnimator anim, long animDuration){
        anim.setDuration(animDuration);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    /**
     * 根据指定高度获取对应的相对高度
     *
     * @param hLength
     * @return
     */
    public float getFHeightFromRelative(float hLength) {
        // Scales from a 1080-pixel reference. For example, hLength 540 on a 1920-high canvas gives
        // 1920 × 0.5 = 960.
        float oldhegiht=1080;
        return canvasHeight * (hLength / oldhegiht) ;
    }

    /**
     * 根据指定宽度获取对应的相对宽度
     *
     * @param wLength
     * @return
     */
    public float getFWidthFromRelative(float wLength) {
        float oldWidth=1080;
        return canvasWidth * (wLength / oldWidth) ;
    }

    /**
     * Computes the same unrounded float as getFHeightFromRelative.
     */
    public float getIHeightFromRelative(float hLength) {
        float oldhegiht=1080;
        return canvasHeight * (hLength / oldhegiht);
    }

    public int getIWidthFromRelative(float wLength) {
        float oldWidth=1080;
        // Rounds to the nearest integer; for example, 100 on a 720-wide canvas gives 66.67, which
        // becomes 67.
        return Math.round(canvasWidth * (wLength / oldWidth));
    }


    public int getRandom(float min, float max) {
        // Math.random is in [0, 1), so before truncation the value is in [min, max + 1). For
        // example, min 2 and max 5 yield 2, 3, 4 or 5.
        return (int) (Math.random() * (max - min + 1) + min);
    }

    @Override
    public void onTouch(float timeX, float timeY, long curTime) {
        Log.e("TAG"," random.nextInt(bmps.size()=" +  random.nextInt(bmps.size()));
        // Spawns only when more than 2 time units have passed since the previous call. The
        // absolute value also lets backward jumps in time spawn images.
        if (Math.abs(curTime - lastAddTime) > 2) {
            // Two images per qualifying touch, each with its own random index, so both may use the
            // same asset.
            addAnimImage(curTime - startTime, random.nextInt(bmps.size()));
            addAnimImage(curTime - startTime, random.nextInt(bmps.size()));
        }
        // Updated on every call, not only when images spawn, so the gap is always measured from
        // the last touch.
        lastAddTime = curTime;
    }

    @Override
    public int hashCode() {
        return "PassThroughFramePart".hashCode();
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(PassThroughFramePart.class)) {
            // Recycles each bitmap and drops the reference, so the next constructor that gets true
            // from addCreateObjectRecord refills the list from the assets.
            for (int i = 0; i < bmps.size(); i++) {
                // The list is emptied after release.
                if (bmps.get(i).getBitmap() != null) {
                    bmps.get(i).getBitmap().recycle();
                }
                bmps.get(i).setBitmap(null);
            }
            bmps.clear();
        }
    }

    /**
     * Holds one asset bitmap plus the geometry of its latest spawn: angle in degrees, start and
     * end points in canvas pixels, and start and end multipliers of the image's base showWidth.
     * Defaults are angle 0 and both zooms 1.
     */
    public class EnhanceBitmap {
        private Bitmap bitmap;
        private int angle;
        private float startX;
        private float startY;
        private float endX;
        private float endY;
        private float startZoom;
        private float endZoom;

        public EnhanceBitmap() {
            angle=0;
            startZoom=1f;
            endZoom=1f;
        }

        public int getAngle() {
            return angle;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public float getEndX() {
            return endX;
        }

        public float getEndY() {
            return endY;
        }

        public float getEndZoom() {
            return endZoom;
        }

        public float getStartX() {
            return startX;
        }

        public float getStartY() {
            return startY;
        }

        public float getStartZoom() {
            return startZoom;
        }

        public void setAngle(int angle) {
            this.angle = angle;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public void setEndX(float endX) {
            this.endX = endX;
        }

        public void setEndY(float endY) {
            this.endY = endY;
        }

        public void setEndZoom(float endZoom) {
            this.endZoom = endZoom;
        }

        public void setStartX(float startX) {
            this.startX = startX;
        }

        public void setStartY(float startY) {
            this.startY = startY;
        }

        public void setStartZoom(float startZoom) {
            this.startZoom = startZoom;
        }
    }

}
