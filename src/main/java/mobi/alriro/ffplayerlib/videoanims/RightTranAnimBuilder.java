package mobi.alriro.ffplayerlib.videoanims;

/**
 * The zoomed photo slides to the right: its shift goes from -(ANIM_SCALE - 1) to +(ANIM_SCALE - 1).
 */
public class RightTranAnimBuilder extends VideoAnimBuilder {
    @Override
    protected void apply(float fraction) {
        float range = ANIM_SCALE - 1f;
        setCrop(ANIM_SCALE, -range + 2 * range * fraction, 0f);
    }
}
