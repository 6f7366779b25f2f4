/*
 * Counts how often an AnimText subclass builds its per-character start animations and how often
 * one of their animators writes a value, to show that repeated init calls with the same size or
 * duration do not rebuild. The animations are rebuilt once more after the start, end and duration
 * are set, and that rebuild replaces the old ones, because one draw moves each character's
 * animator just once. A second check drives the 3D style through AnimTextSticker and reads its
 * depth translation halfway through.
 */
package nobo.svideop.animtext;

import static org.junit.Assert.assertEquals;

import android.animation.ObjectAnimator;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import mobi.alriro.ffplayerlib.player.PlayerConfig;
import nobo.svideop.lib.sysutillib.DensityUtil;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class AnimTextTest {

    /** A style like Camera3DAnimText: its start animation lasts the whole duration. */
    public static class ProbeAnimText extends AnimText {
        /**
         * builds counts onBuilderStartAnimation calls and sets counts setProbe calls; neither is
         * ever reset.
         */
        int builds, sets;

        /**
         * ObjectAnimator finds this setter by reflection from the property name "probe"; the value
         * is ignored and only the call is counted.
         */
        public void setProbe(float v) {
            sets++;
        }

        @Override
        public long getStartAnimDuration() {
            return time;
        }

        @Override
        protected boolean isClipAnimText() {
            return false;
        }

        @Override
        protected void iniDefaultCharAnimState(CharAnim charAnim) {
        }

        @Override
        protected void iniStartCharAnimState(CharAnim charAnim) {
        }

        @Override
        protected void onBuilderStartAnimation(CharAnim charAnim, int charIndex) {
            builds++;
            // Animates the probe from 0 to 1 over the inherited time, so the start animation spans
            // the whole text time.
            ObjectAnimator anim = ObjectAnimator.ofFloat(this, "probe", 0, 1);
            anim.setDuration(time);
            charAnim.addStartAnim(anim);
            charAnim.setStartAnimDuration(time);
        }

        @Override
        protected void onBuilderEndAnimation(CharAnim charAnim, int charIndex) {
        }
    }

    @Test
    public void buildersRunOnceAndAgainWhenTheDurationIsKnown() {
        PlayerConfig.appContext = RuntimeEnvironment.getApplication();
        ProbeAnimText probe = new ProbeAnimText();
        probe.addCharAnim(new CharAnim("a", probe));
        probe.addCharAnim(new CharAnim("b", probe));
        probe.initAnimText(100, 40);
        // Two characters give builds == 2, so the second identical init adds nothing.
        probe.initAnimText(100, 40);
        assertEquals(2, probe.builds);
        probe.setStartTime(0);
        probe.setEndTime(2000);
        probe.setDuration(2000);
        // builds rises by exactly 2, one per character, for all four setters together, so the
        // repeated equal duration does not rebuild again.
        probe.setDuration(2000);
        assertEquals(4, probe.builds);
        // One draw moves each character's animator once: the rebuild replaced, not added.
        probe.onDraw(new Canvas(Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888)), 500);
        assertEquals(2, probe.sets);

        // Through the sticker: the 3D style tilts away over the whole text time, so halfway
        // through it has moved half of its 80dp.
        AnimTextSticker sticker = new AnimTextSticker(RuntimeEnvironment.getApplication());
        // The sticker creates the AnimText of the given class for "Hi" and hands it back through
        // getAnimText.
        sticker.setTextContext("Hi", Camera3DAnimText.class);
        sticker.setStartTime(0);
        sticker.setEndTime(2000);
        Camera3DAnimText anim = (Camera3DAnimText) sticker.getAnimText();
        anim.onDraw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)), 1000);
        // 1000 ms of a 2000 ms text is 0.5 of the way, so the expected depth is 80dp in pixels
        // times 0.5, and 1 px of slack covers dip rounding.
        assertEquals(DensityUtil.dipToPx(RuntimeEnvironment.getApplication(), 80) / 2f, anim.getTranslateZ(), 1f);
    }
}
