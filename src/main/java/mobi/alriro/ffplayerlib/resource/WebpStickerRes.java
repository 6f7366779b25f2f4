package mobi.alriro.ffplayerlib.resource;

/**
 * An animated WebP sticker; webpPath is its asset path.
 */
public class WebpStickerRes extends VideoStickerRes {
    private String webpPath;

    public String getWebpPath() {
        return webpPath;
    }

    public void setWebpPath(String webpPath) {
        this.webpPath = webpPath;
    }
}
