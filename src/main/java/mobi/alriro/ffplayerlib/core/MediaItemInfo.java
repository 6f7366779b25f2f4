package mobi.alriro.ffplayerlib.core;

/**
 * One picked gallery item: a photo or a video. Items travel between screens as Gson JSON, so the
 * kind is a plain field: an item read back from JSON keeps its type.
 */
public class MediaItemInfo {
    public static final int TYPE_PHOTO = 1;
    public static final int TYPE_VIDEO = 2;

    protected int id;
    protected String path;
    protected int type = TYPE_PHOTO;

    public MediaItemInfo() {
    }

    public MediaItemInfo(int id, String path, int type) {
        this.id = id;
        this.path = path;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
