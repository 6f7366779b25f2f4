/*
 * Builds a looping border animation for each character: every character turns on its border and
 * gets a 300 ms border-colour animator toward blue, with start delays staggered 100 ms apart.
 * There is no end animation.
 */
package nobo.svideop.animtext;

import android.animation.ObjectAnimator;

public class BorderChaseAnimText extends AnimText {


    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int charIndex) {

    }

    /**
     * Start delay for the next character's border animator. It grows by 100 after each character
     * is built, and nothing in this class resets it.
     */
    private long delay;

    @Override
    public long getStartAnimDuration() {
        return getSuggestedTime() - 100;
    }

    @Override
    public long getSuggestedTime() {
        // For example, 5 characters give 200*5 + 1200 + 100 = 2300 ms.
        return 200 * getCharSize() + 1200 + 100;
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
        charAnim.setOffsety(0);
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
        charAnim.setOffsety(0);
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int charIndex) {
        ObjectAnimator anim0 = ObjectAnimator.ofInt(charAnim, "borderColor", new int[]{0xFF0000FF,});
        anim0.setDuration(300);
        anim0.setStartDelay(delay + 1000);
        charAnim.addStartAnim(anim0);
        charAnim.setUseBorder(true);

        charAnim.setStartAnimDuration(200 * getCharSize() + 1200 + 100); // 画字母总时间
        charAnim.setForeverLoopAnim(true);
        delay += 100;

    }

    @Override
    protected boolean isClipAnimText() {
        // 独立字符动画
        return false;
    }

}
