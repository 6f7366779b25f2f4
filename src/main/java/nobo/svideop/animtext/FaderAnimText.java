/*
 * Fades each character in over 200 ms while its blur falls from 1.2 dip to 0 over 1000 ms, then
 * reverses both near the end of the text. Between the two phases a character is fully opaque and
 * sharp. Every character shares the same timing, with no per-index delay.
 */
package nobo.svideop.animtext;

import android.animation.ObjectAnimator;

import mobi.alriro.ffplayerlib.player.PlayerConfig;

import nobo.svideop.lib.sysutillib.DensityUtil;

public class FaderAnimText extends AnimText{


    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int charIndex) {
        ObjectAnimator anim0 = ObjectAnimator.ofInt(charAnim, "alpha", new int[]{0xFF, 0});
        anim0.setDuration(300);
        anim0.setStartDelay(700);
        charAnim.addEndAnim(anim0);
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(charAnim, "blurRadius", new float[]{0,
                DensityUtil.dipToPx(PlayerConfig.appContext,1.2f)});
        anim1.setDuration(1000);
        charAnim.addEndAnim(anim1);
        // The end window is 300 + 700 = 1000 ms. Alpha holds at 255 for the first 700 ms and drops
        // over the last 300, while the blur rises across the whole window.
        charAnim.setEndAnimDuration(anim0.getDuration() + anim0.getStartDelay()); // 画字母总时间

    }

    @Override
    protected boolean isClipAnimText() {
        return false;
    }

    @Override
    public long getStartAnimDuration() {
        return 1000;
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
        charAnim.setAlpha(255);
        charAnim.setBlurRadius(0);

    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
        charAnim.setAlpha(0);
        // The same 1.2 dip the start blur animator begins from, so there is no jump when it takes
        // over.
        charAnim.setBlurRadius(DensityUtil.dipToPx(PlayerConfig.appContext,1.2f));
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int charIndex) {
        ObjectAnimator anim2 = ObjectAnimator.ofInt(charAnim, "alpha", new int[]{0,0xFF});
        anim2.setDuration(200);
        charAnim.addStartAnim(anim2);
        ObjectAnimator anim3 = ObjectAnimator.ofFloat(charAnim, "blurRadius", new float[]{DensityUtil.dipToPx(PlayerConfig.appContext,1.2f),0});
        anim3.setDuration(1000);
        charAnim.addStartAnim(anim3);

        // The 1000 ms blur animator sets the start duration. Alpha is already at 255 after 200 ms.
        charAnim.setStartAnimDuration(anim3.getDuration() + anim3.getStartDelay()); // 画字母总时间

    }

}
