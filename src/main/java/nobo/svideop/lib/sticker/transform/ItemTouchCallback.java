/*
 * Selection listener with one more callback for when the item is released.
 */
package nobo.svideop.lib.sticker.transform;

public interface ItemTouchCallback extends ItemSelectListener {
	public void onItemReleased();
}
