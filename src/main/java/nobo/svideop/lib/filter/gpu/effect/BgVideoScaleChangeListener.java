package nobo.svideop.lib.filter.gpu.effect;

/**
 * Filter that follows the scale of the video over its background on each axis.
 */
public interface BgVideoScaleChangeListener {
    void onXScale(float scale);

    void onYScale(float scale);
}
