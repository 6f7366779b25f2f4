/*
 * Sticker listener with one more callback that receives the selected StickerItem.
 */
package nobo.svideop.lib.sticker.transform;

import nobo.svideop.lib.sticker.model.StickerItem;

public interface ItemSelectListener extends StickerListener {
	public void onItemSelected(StickerItem textItem);

}
