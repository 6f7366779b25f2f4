/*
 * Flies the characters in from the left in reading order, each starting 100 ms after the one
 * before. Each slides from one box width left into its place while its alpha rises from 128 to 255
 * over 300 ms. The start state is alpha 0, the default state is full alpha, and there is no end
 * animation.
 */
package nobo.svideop.animtext;

import android.animation.ObjectAnimator;

/**
 * 左侧飞入
 */
public class LeftEntryAnimText extends AnimText {

    private CharAnim charAnim;


    @Override
    protected boolean isClipAnimText() {
        return false;
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
        charAnim.setAlpha(0);
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim ) {

        charAnim.setAlpha(255);
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {
        this.charAnim = charAnim;




        ObjectAnimator alphaAnim = ObjectAnimator.ofInt(charAnim,"alpha",128,255);
        alphaAnim.setDuration(300);
        // Index 0 starts at once and index 3 at 300 ms, so the 300 ms slides overlap into a wave.
        alphaAnim.setStartDelay(index*100);
        charAnim.addStartAnim(alphaAnim);


        ObjectAnimator movingAnimX = ObjectAnimator.ofFloat(charAnim,"offsetx",-width,0);
        movingAnimX.setDuration(300);
        movingAnimX.setStartDelay(index*100);
        charAnim.addStartAnim(movingAnimX);


        // For index 3 this records 3 × 300 + 300 = 1200 ms.
        charAnim.setStartAnimDuration(index*300+300);
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {

    }

    @Override
    public long getStartAnimDuration() {
        return 300*getCharSize()+300;
    }

    @Override
    public long getSuggestedTime() {
        return 300*getCharSize()+300+1000;
    }
}
