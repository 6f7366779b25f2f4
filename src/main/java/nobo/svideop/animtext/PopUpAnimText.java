package nobo.svideop.animtext;

import android.animation.ObjectAnimator;
import android.graphics.Canvas;

public class PopUpAnimText extends AnimText {
    /**
     * A single scale shared by all characters and applied to the whole canvas in onDraw. It is 1
     * until an animator sets it.
     */
    private float whScale = 1f;

    public PopUpAnimText() {
    }

    @Override
    protected boolean isClipAnimText() {
        return false;
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
        charAnim.setAlpha(255);
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
        charAnim.setAlpha(255);
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {

        // This animates this object, not the character, so each character adds another animator on
        // the same whScale. It bounces 1 → 1.3 → 1 → 1.2 → 1 over one second.
        ObjectAnimator scaleAnim = ObjectAnimator.ofFloat(this, "whScale", 1,1.3f,1f,1.2f,1);
        scaleAnim.setDuration(1000);
        ObjectAnimator alphaAnim = ObjectAnimator.ofInt(charAnim, "alpha", 0, 255);
        alphaAnim.setDuration(1000);

        charAnim.addStartAnim(scaleAnim);
        charAnim.addStartAnim(alphaAnim);
        charAnim.setStartAnimDuration(1000);
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {

        // On exit the text swells to 1.3 and then collapses to nothing.
        ObjectAnimator scaleAnim = ObjectAnimator.ofFloat(this, "whScale", 1,1.3f,0);
        scaleAnim.setDuration(1000);
        ObjectAnimator alphaAnim = ObjectAnimator.ofInt(charAnim, "alpha", 255, 0);
        alphaAnim.setDuration(1000);

        charAnim.addEndAnim(scaleAnim);
        charAnim.addEndAnim(alphaAnim);
        charAnim.setEndAnimDuration(1000);
    }

    @Override
    public void onDraw(Canvas c, long dt) {
        // Scales about the box centre before any character draws. Until an animator runs, whScale
        // of 1 draws at full size.
        c.scale(whScale, whScale, width / 2, height / 2);
        for (CharAnim charAnim : charAnimList) {
            charAnim.onDraw(c, dt);
        }
    }



    public float getWhScale() {
        return whScale;
    }

    public void setWhScale(float whScale) {
        this.whScale = whScale;

    }

    @Override
    public long getStartAnimDuration() {
        return 1500;
    }
}
