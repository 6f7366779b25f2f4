/*
 * Touch callback with one more notification that rendering has changed.
 */
package nobo.svideop.lib.sticker.transform;

public interface RenderCallback extends TouchCallback {
	public void onRenderChanged();
}
