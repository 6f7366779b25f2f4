/*
 * Gives every character a neon effect that loops forever. On the same two-second period it cycles
 * its colour through fourteen hex colours, pulses its alpha and grows its size factor. There is no
 * end animation, and the reported start duration equals that period.
 */
package nobo.svideop.animtext;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

/**
 * 霓虹文字
 */
public class HypercolorAnimText extends AnimText {


    @Override
    protected boolean isClipAnimText() {
        return false;
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {

    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {

    }


    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {


        // With 14 stops over 2000 ms, each of the 13 segments takes about 154 ms. RESTART jumps
        // from the last colour straight back to the first.
        ObjectAnimator colorAnim = ObjectAnimator.ofObject(charAnim, "colorGradual",
                new ColorEvaluator(), "#008DFA", "#0003FF", "#9000FF", "#FE00FF", "#FF0093",
                "#FF3027", "#FF6926", "#FFC157", "#FFFF67", "#00FF39", "#00EC47", "#00F8B8",
                "#00F6E7", "#00CCF0");
        colorAnim.setDuration(2000);
        colorAnim.setRepeatCount(ValueAnimator.INFINITE);
        colorAnim.setRepeatMode(ValueAnimator.RESTART);
        charAnim.addStartAnim(colorAnim);
        charAnim.setStartAnimDuration(2000);
        charAnim.setForeverLoopAnim(true);


        // Alpha dips to 150 twice per period, with keyframes at 0, 500, 1000, 1500 and 2000 ms, so
        // the pulse repeats every second.
        ObjectAnimator alphaAnim = ObjectAnimator.ofInt(charAnim, "alpha", 255, 150,255,150,255);
        alphaAnim.setDuration(2000);
       alphaAnim.setRepeatCount(ValueAnimator.INFINITE);
        alphaAnim.setRepeatMode(ValueAnimator.RESTART);
        charAnim.addStartAnim(alphaAnim);
        charAnim.setStartAnimDuration(2000);
        charAnim.setForeverLoopAnim(true);

        // The size factor grows from 0.85 to 1. RESTART snaps it back to 0.85 at the start of each
        // period, so it does not shrink smoothly.
        ObjectAnimator sizeAnim = ObjectAnimator.ofFloat(charAnim,"offsetSize",0.85f,1f);
        sizeAnim.setDuration(2000);
      sizeAnim.setRepeatCount(ValueAnimator.INFINITE);
        sizeAnim.setRepeatMode(ObjectAnimator.RESTART);
        charAnim.addStartAnim(sizeAnim);
        charAnim.setStartAnimDuration(2000);
        charAnim.setForeverLoopAnim(true);


    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {

    }

    @Override
    public long getStartAnimDuration() {
        return 2000;
    }
}
