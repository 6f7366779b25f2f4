package nobo.svideop.lib.filter.gpu.effect;

/**
 * Filter whose picture follows the play time (ms since its part started).
 */
public interface FilterTimeChangeListener {
    void setTime(float time);
}
