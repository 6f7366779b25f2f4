package mobi.alriro.ffplayerlib.resource;

import nobo.svideop.lib.resource.WBRes;

/**
 * A frame in the effect list. framePath names the frame kind, e.g. "open_screen" or "hw_03".
 */
public class FrameRes extends WBRes {
    private String framePath;

    public String getFramePath() {
        return framePath;
    }

    public void setFramePath(String framePath) {
        this.framePath = framePath;
    }
}
