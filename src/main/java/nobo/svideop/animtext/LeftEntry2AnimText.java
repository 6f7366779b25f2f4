/*
 * Flies the characters in from the left one at a time, starting with the last character. Each
 * slides from one box width left into its place while its alpha rises from 128 to 255 over 300 ms.
 * The start state is alpha 0, the default state is full alpha, and there is no end animation.
 */
package nobo.svideop.animtext;

import android.animation.ObjectAnimator;

/**
 * 左侧飞入
 */
public class LeftEntry2AnimText extends AnimText {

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
        // With 4 characters, index 3 starts at 0 ms and index 0 starts at 900 ms.
        alphaAnim.setStartDelay((getCharSize()-index-1)*300);
        charAnim.addStartAnim(alphaAnim);


        ObjectAnimator movingAnimX = ObjectAnimator.ofFloat(charAnim,"offsetx",-width,0);
        movingAnimX.setDuration(300);
        movingAnimX.setStartDelay((getCharSize()-index-1)*300);
        charAnim.addStartAnim(movingAnimX);

        // Each character's start phase ends when its own slide ends, for example 1200 ms for index
        // 0 of 4.
        charAnim.setStartAnimDuration((getCharSize()-index-1)*300+300);

    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {

    }

    @Override
    public long getStartAnimDuration() {
        // For 4 characters this gives 1500 ms, and the suggested time adds one more second.
        return 300*getCharSize()+300;
    }

    @Override
    public long getSuggestedTime() {
        return 300*getCharSize()+300+1000;
    }


}
