/*
 * Each character enters by shrinking from six times to normal scale while alpha rises from 30 to
 * 255 over one second, and exits by scaling from 1 to 0 while fading out. The start state is fully
 * transparent and the default state opaque at scale 1. onDraw also scales the whole canvas about
 * its centre before the base class draws.
 */
package nobo.svideop.animtext;

import android.animation.ObjectAnimator;
import android.graphics.Canvas;

/**
 * z轴淡入淡出 效果
 */
public class ZoomAnimText extends AnimText {


    @Override
    protected boolean isClipAnimText() {
        return false;
    }

    @Override
    public long getStartAnimDuration() {
        return 300*getCharSize();
    }

    @Override
    public long getSuggestedTime() {
        // The suggested time adds 300 ms and the 1000 ms exit to 300 ms per getCharSize().
        return 300+300*getCharSize()+1000;
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
        charAnim.setAlpha(0);
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
        charAnim.setAlpha(255);
        charAnim.setScaleSize(1);
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int i) {
        ObjectAnimator anim =ObjectAnimator.ofFloat(charAnim,"scaleSize",new float[]{1,0});
        anim.setDuration(1000);
        charAnim.addEndAnim(anim);

        ObjectAnimator animator = ObjectAnimator.ofInt(charAnim,"alpha",new int[]{255,0});
        animator.setDuration(1000);
        charAnim.addEndAnim(animator);



        charAnim.setEndAnimDuration(1000);
    }

    /**
     * Overwritten on every onBuilderStartAnimation call, so it holds the character built last, and
     * onDraw scales by that character's current scale.
     */
    private CharAnim charAnim;
    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int i) {
        this.charAnim = charAnim;
        ObjectAnimator animator = ObjectAnimator.ofInt(charAnim,"alpha",new int[]{30,255});
        animator.setDuration(1000);
        charAnim.addStartAnim(animator);

        ObjectAnimator anim =ObjectAnimator.ofFloat(charAnim,"scaleSize",new float[]{6,1});
        anim.setDuration(1000);
        charAnim.addStartAnim(anim);

        charAnim.setStartAnimDuration(1000);
    }


    @Override
    public void onDraw(Canvas canvas, long currentPlayTime) {
        if(charAnim!=null) {
            canvas.scale(charAnim.getScaleSize(), charAnim.getScaleSize(), width / 2f, height / 2f);
        }
        super.onDraw(canvas, currentPlayTime);
    }
}
