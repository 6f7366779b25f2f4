package mobi.alriro.ffplayerlib.videoanims;

/**
 * Zoom in: from the whole photo to ANIM_SCALE on its centre.
 */
public class ZoomBigAnimBuilder extends VideoAnimBuilder {
    @Override
    protected void apply(float fraction) {
        setCrop(1f + (ANIM_SCALE - 1f) * fraction, 0f, 0f);
    }
}
