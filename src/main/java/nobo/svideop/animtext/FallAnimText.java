/*
 * Drops characters in one after another. Each one's alpha goes from 0x80 to 0xFF while its size
 * offset shrinks from 100 dip to 0 over 300 ms, delayed by 300 ms per index. All characters fade
 * out over the last 100 ms. A character is transparent before its turn and opaque at normal size
 * afterwards.
 */
package nobo.svideop.animtext;

import android.animation.ObjectAnimator;
import android.util.Log;

import mobi.alriro.ffplayerlib.player.PlayerConfig;

import nobo.svideop.lib.sysutillib.DensityUtil;

public class FallAnimText extends AnimText {


    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int charIndex) {
        ObjectAnimator anim4 = ObjectAnimator.ofInt(charAnim, "alpha", new int[]{0xFF, 0});
        anim4.setDuration(100);
        charAnim.addEndAnim(anim4);
        charAnim.setEndAnimDuration(anim4.getDuration() + anim4.getStartDelay()); // 画字母总时间
    }

    @Override
    protected boolean isClipAnimText() {
        return false;
    }

    @Override
    public long getStartAnimDuration() {
        return 300 * getCharSize();
    }

    @Override
    public long getSuggestedTime() {
        // For example, 4 characters give 1200 + 300 + 1000 = 2500 ms, of which the start animators
        // take 1200.
        return 300 * getCharSize() + 300 + 1000;
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
        charAnim.setAlpha(0xFF);
        charAnim.setOffsetSize(0);

    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
        // 默认透明
        charAnim.setAlpha(0);

    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int charIndex) {
        ObjectAnimator anim2 = ObjectAnimator.ofInt(charAnim, "alpha", new int[]{0x80, 0xFF});
        anim2.setDuration(300);
        anim2.setStartDelay(300 * charIndex); // 写死
        charAnim.addStartAnim(anim2);

        ObjectAnimator anim3 = ObjectAnimator.ofFloat(charAnim, "offsetSize", new float[]{DensityUtil.dipToPx(PlayerConfig.appContext,100.0f), 0});
        Log.i("tag", "onBuilderStartAnimation: " + charAnim.getaChar());
        anim3.setDuration(300);
        anim3.setStartDelay(300 * charIndex); // 写死
        charAnim.addStartAnim(anim3);

        // Character index 2 gets a 600 ms delay, so this is 900. Before 600 ms both animators are
        // skipped, and iniStartCharAnimState keeps it transparent.
        charAnim.setStartAnimDuration(anim2.getDuration() + anim2.getStartDelay()); // 画字母总时间
    }

}
