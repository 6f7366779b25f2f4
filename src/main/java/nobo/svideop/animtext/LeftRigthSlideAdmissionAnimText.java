/*
 * Slides the characters in toward the middle. Those before the middle start further left and those
 * after it start further right, and each reaches its place in 1100 ms while fading in over 100 ms.
 * The start distance grows with both the distance from the middle and the character count.
 */
package nobo.svideop.animtext;

import android.animation.ObjectAnimator;

public class LeftRigthSlideAdmissionAnimText extends AnimText {

    public LeftRigthSlideAdmissionAnimText() {
    }

    @Override
    protected boolean isClipAnimText() {
        return false;
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
        charAnim.setOffsety(0);
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
        charAnim.setOffsety(0);
    }

    @Override
    protected void onBuilderStartAnimation(final CharAnim charAnim, int index) {

        // c is the middle index, and isEvenCount is true when the character count is even.
        int c = getCharSize()/2;
        boolean isEvenCount = getCharSize()%2==0;

        ObjectAnimator oax = null;
        if(isEvenCount){
            if(index<c){
                // With 4 characters the step is 4 × 4 = 16, so index 0 (i = 2) starts at −32 and
                // index 1 (i = 1) starts at −16.
                int i = getCharSize()/2-index;
                oax = ObjectAnimator.ofFloat(charAnim, "offsetx", -(i*(getCharSize()*4)), 0);
            } else {
                // The + 1 mirrors the left half: index 2 starts at 16 and index 3 at 32.
                int i = index - c+1;
                oax = ObjectAnimator.ofFloat(charAnim, "offsetx", (i*(getCharSize()*4)), 0);
            }
        }else{
            if(index<c){
                int i = getCharSize()/2-index;
                oax = ObjectAnimator.ofFloat(charAnim, "offsetx", -(i*(getCharSize()*4)), 0);
            } else if(index==c){
                // With an odd count the middle character, for example index 2 of 5, does not move.
                oax = ObjectAnimator.ofFloat(charAnim, "offsetx", 0, 0);
            }else if(index>=c){
                // Here there is no + 1, because the middle index was handled above. With 5
                // characters the step is 20, so index 3 starts at 20 and index 4 at 40, matching
                // indices 1 and 0 on the left.
                int i = index - c;
                oax = ObjectAnimator.ofFloat(charAnim, "offsetx", (i*(getCharSize()*4)), 0);
            }

        }


        ObjectAnimator alphaAnim = ObjectAnimator.ofInt(charAnim, "alpha", 0, 255);
        alphaAnim.setDuration(100);
        charAnim.addStartAnim(alphaAnim);

        if(oax!=null) {
            oax.setDuration(1100);
            charAnim.addStartAnim(oax);
        }
        // For 4 characters this records 10000 ms.
        charAnim.setStartAnimDuration(2000* getCharSize()+2000);

    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {

    }

    @Override
    public long getStartAnimDuration() {
        return getSuggestedTime()-100;
    }

    @Override
    public long getSuggestedTime() {
        // For 4 characters this is 1200 + 800 + 100 = 2100 ms, and the start duration is 100 ms
        // less.
        return 100*3*4+(getCharSize()*200)+100;
    }
}
