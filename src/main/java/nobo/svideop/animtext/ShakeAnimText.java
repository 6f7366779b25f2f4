/*
 * Shakes every character by moving its x and y offsets through fixed 14-value sequences of 0 and
 * ±3 dp. Each pass takes 600 ms and repeats forever, reversing direction every pass. The default
 * state resets both offsets to 0, and there is no end animation.
 */
package nobo.svideop.animtext;

import android.animation.ObjectAnimator;

import mobi.alriro.ffplayerlib.player.PlayerConfig;

import nobo.svideop.lib.sysutillib.DensityUtil;

public class ShakeAnimText extends AnimText {

    /**
     * Holds the shake size in pixels, converted from 3 dp through the app context. It is computed
     * again for each character.
     */
    private float shake;
    public ShakeAnimText() {
    }

    @Override
    protected boolean isClipAnimText() {
        return true;
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
        charAnim.setOffsetx(0);
        charAnim.setOffsety(0);
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {

        shake = DensityUtil.dip2px(PlayerConfig.appContext, 3);
        float[] rand = {0, shake, -shake, shake, 0, -shake, 0, shake, shake, 0, shake, 0, shake, 0};

        float[] rf = {0, -shake, 0, 0, shake, -shake, 0, -shake, shake, 0, -shake, shake, -shake, 0};

        // 14 values over 600 ms give 13 steps of about 46 ms each. REVERSE plays the next pass
        // backward, so the offset never jumps.
        ObjectAnimator o1 = ObjectAnimator.ofFloat(charAnim, "offsety", rand);

        o1.setDuration(600);
        o1.setRepeatCount(ObjectAnimator.INFINITE);
        o1.setRepeatMode(ObjectAnimator.REVERSE);

       charAnim.addStartAnim(o1);

        // The x sequence differs from the y sequence, so the character also moves sideways and
        // diagonally.
        ObjectAnimator o11 = ObjectAnimator.ofFloat(charAnim, "offsetx", rf);
        o11.setDuration(600);

        o11.setRepeatCount(ObjectAnimator.INFINITE);
        o11.setRepeatMode(ObjectAnimator.REVERSE);
       charAnim.addStartAnim(o11);



        charAnim.setStartAnimDuration(600);

        charAnim.setForeverLoopAnim(true);
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {

    }

    @Override
    public long getStartAnimDuration() {
        return  600;
    }
}
