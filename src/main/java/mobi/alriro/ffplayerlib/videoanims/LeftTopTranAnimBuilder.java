package mobi.alriro.ffplayerlib.videoanims;

/**
 * The zoomed photo slides up and to the left (GL y points up).
 */
public class LeftTopTranAnimBuilder extends VideoAnimBuilder {
    @Override
    protected void apply(float fraction) {
        float range = ANIM_SCALE - 1f;
        float shift = range - 2 * range * fraction;
        setCrop(ANIM_SCALE, shift, -shift);
    }
}
