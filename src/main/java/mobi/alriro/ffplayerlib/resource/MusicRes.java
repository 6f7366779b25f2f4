/*
 * Holds one chosen piece of music as plain fields, which the editor reads and writes through
 * getters and setters and copies with clone. Setters store values as given and never check one
 * against another, so callers must keep startTime no later than endTime and both within
 * musicTotalTime.
 */
package mobi.alriro.ffplayerlib.resource;

import java.io.Serializable;

import nobo.svideop.lib.resource.WBRes;

/**
 * A piece of music: where it is (asset, local file or URL), its length and the range chosen from
 * it. It is saved inside drafts; the WBRes part (context, icon) is not, as WBRes is not
 * serializable.
 */
public class MusicRes extends WBRes implements Cloneable, Serializable {
    /**
     * A fixed value lets earlier drafts still deserialize after compatible field changes; changing
     * it makes Java serialization reject those drafts with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String musicName;
    private String musicAuthor;
    private String musicNativePath;
    private String musicAssetsPath;
    private String musicId;
    private String urLPath;
    private String imgURL;
    /**
     * This flag is not transient, so a draft saved during a download keeps it set when read back.
     */
    private boolean downloadIng;
    private long startTime;
    private long endTime;
    private long musicTotalTime;
    /**
     * Length of the whole music and of the chosen range, as parts of the timeline's width.
     */
    private float musicWidth;
    /**
     * Nothing here ties this value to startTime and endTime, so whoever changes the range must
     * update it too.
     */
    private float mValidWidthScale;

    /**
     * Implementing Cloneable keeps Object.clone from throwing for this class; the cast only
     * narrows the return type so callers need no cast.
     */
    @Override
    public MusicRes clone() throws CloneNotSupportedException {
        return (MusicRes) super.clone();
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public String getMusicAuthor() {
        return musicAuthor;
    }

    public void setMusicAuthor(String musicAuthor) {
        this.musicAuthor = musicAuthor;
    }

    public String getMusicNativePath() {
        return musicNativePath;
    }

    public void setMusicNativePath(String musicNativePath) {
        this.musicNativePath = musicNativePath;
    }

    public String getMusicAssetsPath() {
        return musicAssetsPath;
    }

    public void setMusicAssetsPath(String musicAssetsPath) {
        this.musicAssetsPath = musicAssetsPath;
    }

    public String getMusicId() {
        return musicId;
    }

    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }

    public String getUrLPath() {
        return urLPath;
    }

    public void setUrLPath(String urLPath) {
        this.urLPath = urLPath;
    }

    public String getImgURL() {
        return imgURL;
    }

    public void setImgURL(String imgURL) {
        this.imgURL = imgURL;
    }

    public boolean isDownloadIng() {
        return downloadIng;
    }

    public void setDownloadIng(boolean downloadIng) {
        this.downloadIng = downloadIng;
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

    public long getMusicTotalTime() {
        return musicTotalTime;
    }

    public void setMusicTotalTime(long musicTotalTime) {
        this.musicTotalTime = musicTotalTime;
    }

    public float getMusicWidth() {
        return musicWidth;
    }

    public void setMusicWidth(float musicWidth) {
        this.musicWidth = musicWidth;
    }

    public float getmValidWidthScale() {
        return mValidWidthScale;
    }

    public void setmValidWidthScale(float mValidWidthScale) {
        this.mValidWidthScale = mValidWidthScale;
    }
}
