/*
 * Callback a caller implements to start its own feedback flow.
 */
package nobo.svideop.lib.rate;

public interface OnFeedbackListener {
    void startFeedback();
}
