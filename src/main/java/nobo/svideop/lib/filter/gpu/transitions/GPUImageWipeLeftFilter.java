package nobo.svideop.lib.filter.gpu.transitions;

/**
 * The incoming picture wipes in from the right edge.
 */
public class GPUImageWipeLeftFilter extends GPUImageTransitionFilter {

    public GPUImageWipeLeftFilter() {
        super(wipeShader("1.0 - q.x"));
    }
}
