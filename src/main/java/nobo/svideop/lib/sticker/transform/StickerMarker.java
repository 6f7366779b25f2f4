/*
 * Marker interface with no methods, used only to tag implementing types.
 */
package nobo.svideop.lib.sticker.transform;

public interface StickerMarker {
}
