/*
 * Sticker listener with one more callback, a reset notification.
 */
package nobo.svideop.lib.sticker.transform;

public interface TransformCallback extends StickerListener {

	public void onReset();
}
