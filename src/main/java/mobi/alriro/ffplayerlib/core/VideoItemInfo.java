/*
 * Holds the metadata of one media item and its trimmed frame range as plain fields with accessors,
 * on top of MediaItemInfo's id, path and type. equals and hashCode both work from path alone, so
 * items with the same path collapse into one entry in hash sets and maps, whatever their other
 * fields hold.
 */
package mobi.alriro.ffplayerlib.core;

/**
 * A video from the media store or the file picker, with the frame range chosen on the trim
 * screen. Two items are equal when their paths are.
 */
public class VideoItemInfo extends MediaItemInfo {
    private String title;
    private String album;
    private String artist;
    private String name;
    private String mimeType;
    private long size;
    private long duration;
    private String addedTime;
    private boolean video;
    private boolean readIcon;
    /**
     * Both frame indices start at 0 and are set only through their setters.
     */
    private int startFrameIndex;
    private int endFrameIndex;

    /**
     * Only the type is set here. The path and every field of this class keep their Java defaults
     * until setters run.
     */
    public VideoItemInfo() {
        type = TYPE_VIDEO;
    }

    /**
     * video, readIcon, addedTime and the frame range keep their defaults here. The video flag
     * stays false while type is TYPE_VIDEO; only setVideo ties the two together.
     */
    public VideoItemInfo(int id, String title, String album, String artist, String name,
                         String mimeType, String path, long size, long duration) {
        super(id, path, TYPE_VIDEO);
        this.title = title;
        this.album = album;
        this.artist = artist;
        this.name = name;
        this.mimeType = mimeType;
        this.size = size;
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDuration() {
        return duration;
    }

    public String getAddedTime() {
        return addedTime;
    }

    public void setAddedTime(String addedTime) {
        this.addedTime = addedTime;
    }

    public boolean isVideo() {
        return video;
    }

    /**
     * Also sets the item type, so a photo read back from JSON is not taken for a video.
     */
    public void setVideo(boolean video) {
        this.video = video;
        type = video ? TYPE_VIDEO : TYPE_PHOTO;
    }

    public boolean isReadIcon() {
        return readIcon;
    }

    public void setReadIcon(boolean readIcon) {
        this.readIcon = readIcon;
    }

    public int getStartFrameIndex() {
        return startFrameIndex;
    }

    public void setStartFrameIndex(int startFrameIndex) {
        this.startFrameIndex = startFrameIndex;
    }

    public int getEndFrameIndex() {
        return endFrameIndex;
    }

    public void setEndFrameIndex(int endFrameIndex) {
        this.endFrameIndex = endFrameIndex;
    }

    /**
     * Title, size, duration and the frame range are ignored, so the same file trimmed two ways
     * counts as one item. Two items that both have a null path are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof VideoItemInfo)) {
            return false;
        }
        String other = ((VideoItemInfo) o).path;
        return path == null ? other == null : path.equals(other);
    }

    /**
     * Kept consistent with equals by hashing the path alone; a null path hashes to 0, matching the
     * null case in equals.
     */
    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
