package nobo.svideop.lib.filter.gpu.transitions;

/**
 * The incoming picture wipes in from the left edge.
 */
public class GPUImageWipeRightFilter extends GPUImageTransitionFilter {

    public GPUImageWipeRightFilter() {
        super(wipeShader("q.x"));
    }
}
