/*
 * Holds a project's settings and the mementos of its parts in eight lists, one per kind of part,
 * which are filled with the add methods and handed out by the getters. checkValid and
 * firstVideoPath read only the video-part list. Every other member is a plain stored value with no
 * checks. The getters return the lists themselves, not copies, so a caller that changes a returned
 * list changes this memento.
 */
package mobi.alriro.ffplayerlib.mementos;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Snapshot of a whole project: settings, background and the mementos of every part. The lists are
 * never null.
 */
public class ProjectMemento extends ObjectMemento {

    private static final long serialVersionUID = 1L;

    private boolean bgMirrorFlag;
    private boolean canvasScaleFollowVideo;
    private float musicVolume;
    private float videoVolume;
    private boolean useVignette;
    private float videoScale;
    private long duration;
    private String saveVideoPath;
    private boolean slideshow;
    /**
     * Project-wide value; VideoPartMemento stores its own frameWaitTime per part, and nothing here
     * keeps the two in step.
     */
    private double frameWaitTime;
    /**
     * Null until setBackgroundMemento is called.
     */
    private BackgroundMemento backgroundMemento;

    /**
     * Kept in the order added; firstVideoPath takes index 0.
     */
    private List<VideoPartMemento> videoPartMementos = new ArrayList<>();
    private List<PicPartMemento> picPartMementos = new ArrayList<>();
    private List<AddMusicPartMemento> addMusicPartMementos = new ArrayList<>();
    private List<FilterPartMemento> filterPartMementos = new ArrayList<>();
    private List<FramePartMemento> framePartMementos = new ArrayList<>();
    /**
     * This list and touchAnimPartMementos below hold the same type, so the type alone does not
     * tell their entries apart. Each entry belongs to the list its add method filled:
     * addFrameTouchAnimPartMementos for this one, addTouchAnimPartMementos for the next.
     */
    private List<TouchAnimPartMemento> frameTouchAnimPartMementos = new ArrayList<>();
    private List<TouchAnimPartMemento> touchAnimPartMementos = new ArrayList<>();
    private List<VideoStickerMemento> videoStickerMementos = new ArrayList<>();

    /**
     * Valid when it has at least one video part and every video part's file still exists.
     */
    public boolean checkValid() {
        // An empty video list is invalid, whatever the other lists hold.
        if (videoPartMementos.size() == 0) {
            return false;
        }
        for (VideoPartMemento m : videoPartMementos) {
            String path = m.getVideoSourcePath();
            // A part with no path makes the whole project invalid rather than being skipped.
            if (path == null) {
                return false;
            }
            if (path.startsWith("file://")) {
                path = path.substring(7);
            }
            // Stops at the first part whose file is missing; otherwise the disk is checked once
            // per video part.
            if (!new File(path).exists()) {
                return false;
            }
        }
        return true;
    }

    public String firstVideoPath() {
        if (videoPartMementos.size() > 0) {
            return videoPartMementos.get(0).getVideoSourcePath();
        }
        return null;
    }

    public void addVideoPartMemento(VideoPartMemento m) {
        videoPartMementos.add(m);
    }

    public void addPicPartMemento(PicPartMemento m) {
        picPartMementos.add(m);
    }

    public void addMusicPartMemento(AddMusicPartMemento m) {
        addMusicPartMementos.add(m);
    }

    public void addFilterPartMemento(FilterPartMemento m) {
        filterPartMementos.add(m);
    }

    public void addFramePartMemento(FramePartMemento m) {
        framePartMementos.add(m);
    }

    public void addFrameTouchAnimPartMementos(TouchAnimPartMemento m) {
        frameTouchAnimPartMementos.add(m);
    }

    public void addTouchAnimPartMementos(TouchAnimPartMemento m) {
        touchAnimPartMementos.add(m);
    }

    public void addVideoStickerMemento(VideoStickerMemento m) {
        videoStickerMementos.add(m);
    }

    public List<VideoPartMemento> getVideoPartMementos() {
        return videoPartMementos;
    }

    public List<PicPartMemento> getPicPartMementos() {
        return picPartMementos;
    }

    public List<AddMusicPartMemento> getAddMusicPartMementos() {
        return addMusicPartMementos;
    }

    public List<FilterPartMemento> getFilterPartMementos() {
        return filterPartMementos;
    }

    public List<FramePartMemento> getFramePartMementos() {
        return framePartMementos;
    }

    public List<TouchAnimPartMemento> getFrameTouchAnimPartMementos() {
        return frameTouchAnimPartMementos;
    }

    public List<TouchAnimPartMemento> getTouchAnimPartMementos() {
        return touchAnimPartMementos;
    }

    public List<VideoStickerMemento> getVideoStickerMementos() {
        return videoStickerMementos;
    }

    public boolean isBgMirrorFlag() {
        return bgMirrorFlag;
    }

    public void setBgMirrorFlag(boolean bgMirrorFlag) {
        this.bgMirrorFlag = bgMirrorFlag;
    }

    public boolean isCanvasScaleFollowVideo() {
        return canvasScaleFollowVideo;
    }

    public void setCanvasScaleFollowVideo(boolean canvasScaleFollowVideo) {
        this.canvasScaleFollowVideo = canvasScaleFollowVideo;
    }

    public float getMusicVolume() {
        return musicVolume;
    }

    public void setMusicVolume(float musicVolume) {
        this.musicVolume = musicVolume;
    }

    public float getVideoVolume() {
        return videoVolume;
    }

    public void setVideoVolume(float videoVolume) {
        this.videoVolume = videoVolume;
    }

    public boolean isUseVignette() {
        return useVignette;
    }

    public void setUseVignette(boolean useVignette) {
        this.useVignette = useVignette;
    }

    public float getVideoScale() {
        return videoScale;
    }

    public void setVideoScale(float videoScale) {
        this.videoScale = videoScale;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getSaveVideoPath() {
        return saveVideoPath;
    }

    public void setSaveVideoPath(String saveVideoPath) {
        this.saveVideoPath = saveVideoPath;
    }

    public boolean isSlideshow() {
        return slideshow;
    }

    public void setSlideshow(boolean slideshow) {
        this.slideshow = slideshow;
    }

    public double getFrameWaitTime() {
        return frameWaitTime;
    }

    public void setFrameWaitTime(double frameWaitTime) {
        this.frameWaitTime = frameWaitTime;
    }

    public BackgroundMemento getBackgroundMemento() {
        return backgroundMemento;
    }

    public void setBackgroundMemento(BackgroundMemento backgroundMemento) {
        this.backgroundMemento = backgroundMemento;
    }
}
