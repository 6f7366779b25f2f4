package nobo.svideop.lib.filter.gpu.transitions;

/**
 * The incoming picture wipes in from the bottom edge.
 */
public class GPUImageWipeUpFilter extends GPUImageTransitionFilter {

    public GPUImageWipeUpFilter() {
        super(wipeShader("q.y"));
    }
}
