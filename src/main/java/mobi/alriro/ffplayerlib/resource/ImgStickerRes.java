package mobi.alriro.ffplayerlib.resource;

/**
 * A still image sticker. addTime orders the user's own stickers by when they were made.
 */
public class ImgStickerRes extends VideoStickerRes {
    private long addTime;

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }
}
