/*
 * Moves every character vertically over one second: in from one height above (offsety -height to
 * 0) and out by one height downward (0 to height). No stagger is applied, so all characters move
 * together; isClipAnimText returns true and the state hooks leave characters unchanged.
 */
package nobo.svideop.animtext;

import android.animation.ObjectAnimator;

/**
 * 垂直平行移动
 */
public class VerTranAnimText extends AnimText {
    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int i) {
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(charAnim,"offsety",new float[]{0,height});
        animator2.setDuration(1000);
        charAnim.addEndAnim(animator2);
        charAnim.setEndAnimDuration(1000);
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int i) {
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(charAnim,"offsety",new float[]{-height,0});
        animator2.setDuration(1000);
        charAnim.addStartAnim(animator2);
        charAnim.setStartAnimDuration(1000);
    }

    @Override
    public long getStartAnimDuration() {
        return 1000;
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

    }
}
