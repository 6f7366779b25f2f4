/*
 * Records a sticker that follows a finger: its time range, the canvas size it was drawn on, the
 * touch and image kinds, the image's file path, a list of keyframes and a list of path points.
 * addLocationMemento and addTouchPath append in call order and do not sort by time.
 * createVideoSticker only makes a new TouchVideoSticker; none of the values stored here are
 * applied to it in this class.
 */
package mobi.alriro.ffplayerlib.mementos;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.PlayerConfig;
import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;
import mobi.alriro.ffplayerlib.resource.VideoSticker;

import nobo.svideop.lib.resource.WBRes;

/**
 * Snapshot of a finger-path sticker: times, canvas size, image, keyframes and path points.
 */
public class TouchVideoStickerMemento extends VideoStickerMemento {

    private static final long serialVersionUID = 1L;

    private long startTime;
    private long endTime;
    /**
     * The canvas size is stored as ints, while TouchAnimPartMemento keeps its touch size as
     * floats.
     */
    private int canvasWidth;
    private int canvasHeight;
    private VideoSticker.TouchType touchType;
    private WBRes.LocationType imageType;
    private String srcFilePath;

    private List<StickerShowStateMemento> locationMementos = new ArrayList<>();
    private List<StickerPoint> stickerPoints = new ArrayList<>();

    /**
     * One point of the finger path: where the sticker centre was at a time.
     */
    public static class StickerPoint implements Serializable {
        /**
         * Serialization version of the point; changing it makes points serialized with the old
         * value fail to deserialize.
         */
        private static final long serialVersionUID = 1L;

        /**
         * The fields are public and filled directly, as addTouchPath does, with no check on the
         * time or the position.
         */
        public long time;
        public float x, y;
    }

    @Override
    public VideoSticker createVideoSticker() {
        return new TouchVideoSticker(PlayerConfig.appContext);
    }

    public List<StickerShowStateMemento> getLocationMementos() {
        return locationMementos;
    }

    public void addLocationMemento(StickerShowStateMemento m) {
        locationMementos.add(m);
    }

    public List<StickerPoint> getStickerPoints() {
        return stickerPoints;
    }

    /**
     * The boxed time is unboxed on assignment, so a null time throws NullPointerException and no
     * point is added.
     */
    public void addTouchPath(Long time, float x, float y) {
        StickerPoint p = new StickerPoint();
        p.time = time;
        p.x = x;
        p.y = y;
        stickerPoints.add(p);
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getCanvasWidth() {
        return canvasWidth;
    }

    public void setCanvasWidth(int canvasWidth) {
        this.canvasWidth = canvasWidth;
    }

    public int getCanvasHeight() {
        return canvasHeight;
    }

    public void setCanvasHeight(int canvasHeight) {
        this.canvasHeight = canvasHeight;
    }

    public VideoSticker.TouchType getTouchType() {
        return touchType;
    }

    public void setTouchType(VideoSticker.TouchType touchType) {
        this.touchType = touchType;
    }

    public WBRes.LocationType getImageType() {
        return imageType;
    }

    public void setImageType(WBRes.LocationType imageType) {
        this.imageType = imageType;
    }

    public String getSrcFilePath() {
        return srcFilePath;
    }

    public void setSrcFilePath(String srcFilePath) {
        this.srcFilePath = srcFilePath;
    }
}
