package mobi.alriro.ffplayerlib.mementos;

import mobi.alriro.ffplayerlib.resource.VideoSticker;

/**
 * Snapshot of a sticker; each kind of sticker builds its own sticker back.
 */
public abstract class VideoStickerMemento extends ObjectMemento {

    private static final long serialVersionUID = 1L;

    public boolean contains(VideoSticker sticker) {
        return sticker != null && sticker.getOriginatorMark() == getOriginatorMark();
    }

    public abstract VideoSticker createVideoSticker();
}
