/*
 * Fades the characters in one after another in reading order. Each fade takes 100 ms, and each
 * character starts 100 ms after the one before. At the end all characters fade out together over
 * 100 ms.
 */
package nobo.svideop.animtext;

import android.animation.ObjectAnimator;

public class RevealAnimText extends AnimText {

    public RevealAnimText() {
    }

    @Override
    protected boolean isClipAnimText() {
        return false;
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
        charAnim.setAlpha(0);
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
        charAnim.setAlpha(255);
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {
        ObjectAnimator alphaAnim = ObjectAnimator.ofInt(charAnim, "alpha", 0, 255);
        alphaAnim.setDuration(100);
        // Index 3 starts at 300 ms and is fully shown at 400 ms, which is the duration recorded
        // for it below.
        alphaAnim.setStartDelay(index*100);

        charAnim.addStartAnim(alphaAnim);
        charAnim.setStartAnimDuration(100+100*index);

    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {

        ObjectAnimator alphaAnim = ObjectAnimator.ofInt(charAnim, "alpha", 255, 0);
        alphaAnim.setDuration(100);

        charAnim.addEndAnim(alphaAnim);
        charAnim.setEndAnimDuration(100);
    }

    @Override
    public long getStartAnimDuration() {
        // For 5 characters this is 700 ms, and the suggested time for the same text is 1600 ms.
        return 200+100* getCharSize();
    }

    @Override
    public long getSuggestedTime() {
        return 100*getCharSize()+100+1000;
    }
}
