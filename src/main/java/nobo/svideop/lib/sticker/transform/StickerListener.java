/*
 * Callbacks for: no sticker selected, a sticker selected, the edit button clicked, a double click,
 * and an image pressed with its item.
 */
package nobo.svideop.lib.sticker.transform;

import nobo.svideop.lib.sticker.model.StickerItem;

public interface StickerListener {
	//当没有选中图片的时候调用
	public void noStickerSelected();

	//当选中图片时触发
	public void stickerSelected(StickerItem item);

	public void editButtonClicked();

	public void onDoubleClicked();

	public void onImageDown(StickerItem item);

}
