/*
 * Tilts the whole text back in 3D. An animator on this object's translateZ moves it from 0 to 80
 * dip over time ms, and onDraw builds a Camera matrix from that value before the base drawing
 * runs.
 */
package nobo.svideop.animtext;

import android.animation.ObjectAnimator;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;

import mobi.alriro.ffplayerlib.player.PlayerConfig;

import nobo.svideop.lib.sysutillib.DensityUtil;

public class Camera3DAnimText extends AnimText {



    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int charIndex) {

    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
        // Both fields start null, and onDraw dereferences them, so this must run before the first
        // draw.
        matrix = new Matrix();
        camera = new Camera();
    }

    @Override
    public long getStartAnimDuration() {
        return time;
    }



    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int beginCharIndex) {
        // The animator reaches the value through the public setTranslateZ/getTranslateZ pair by
        // the "translateZ" property name, so renaming those methods breaks the animation.
        ObjectAnimator anim0 = ObjectAnimator.ofFloat(this, "translateZ",
                new float[]{0.0f, DensityUtil.dipToPx(PlayerConfig.appContext, 80.0f)});
        anim0.setDuration(time);
        charAnim.addStartAnim(anim0);
        charAnim.setStartAnimDuration(time); // 画字母总时间

    }

    private Camera camera;
    private Matrix matrix;
    private float translateZ = 0;

    public float getTranslateZ() {
        return translateZ;
    }

    @Override
    protected boolean isClipAnimText() {
        return false;
    }

    @Override
    public void onDraw(Canvas canvas, long currentPlayTime) {
        matrix.reset();
        camera.save();
        camera.rotateX(75);
        // Z is one sixth of the Y shift. At 60 px, the text moves 60 px along the camera's Y axis
        // and 10 px in depth.
        camera.translate(0,getTranslateZ(), getTranslateZ() / 6);
        camera.getMatrix(matrix);
        camera.restore();

        // Moves the pivot to the bottom centre of the view: pre-translate puts that point at the
        // origin before the camera transform, and post-translate moves it back, so the tilt hinges
        // on the bottom edge.
        matrix.preTranslate(-getWidth() / 2.0f, -getHeight());
        matrix.postTranslate(getWidth() / 2.0f, getHeight());


        canvas.concat(matrix);

        super.onDraw(canvas, currentPlayTime);
    }

    public void setTranslateZ(float translateZ) {
        this.translateZ = translateZ;
    }
}
