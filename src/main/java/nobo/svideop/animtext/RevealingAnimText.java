/*
 * Fades the characters in in random order. When the first character is built it makes a random
 * permutation of the positions. Each character's 400 ms linear fade then waits 400 ms times its
 * slot in that permutation. At the end all characters fade out together over 100 ms.
 */
package nobo.svideop.animtext;

import android.animation.ObjectAnimator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RevealingAnimText extends AnimText {


    private List<Integer> container;
    /**
     * Holds a random permutation of 0 to count − 1, where character i uses slot randoms.get(i). It
     * is built once and then kept, so later builds reuse the same order.
     */
    private List<Integer> randoms;
    private int temp;

    public RevealingAnimText() {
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


        // The list is built only when index 0 comes first and no list exists yet. Every other
        // index needs at least index + 1 entries in it.
        if(index==0&&randoms==null){

            // random permutation of the character positions
            randoms = new ArrayList<>();

            Random r = new Random();
            int c = 0;
            while(c<getCharSize()){

                // Keeps drawing until it gets a position not yet used, so the last slots can take
                // many draws.
                while(true){
                    temp = r.nextInt(getCharSize());
                    if(!randoms.contains(temp)){
                        randoms.add(temp);
                        break;
                    }
                }
                c++;
            }
        }

        ObjectAnimator alphaAnim = ObjectAnimator.ofInt(charAnim, "alpha", 0, 255);
        alphaAnim.setDuration(400);
        alphaAnim.setInterpolator(new LinearInterpolator());
        // With 3 characters and order [2, 0, 1], index 0 fades from 800 to 1200 ms, index 1 from 0
        // to 400 ms, and index 2 from 400 to 800 ms.
        alphaAnim.setStartDelay(randoms.get(index)*400);

        charAnim.addStartAnim(alphaAnim);
        // For 3 characters this is 1300 + 400 × 4 = 2900 ms.
        charAnim.setStartAnimDuration(1200+100+400*(randoms.size()+1));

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
        // Reads randoms, so onBuilderStartAnimation must run first; before that the field is null.
        return 1200+100+400*(randoms.size()+1);
    }


}
