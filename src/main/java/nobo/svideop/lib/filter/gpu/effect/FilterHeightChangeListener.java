package nobo.svideop.lib.filter.gpu.effect;

/**
 * Filter that needs the canvas height in pixels.
 */
public interface FilterHeightChangeListener {
    void setHeight(float height);
}
