package nobo.svideop.lib.filter.gpu.transitions;

/**
 * The incoming picture wipes in from the top edge.
 */
public class GPUImageWipeDownFilter extends GPUImageTransitionFilter {

    public GPUImageWipeDownFilter() {
        super(wipeShader("1.0 - q.y"));
    }
}
