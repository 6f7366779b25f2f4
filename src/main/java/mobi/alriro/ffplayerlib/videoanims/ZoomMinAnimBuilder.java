package mobi.alriro.ffplayerlib.videoanims;

/**
 * Zoom out: from ANIM_SCALE on the centre back to the whole photo.
 */
public class ZoomMinAnimBuilder extends VideoAnimBuilder {
    @Override
    protected void apply(float fraction) {
        setCrop(ANIM_SCALE - (ANIM_SCALE - 1f) * fraction, 0f, 0f);
    }
}
