/*
 * Spins the characters in over one second: alpha rises from 30 to 255, scale falls from 6 to 1,
 * and rotation runs from −360 to 0. The end animation shrinks the characters to 0, spins them
 * again and fades them out. onDraw scales and rotates the whole canvas about the box centre, using
 * the values of the last character built.
 */
package nobo.svideop.animtext;

import android.animation.ObjectAnimator;
import android.graphics.Canvas;

public class RotateAnimText extends AnimText {

    /**
     * Holds the last character passed to onBuilderStartAnimation. onDraw uses its scale and
     * rotation for the whole text.
     */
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
    protected void iniDefaultCharAnimState(CharAnim charAnim) {

        charAnim.setAlpha(255);
        // Resets the scale so the default state draws at normal size.
        charAnim.setScaleSize(1);
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {
        this.charAnim = charAnim;


        ObjectAnimator alphaAnim = ObjectAnimator.ofInt(charAnim, "alpha", 30, 255);
        alphaAnim.setDuration(1000);

        charAnim.addStartAnim(alphaAnim);


        ObjectAnimator sizeAnim = ObjectAnimator.ofFloat(charAnim, "scaleSize", 6f, 1);
        sizeAnim.setDuration(1000);

        charAnim.addStartAnim(sizeAnim);
        ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(charAnim, "rotate", -360, 0);
        rotateAnim.setDuration(1000);

        charAnim.addStartAnim(rotateAnim);
        charAnim.setStartAnimDuration(1000);
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {

        ObjectAnimator sA = ObjectAnimator.ofFloat(charAnim, "scaleSize", 1, 0);
        sA.setDuration(1000);
        charAnim.addEndAnim(sA);

        // Runs the same −360 to 0 as the start, so it turns in the same direction.
        ObjectAnimator rA = ObjectAnimator.ofFloat(charAnim, "rotate", -360, 0);
        rA.setDuration(1000);
        charAnim.addEndAnim(rA);

        ObjectAnimator alphaAnim = ObjectAnimator.ofInt(charAnim, "alpha", 255, 0);
        alphaAnim.setDuration(1000);

        charAnim.addEndAnim(alphaAnim);


        charAnim.setEndAnimDuration(1000);

    }

    @Override
    public void onDraw(Canvas c, long dt) {

        // The field is null until the first start animation is built. Until then the canvas is
        // drawn without scaling or rotation.
        if (charAnim != null) {
            // Both transforms pivot on the box centre, so at scale 6 the text grows six times
            // about the middle.
            c.scale(charAnim.getScaleSize(), charAnim.getScaleSize(), width / 2, height / 2);
            c.rotate(charAnim.getRotate(), width / 2, height / 2);
        }
        super.onDraw(c, dt);
    }

    @Override
    public long getStartAnimDuration() {
        return 1000;
    }

    @Override
    public long getSuggestedTime() {
        return 1000;
    }
}
