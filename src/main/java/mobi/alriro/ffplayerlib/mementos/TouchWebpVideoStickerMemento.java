/*
 * Adds the animation file's path to the finger-path sticker snapshot and builds a
 * TouchWebpVideoSticker with that path.
 */
package mobi.alriro.ffplayerlib.mementos;

import mobi.alriro.ffplayerlib.player.PlayerConfig;
import mobi.alriro.ffplayerlib.resource.TouchWebpVideoSticker;
import mobi.alriro.ffplayerlib.resource.VideoSticker;

/**
 * Snapshot of an animated WebP/GIF sticker; it adds the animation's path.
 */
public class TouchWebpVideoStickerMemento extends TouchVideoStickerMemento {

    private static final long serialVersionUID = 1L;

    private String path;

    @Override
    public VideoSticker createVideoSticker() {
        // The path is passed as stored, null if setPath was never called.
        return new TouchWebpVideoSticker(PlayerConfig.appContext, path);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
