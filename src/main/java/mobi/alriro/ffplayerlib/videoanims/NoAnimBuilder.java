package mobi.alriro.ffplayerlib.videoanims;

/**
 * No motion: the photo is shown whole and still.
 */
public class NoAnimBuilder extends VideoAnimBuilder {
    @Override
    protected void apply(float fraction) {
        setCrop(1f, 0f, 0f);
    }
}
