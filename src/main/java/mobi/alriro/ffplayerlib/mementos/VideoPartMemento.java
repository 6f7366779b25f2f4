/*
 * Stores what describes one video part: its source path, timing and speed, rotation and mirroring,
 * frame range, crop, placement on the canvas, a filters memento, a head transition memento and the
 * photo animation kind. Every value is kept as given, with no checks. contains matches the
 * snapshot to a live VideoPart by the originator mark both carry.
 */
package mobi.alriro.ffplayerlib.mementos;

import mobi.alriro.ffplayerlib.part.VideoPart;

/**
 * Snapshot of a VideoPart. The source is kept by path only; the originator mark matches the
 * memento to a live part.
 */
public class VideoPartMemento extends ObjectMemento {

    private static final long serialVersionUID = 1L;

    private String videoSourcePath;
    /**
     * ProjectMemento stores a project-wide frameWaitTime as well; nothing here keeps the two
     * equal.
     */
    private double frameWaitTime;
    private float frameRate;
    private float playSpeedMultiple;
    private boolean aloneFilter;
    /**
     * Kept as an int, while rotateVideo below is a float.
     */
    private int rotate;
    private boolean mirror;
    private boolean flip;
    /**
     * The start and end indices bound the part's frame range; the setters do not check that start
     * is at most end.
     */
    private int startFrameIndex;
    private int endFrameIndex;
    private int speedFrameMom;
    /**
     * The crop fields are in the same order as the parameters of FilterHost.applyCrop: scale,
     * translateX, translateY, rotateZ, rotateX, rotateY.
     */
    private float scaleCrop;
    private float translateXCrop;
    private float translateYCrop;
    private float rotateZCrop;
    private float rotateXCrop;
    private float rotateYCrop;
    /**
     * The placement fields are translateX, translateY, scale and rotate, the same order as the
     * parameters of FilterHost.applyVideoTransform.
     */
    private float translateXVideo;
    private float translateYVideo;
    private float scaleVideo;
    private float rotateVideo;
    /**
     * The nested snapshots are held by reference and are null until set.
     */
    private VideoPartFiltersMemento videoPartFiltersMemento;
    private VideoTransitionMemento headVideoTransitionMemento;
    private VideoAnimBuilderType videoAnimBuilderType;

    /**
     * True when the memento was taken from this part (same originator mark).
     */
    public boolean contains(VideoPart part) {
        // A null part gives false; otherwise the two marks are compared with ==.
        return part != null && part.getOriginatorMark() == getOriginatorMark();
    }

    public String getVideoSourcePath() {
        return videoSourcePath;
    }

    public void setVideoSourcePath(String videoSourcePath) {
        this.videoSourcePath = videoSourcePath;
    }

    public double getFrameWaitTime() {
        return frameWaitTime;
    }

    public void setFrameWaitTime(double frameWaitTime) {
        this.frameWaitTime = frameWaitTime;
    }

    public float getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(float frameRate) {
        this.frameRate = frameRate;
    }

    public float getPlaySpeedMultiple() {
        return playSpeedMultiple;
    }

    public void setPlaySpeedMultiple(float playSpeedMultiple) {
        this.playSpeedMultiple = playSpeedMultiple;
    }

    public boolean isAloneFilter() {
        return aloneFilter;
    }

    public void setAloneFilter(boolean aloneFilter) {
        this.aloneFilter = aloneFilter;
    }

    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public boolean isMirror() {
        return mirror;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public boolean isFlip() {
        return flip;
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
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

    public int getSpeedFrameMom() {
        return speedFrameMom;
    }

    public void setSpeedFrameMom(int speedFrameMom) {
        this.speedFrameMom = speedFrameMom;
    }

    public float getScaleCrop() {
        return scaleCrop;
    }

    public void setScaleCrop(float scaleCrop) {
        this.scaleCrop = scaleCrop;
    }

    public float getTranslateXCrop() {
        return translateXCrop;
    }

    public void setTranslateXCrop(float translateXCrop) {
        this.translateXCrop = translateXCrop;
    }

    public float getTranslateYCrop() {
        return translateYCrop;
    }

    public void setTranslateYCrop(float translateYCrop) {
        this.translateYCrop = translateYCrop;
    }

    public float getRotateZCrop() {
        return rotateZCrop;
    }

    public void setRotateZCrop(float rotateZCrop) {
        this.rotateZCrop = rotateZCrop;
    }

    public float getRotateXCrop() {
        return rotateXCrop;
    }

    public void setRotateXCrop(float rotateXCrop) {
        this.rotateXCrop = rotateXCrop;
    }

    public float getRotateYCrop() {
        return rotateYCrop;
    }

    public void setRotateYCrop(float rotateYCrop) {
        this.rotateYCrop = rotateYCrop;
    }

    public float getTranslateXVideo() {
        return translateXVideo;
    }

    public void setTranslateXVideo(float translateXVideo) {
        this.translateXVideo = translateXVideo;
    }

    public float getTranslateYVideo() {
        return translateYVideo;
    }

    public void setTranslateYVideo(float translateYVideo) {
        this.translateYVideo = translateYVideo;
    }

    public float getScaleVideo() {
        return scaleVideo;
    }

    public void setScaleVideo(float scaleVideo) {
        this.scaleVideo = scaleVideo;
    }

    public float getRotateVideo() {
        return rotateVideo;
    }

    public void setRotateVideo(float rotateVideo) {
        this.rotateVideo = rotateVideo;
    }

    public VideoPartFiltersMemento getVideoPartFiltersMemento() {
        return videoPartFiltersMemento;
    }

    public void setVideoPartFiltersMemento(VideoPartFiltersMemento videoPartFiltersMemento) {
        this.videoPartFiltersMemento = videoPartFiltersMemento;
    }

    public VideoTransitionMemento getHeadVideoTransitionMemento() {
        return headVideoTransitionMemento;
    }

    public void setHeadVideoTransitionMemento(VideoTransitionMemento headVideoTransitionMemento) {
        this.headVideoTransitionMemento = headVideoTransitionMemento;
    }

    public VideoAnimBuilderType getVideoAnimBuilderType() {
        return videoAnimBuilderType;
    }

    public void setVideoAnimBuilderType(VideoAnimBuilderType videoAnimBuilderType) {
        this.videoAnimBuilderType = videoAnimBuilderType;
    }
}
