/*
 * Sticker listener with hooks for the start and end of a transform and for a sprite being set.
 */
package nobo.svideop.lib.sticker.transform;

import nobo.svideop.lib.sticker.model.StickerSprite;

public interface TouchCallback extends StickerListener {
	/**
	 * 拖动缩放按钮时调用
	 */
	public void onTransformStart();

	public void onSpriteSet(StickerSprite sprite);

	public void onTransformEnd();
}
