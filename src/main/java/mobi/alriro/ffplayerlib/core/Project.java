/*
 * Holds one editing project: the ordered video parts, or picture parts when slideshow is set, plus
 * overlay lists for filters, music, stickers, touch animations and frame items, and the output
 * settings. Duration, frame counts and the conversions between frame index and playback time walk
 * the main part list in order, or use the single frameWaitTime in slideshow mode. createMemento
 * snapshots the settings and every list; restoreFromMemento rebuilds them, reusing live parts and
 * decoders the memento still matches and releasing sources nothing uses any more, then repairs
 * transitions and splits shared decoders. prepare runs checkSizeSupport before fixTransitions,
 * because fixTransitions passes the hardwareSizeSupported flag on to each part's end transition.
 * Each list is locked on the list object itself while it is changed or copied.
 */
package mobi.alriro.ffplayerlib.core;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.mementos.AddMusicPartMemento;
import mobi.alriro.ffplayerlib.mementos.BackgroundMemento;
import mobi.alriro.ffplayerlib.mementos.FilterPartMemento;
import mobi.alriro.ffplayerlib.mementos.FramePartMemento;
import mobi.alriro.ffplayerlib.mementos.ImageVideoPartMemento;
import mobi.alriro.ffplayerlib.mementos.MultipleFilterPartMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.ffplayerlib.mementos.PicPartMemento;
import mobi.alriro.ffplayerlib.mementos.ProjectMemento;
import mobi.alriro.ffplayerlib.mementos.SpotlightFilterPartMemento;
import mobi.alriro.ffplayerlib.mementos.TouchAnimPartMemento;
import mobi.alriro.ffplayerlib.mementos.VideoPartMemento;
import mobi.alriro.ffplayerlib.mementos.VideoStickerMemento;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.part.ImageVideoPart;
import mobi.alriro.ffplayerlib.part.PicPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.player.PlayerConfig;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.tools.VideoReverse;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;

import nobo.svideop.lib.activity.ProjectActivity;
import nobo.svideop.lib.filter.gpu.GPUFilterType;
import nobo.svideop.lib.sysutillib.DensityUtil;

/**
 * 多媒体工程核心
 */
public class Project implements ObjectOriginator {

    /**
     * Static, so it is shared by every Project instance; no method in this class reads or writes
     * it.
     */
    public static ProjectActivity activity;

    private VideoResolution resolution = VideoResolution.DPI_1080;
    private VideoRotation rotation = VideoRotation.ROTATE_0;
    private boolean bgMirrorFlag = false;
    /**
     * Starts at -1; it is copied into and out of mementos and returned by getVideoScale, and
     * nothing else here reads it.
     */
    private float videoScale = -1;
    private float videoVolume = 1.0f;
    private float musicVolume = 1.0f;
    /**
     * Time per frame in slideshow mode, used by getPlaybackTime and getFrameAtTime; in this class
     * it is assigned only in restoreFromMemento.
     */
    private double frameWaitTime;
    /**
     * getVideoQuality returns this same field, so setFrameRate changes both values.
     */
    private int frameRate = 6;
    /**
     * When true, duration, frame length and time conversions use picParts instead of videoParts;
     * it is set only from a memento.
     */
    private boolean slideshow = false;
    private int audioBitrate = 128000;

    /**
     * Taken once in the constructor and returned by getOriginatorMark as this originator's mark.
     */
    private long createTime;
    private int index;

    /**
     * Order in this list is playback order; the list object is the lock that add, insert, remove,
     * restore and createMemento hold.
     */
    private List<VideoPart> videoParts = new ArrayList<>();
    private List<VideoPart> reserveVideoParts = new ArrayList<>();
    /**
     * A copy-on-write list, so the unlocked loops in getFrameLength and getDuration iterate a
     * snapshot and cannot hit a concurrent modification error.
     */
    private List<PicPart> picParts = new CopyOnWriteArrayList<>();
    private List<FilterPart> filterParts = new ArrayList<>();
    private List<MusicPart> musicParts = new ArrayList<>();
    private List<AbsTouchAnimPart> touchAnimParts = new ArrayList<>();
    /**
     * Holds both FramePart and AbsTouchAnimPart entries typed as TimeRange; createMemento and
     * restoreFrameParts sort them apart by runtime type.
     */
    private List<TimeRange> frameParts = new ArrayList<>();
    private List<VideoSticker> videoStickers = new ArrayList<>();
    /**
     * Called only by addFilterPart, removeFilterPart, addFrameItem and removeFrameItem, and only
     * when non-null.
     */
    private PartListener listener;

    /**
     * Written by createVideoFile, createAudioFile and restoreFromMemento, and saved into each
     * memento.
     */
    protected String saveVideoPath = "";
    /**
     * Swapped out by updateTimeFormat; every instance used here is set to GMT so that a
     * millisecond count formats as elapsed time rather than local clock time.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat(
            "HH:mm:ss", Locale.US);
    private boolean cropFlag = false;
    private boolean canvasScaleFollowVideo = true;
    private boolean enabled = true;

    private BackgroundRes background;
    private BitmapHolder transition;
    /**
     * Written by checkSizeSupport and passed by fixTransitions to setEndTransition; it stays false
     * until checkSizeSupport succeeds.
     */
    private boolean hardwareSizeSupported;
    private boolean useVignette;

    /**
     * Only reverseType is read here, by getDuration; VideoReverse reads both.
     */
    private VideoReverse.ReverseType reverseType = VideoReverse.ReverseType.NONE;
    /**
     * Getter and setter only; nothing in this class reads it otherwise.
     */
    private VideoReverse.ReverseMode reverseMode = VideoReverse.ReverseMode.REVERSE;

    /**
     * Receives filter parts and frame items as they are added or removed; calls are made while the
     * matching list's lock is held.
     */
    public interface PartListener {
        void onPartAdded(TimeRange part);

        void onPartRemoved(TimeRange part);
    }

    public Project() {
        // With a zero offset, 90000 ms formats as 00:01:30 whatever the device time zone is.
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        createTime = System.currentTimeMillis();

    }

    /**
     * 带转场的片段若与前面的片段共用同一视频源，则为其克隆独立的解码器
     */
    private void cloneSharedSources() {
        // Collects the sources of the parts already visited, so the check below only matches a
        // source used by an earlier part. Example: parts A and B both on decoder S, B with a head
        // transition: A keeps S and B gets a clone of S.
        List<VideoPlayer> parts = new ArrayList<>();
        for (VideoPart p : videoParts) {
            // Only parts with a head transition are split off; a part without one keeps sharing
            // its source.
            if (p.getHeadTransition() != null && parts.contains(p.getVideoSource())) {
                VideoPlayer source = p.getVideoSource();
                // Only VideoDecoder sources are cloned; any other kind of player is left shared.
                if (source instanceof VideoDecoder) {
                    p.replaceVideoSource(((VideoDecoder) source).clone());
                }
            }

            // Added after the possible replacement, so a later part is compared with the source
            // this part now holds.
            parts.add(p.getVideoSource());
        }
    }

    public boolean isBgMirrorFlag() {
        return bgMirrorFlag;
    }

    public boolean isHardwareSizeSupported() {
        return hardwareSizeSupported;
    }

    public boolean isCanvasScaleFollowVideo() {
        return canvasScaleFollowVideo;
    }

    public boolean isCropFlag() {
        return cropFlag;
    }

    public boolean isUseVignette() {
        return useVignette;
    }

    /**
     * 获取输出分辨率
     */
    public VideoResolution getResolution() {
        return resolution;
    }

    public VideoRotation getRotation() {
        return rotation;
    }

    /**
     * Returns the live list, not a copy; callers that change it bypass the list lock used by
     * addVideoPart and the others.
     */
    public synchronized List<VideoPart> getVideoParts() {
        return videoParts;
    }

    public int getVideoPartCount() {
        if (videoParts != null) {
            return videoParts.size();
        }
        return 0;
    }

    public List<MusicPart> getMusicParts() {
        return musicParts;
    }

    public int getMusicPartCount() {
        if (musicParts != null) {
            return musicParts.size();
        }
        return 0;
    }

    public List<FilterPart> getFilterParts() {
        return filterParts;
    }

    public int getFilterPartCount() {
        if (filterParts != null) {
            return filterParts.size();
        }
        return 0;
    }

    public int getTouchAnimPartCount() {
        if (touchAnimParts != null) {
            return touchAnimParts.size();
        }
        return 0;
    }

    public List<TimeRange> getFrameParts() {
        return frameParts;
    }

    public List<AbsTouchAnimPart> getTouchAnimParts() {
        return touchAnimParts;
    }

    public List<VideoSticker> getVideoStickers() {
        return videoStickers;
    }

    public int getVideoStickerCount() {
        if (videoStickers != null) {
            return videoStickers.size();
        }
        return 0;
    }

    public int getFramePartCount() {
        if (frameParts != null) {
            return frameParts.size();
        }
        return 0;
    }

    public double getFrameWaitTime() {
        return frameWaitTime;
    }

    /**
     * Sums the frame lengths of picParts in slideshow mode, otherwise of videoParts; an empty list
     * gives 0.
     */
    public int getFrameLength() {
        int count = 0;
        if (slideshow) {
            for (PicPart ph : picParts) {
                count += ph.getFrameLength();
            }
        } else {
            for (VideoPart p : videoParts) {
                count += p.getFrameLength();
            }
        }

        return count;
    }

    /**
     * 获取视频合成后的总时长
     */
    public long getDuration() {
        // Example: two video parts of 3000 and 2000 with reverseType ORIGINAL_REVERSE give 10000;
        // NONE or any other reverse type gives 5000.
        long d = 0;
        if (slideshow) {
            for (PicPart part : picParts) {
                d += part.getLengthInTime();
            }
            return d;
        } else if (reverseType != VideoReverse.ReverseType.NONE) {
            for (VideoPart part : videoParts) {
                d += part.getLengthInTime();
            }
            if (reverseType == VideoReverse.ReverseType.ORIGINAL_REVERSE ||
                    reverseType == VideoReverse.ReverseType.REVERSE_ORIGINAL) {
                d *= 2;
            }
            return d;
        }

        for (VideoPart part : videoParts) {
            d += part.getLengthInTime();
        }
        return d;
    }

    public int getFrameRate() {
        return frameRate;
    }

    /**
     * The bitrate factor per pixel, the same value as getFrameRate.
     */
    public int getVideoQuality() {
        // Returns the same field as getFrameRate; no separate quality value is stored.
        return frameRate;
    }

    public float getVideoVolume() {
        return videoVolume;
    }

    public float getVideoScale() {
        return videoScale;
    }

    public float getMusicVolume() {
        return musicVolume;
    }

    /**
     * 获取背景
     */
    public BackgroundRes getBackground() {
        return background;
    }

    public BitmapHolder getTransition() {
        return transition;
    }

    public String getSaveVideoPath() {
        return saveVideoPath;
    }

    public int getIndex() {
        return index;
    }

    /**
     * 设置输出分辨率
     */
    public Project setResolution(VideoResolution h) {
        // Returns this so that setters can be chained.
        this.resolution = h;
        return this;
    }

    public Project setRotation(VideoRotation h) {
        this.rotation = h;
        return this;
    }

    public void setBgMirrorFlag(boolean mirrorFlag) {
        this.bgMirrorFlag = mirrorFlag;
    }

    public void setVideoVolume(float videoVolume) {
        this.videoVolume = videoVolume;
    }

    public void setMusicVolume(float musicVolume) {
        this.musicVolume = musicVolume;
    }

    public void setVideoScale(float videoScale) {
        this.videoScale = videoScale;
    }

    public Project setBackground(BackgroundRes f) {
        this.background = f;
        return this;
    }

    public void setTransition(BitmapHolder g) {
        this.transition = g;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /*
     * 导出帧率
     */
    public void setFrameRate(int fps) {
        this.frameRate = fps;
    }

    /*
     * 音频比特率
     */
    public void setAudioBitrate(int rate) {
        this.audioBitrate = rate;
    }

    public int getAudioBitrate() {
        return audioBitrate;
    }

    public void setCanvasScaleFollowVideo(boolean canvasScaleFollowVideo) {
        this.canvasScaleFollowVideo = canvasScaleFollowVideo;
    }

    /**
     * Uses the widest width and the tallest height, which may come from different parts. It asks
     * whether the AVC decoder can handle twice that size. Example: 1920×1080 is checked as
     * 3840×2160. Below Lollipop the answer is false. If the decoder cannot be created or tells
     * nothing of itself (no codec list), the previous value stays.
     */
    public void checkSizeSupport() {
        // Both start at 0, so with no video parts the check asks about a 0 by 0 size.
        int w = 0;
        int h = 0;

        for (VideoPart part : videoParts) {
            if (part.getVideoWidth() > w) {
                w = part.getVideoWidth();
            }
            if (part.getVideoHeight() > h) {
                h = part.getVideoHeight();
            }
        }

        try {
            MediaCodec codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // getCodecInfo and getVideoCapabilities are only available from Lollipop on, hence
                // the version test.
                hardwareSizeSupported = codec.getCodecInfo().getCapabilitiesForType(
                        MediaFormat.MIMETYPE_VIDEO_AVC).getVideoCapabilities().isSizeSupported(w * 2, h * 2);
            } else {
                hardwareSizeSupported = false;
            }
            // Frees the probe decoder, which exists only to ask about its capabilities.
            codec.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds videoParts in memento order. With parts present, a live part that a memento
     * contains is kept and restored in place; any other memento gets a new part on a source taken
     * from the old parts by path, or on a newly opened one. Sources no part uses afterward are
     * released. With no parts present, every part is built new, and parts with the same path share
     * one source.
     */
    private void restoreVideoParts(ProjectMemento m) {
        synchronized (videoParts) {
            if (videoParts.size() > 0) {
                List<VideoPlayer> reuseVideoSources = new ArrayList<>();
                List<VideoPart> newVideoParts = new ArrayList<>();
                for (VideoPart part : videoParts) {
                    // Each distinct source is listed once, so the release loop below releases it
                    // at most once.
                    if (!reuseVideoSources.contains(part.getVideoSource())) {
                        reuseVideoSources.add(part.getVideoSource());
                    }
                }
                List<VideoPartMemento> videoPartMementos = m.getVideoPartMementos();
                for (VideoPartMemento pm : videoPartMementos) {
                    VideoPart videoPart = null;
                    for (VideoPart p : videoParts) {
                        // The first live part the memento reports it contains is taken; the
                        // remaining parts are not checked.
                        if (pm.contains(p)) {
                            videoPart = p;
                            break;
                        }
                    }

                    if (videoPart != null) {
                        newVideoParts.add(videoPart);
                        videoPart.restoreFromMemento(pm);
                    } else {
                        String path = pm.getVideoSourcePath();
                        // A memento whose file is gone produces no part, so that clip drops out of
                        // the restored project.
                        if (!isVideoFileExists(path)) {
                            continue;
                        }
                        VideoPlayer source = null;
                        for (VideoPlayer vp : reuseVideoSources) {
                            if (vp.getPath().equals(path)) {
                                source = vp;
                                break;
                            }
                        }
                        if (source == null) {
                            if (pm instanceof ImageVideoPartMemento) {
                                ImageSource imageSource = new ImageSource();
                                imageSource.setDataSource(path);
                                // An image that cannot be decoded leaves source null, and that
                                // memento is dropped.
                                if (imageSource.isPrepared()) {
                                    reuseVideoSources.add(imageSource);
                                    source = imageSource;
                                }
                            } else {
                                VideoDecoder decoder = new VideoDecoder();
                                // A second grabber is enabled only when the screen is at least
                                // 1080 pixels wide.
                                decoder.setSecondGrabberEnabled(DensityUtil.getScreenWidth(PlayerConfig.appContext) >= 1080);
                                // A new decoder is added to the reuse list at once, so a later
                                // memento with the same path shares it.
                                decoder.setDataSource(path);
                                reuseVideoSources.add(decoder);
                                source = decoder;
                            }
                        }
                        if (source != null) {
                            VideoPart newVP;
                            // The memento type, not the source type, decides between an image part
                            // and a video part.
                            if (pm instanceof ImageVideoPartMemento) {
                                newVP = new ImageVideoPart((ImageSource) source);
                            } else {
                                newVP = new VideoPart(source);
                            }
                            newVP.restoreFromMemento(pm);
                            newVideoParts.add(newVP);
                        }
                    }
                }
                // The list is cleared only after the loop above, because the matching loop
                // iterates over the old parts.
                videoParts.clear();
                videoParts.addAll(newVideoParts);

                // Collects the distinct sources the rebuilt parts still use.
                List<VideoPlayer> actualParts = new ArrayList<>();
                for (VideoPart part : videoParts) {
                    if (actualParts.indexOf(part.getVideoSource()) < 0) {
                        actualParts.add(part.getVideoSource());
                    }
                }
                List<VideoPlayer> released = new ArrayList<>();
                // Example: old parts on S1 and S2 while the memento only names S1's path: S2 lands
                // here and is released; S1 stays open.
                for (VideoPlayer s : reuseVideoSources) {
                    if (!actualParts.contains(s)) {
                        released.add(s);
                    }
                }
                for (VideoPlayer s : released) {
                    s.release();
                }
            } else {
                // No live parts exist, so videoSources only lets the new parts share decoders
                // among themselves.
                List<VideoPartMemento> videoPartMementos = m.getVideoPartMementos();
                List<VideoPlayer> videoSources = new ArrayList<>();
                if (videoPartMementos.size() > 0) {
                    for (VideoPartMemento pm : videoPartMementos) {
                        String path = pm.getVideoSourcePath();
                        // Same rule as above: a missing or empty path skips that memento.
                        if (!isVideoFileExists(path)) {
                            continue;
                        }
                        VideoPlayer source = null;
                        for (VideoPlayer vp : videoSources) {
                            if (path.equals(vp.getPath())) {
                                source = vp;
                                break;
                            }
                        }
                        if (source == null) {
                            if (pm instanceof ImageVideoPartMemento) {
                                ImageSource imageSource = new ImageSource();
                                imageSource.setDataSource(path);
                                // An image that cannot be prepared leaves source null, and that
                                // memento produces no part.
                                if (imageSource.isPrepared()) {
                                    videoSources.add(imageSource);
                                    source = imageSource;
                                }
                            } else {
                                VideoDecoder decoder = new VideoDecoder();
                                decoder.setSecondGrabberEnabled(DensityUtil.getScreenWidth(PlayerConfig.appContext) >= 1080);
                                decoder.setDataSource(path);
                                videoSources.add(decoder);
                                source = decoder;
                            }
                        }
                        if (source != null) {
                            VideoPart newVP;
                            if (pm instanceof ImageVideoPartMemento) {
                                newVP = new ImageVideoPart((ImageSource) source);
                            } else {
                                newVP = new VideoPart(source);
                            }
                            newVP.restoreFromMemento(pm);
                            videoParts.add(newVP);
                        }
                    }
                }
            }
        }
    }

    /**
     * Releases and drops every current picture part, then builds one new part per memento; a null
     * memento list leaves the list empty.
     */
    private void restorePicParts(ProjectMemento m) {
        synchronized (picParts) {
            List<PicPartMemento> picPartMementos = m.getPicPartMementos();
            if (picParts.size() > 0) {
                for (PicPart part : picParts) {
                    part.release();
                }
            }
            picParts.clear();
            if (picPartMementos != null) {
                for (PicPartMemento pm : picPartMementos) {
                    // Built with 0 and then given its state by restoreFromMemento.
                    PicPart pp = new PicPart(0L);
                    pp.restoreFromMemento(pm);
                    picParts.add(pp);
                }
            }
        }
    }

    /**
     * Follows the same reuse rules as restoreVideoParts, keyed on audio path: matched live music
     * parts are kept and restored, the rest get new parts on shared or new players, and unused
     * players are released.
     */
    private void restoreMusicParts(ProjectMemento m) {
        List<AddMusicPartMemento> addMusicPartMementos = m.getAddMusicPartMementos();
        synchronized (musicParts) {
            if (musicParts.size() > 0) {
                List<AudioPlayer> reuseAudioSources = new ArrayList<>();
                List<MusicPart> newMusicParts = new ArrayList<>();
                for (MusicPart part : musicParts) {
                    // Each distinct player is listed once so that it is released at most once
                    // below.
                    if (!reuseAudioSources.contains(part.getAudioPart().getAudioSource())) {
                        reuseAudioSources.add(part.getAudioPart().getAudioSource());
                    }
                }
                for (AddMusicPartMemento pm : addMusicPartMementos) {
                    MusicPart musicPart = null;
                    for (MusicPart p : musicParts) {
                        if (pm.contains(p)) {
                            musicPart = p;
                            break;
                        }
                    }

                    if (musicPart != null) {
                        newMusicParts.add(musicPart);
                        musicPart.restoreFromMemento(pm);
                    } else {
                        String path = pm.getAudioPartMemento().getAuidoPath();
                        // A path missing on disk drops that memento, so the music part is not
                        // restored.
                        if (!new File(path).exists()) {
                            continue;
                        }

                        AudioPlayer source = null;
                        // Reuses a player already open on the same path instead of opening the
                        // file again.
                        for (AudioPlayer vp : reuseAudioSources) {
                            if (vp.path.equals(path)) {
                                source = vp;
                                break;
                            }
                        }
                        if (source == null) {
                            source = new AudioPlayer();
                            source.setDataSource(path);
                            reuseAudioSources.add(source);
                        }
                        AudioPart newVP;
                        newVP = new AudioPart(source);
                        // Each music part wraps its own AudioPart, even when several of them share
                        // one player.
                        MusicPart newMP = new MusicPart(newVP);
                        newMP.restoreFromMemento(pm);
                        newMusicParts.add(newMP);
                    }
                }
                synchronized (musicParts) {
                    // Swapped only after matching finishes, because the matching loop reads the
                    // old list.
                    musicParts.clear();
                    musicParts.addAll(newMusicParts);

                    List<AudioPlayer> actualParts = new ArrayList<>();
                    for (MusicPart part : musicParts) {
                        if (!actualParts.contains(part.getAudioPart().getAudioSource())) {
                            actualParts.add(part.getAudioPart().getAudioSource());
                        }
                    }
                    List<AudioPlayer> released = new ArrayList<>();
                    for (AudioPlayer s : reuseAudioSources) {
                        // Players that no rebuilt part refers to are collected here and released
                        // after the loop.
                        if (!actualParts.contains(s)) {
                            released.add(s);
                        }
                    }
                    for (AudioPlayer s : released) {
                        s.release();
                    }
                }
            } else {
                // No live music parts, so the players are shared only among the parts built here.
                List<AudioPlayer> audioPlayers = new ArrayList<>();
                synchronized (musicParts) {
                    if (addMusicPartMementos.size() > 0) {
                        for (AddMusicPartMemento pm : addMusicPartMementos) {
                            String path = pm.getAudioPartMemento().getAuidoPath();
                            if (!new File(path).exists()) {
                                continue;
                            }
                            AudioPlayer source = null;
                            for (AudioPlayer vp : audioPlayers) {
                                if (path.equals(vp.path)) {
                                    source = vp;
                                    break;
                                }
                            }
                            if (source == null) {
                                source = new AudioPlayer();
                                source.setDataSource(path);
                                audioPlayers.add(source);
                            }
                            AudioPart newVP;
                            newVP = new AudioPart(source);
                            MusicPart newMP = new MusicPart(newVP);
                            newMP.restoreFromMemento(pm);
                            musicParts.add(newMP);
                        }
                    }
                }
            }
        }
    }

    /**
     * A null memento list leaves the current filters as they are; otherwise the list is replaced
     * by parts built from the mementos, and the old parts are not released here.
     */
    private void restoreFilterParts(ProjectMemento m) {
        synchronized (filterParts) {
            List<FilterPartMemento> filterPartMementos = m.getFilterPartMementos();
            if (filterPartMementos != null) {
                List<FilterPart> parts = new ArrayList<>();
                for (FilterPartMemento fpm : filterPartMementos) {
                    FilterPart part;
                    // The two subclass checks come before the plain FilterPart fallback, and each
                    // part's type follows its memento class.
                    if (fpm instanceof SpotlightFilterPartMemento) {
                        // Placeholder type and times; restoreFromMemento sets the part's real
                        // state, and the project is passed in.
                        part = new SpotlightFilterPart(GPUFilterType.NOFILTER, 0L, 0L, this);
                        part.restoreFromMemento(fpm);
                        parts.add(part);
                    } else if (fpm instanceof MultipleFilterPartMemento) {
                        part = new MultipleFilterPart();
                        part.restoreFromMemento(fpm);
                        parts.add(part);
                    } else {
                        part = new FilterPart();
                        part.restoreFromMemento(fpm);
                        parts.add(part);
                    }
                }
                filterParts.clear();
                filterParts.addAll(parts);
            }
        }
    }

    /**
     * A null frame memento list leaves both frame items and frame touch animations untouched.
     * Otherwise every current item is released, and the list is rebuilt with frame parts first and
     * then touch animation parts, whatever their order before.
     */
    private void restoreFrameParts(ProjectMemento m) {
        List<FramePartMemento> framePartMementos = m.getFramePartMementos();
        if (framePartMementos != null) {
            List<TouchAnimPartMemento> touchAnimPartMementos = m.getFrameTouchAnimPartMementos();
            synchronized (frameParts) {
                if (frameParts.size() > 0) {
                    for (TimeRange part : frameParts) {
                        if (part instanceof FramePart) {
                            ((FramePart) part).release();
                        }
                        if (part instanceof AbsTouchAnimPart) {
                            ((AbsTouchAnimPart) part).release();
                        }
                    }
                }
                frameParts.clear();
                for (FramePartMemento fpm : framePartMementos) {
                    // The factory may return null for a type it does not build; such mementos are
                    // skipped.
                    FramePart part = FramePart.CreateFramePartFromType(fpm.getFramePartType());
                    if (part != null) {
                        part.restoreFromMemento(fpm);
                        frameParts.add(part);
                    }
                }

                // Touch animations restored here go into frameParts, not touchAnimParts;
                // restoreTouchAnimParts fills that list separately.
                for (TouchAnimPartMemento tm : touchAnimPartMementos) {
                    AbsTouchAnimPart part = AbsTouchAnimPart.CreateTouchAnimPartFromType(PlayerConfig.appContext, tm.getTouchStickerAnimType());
                    if (part != null) {
                        part.restoreFromMemento(tm);
                        frameParts.add(part);
                    }
                }

            }
        }
    }

    /**
     * Live stickers that a memento contains are kept and restored in place; other mementos create
     * new stickers. Stickers left out are released only after the list is swapped, so the list
     * never holds a released sticker.
     */
    private void restoreVideoStickers(ProjectMemento m) {
        List<VideoStickerMemento> videoStickerMementos = m.getVideoStickerMementos();
        synchronized (videoStickers) {
            if (videoStickers.size() > 0) {
                List<VideoSticker> newParts = new ArrayList<>();
                for (VideoStickerMemento pm : videoStickerMementos) {
                    VideoSticker part = null;
                    // The loop has no break, so when several stickers match, the last one in the
                    // list is used.
                    for (VideoSticker p : videoStickers) {
                        if (pm.contains(p)) {
                            part = p;
                        }
                    }
                    if (part == null) {
                        // Used when no live sticker matches; a null result drops that memento.
                        part = pm.createVideoSticker();
                    }
                    if (part != null) {
                        part.restoreFromMemento(pm);
                        newParts.add(part);
                    }
                }
                List<VideoSticker> oldParts = new ArrayList<>();
                for (VideoSticker p : videoStickers) {
                    if (!newParts.contains(p)) {
                        oldParts.add(p);
                    }
                }
                videoStickers.clear();
                videoStickers.addAll(newParts);
                for (VideoSticker part : oldParts) {
                    part.release();
                }
            } else {
                // With no live stickers, every non-null memento creates a new sticker.
                for (VideoStickerMemento pm : videoStickerMementos) {
                    if (pm == null) {
                        continue;
                    }
                    VideoSticker part = pm.createVideoSticker();
                    if (part != null) {
                        part.restoreFromMemento(pm);
                        videoStickers.add(part);
                    }
                }
            }

        }
    }

    /**
     * A null memento list leaves the touch animations untouched; otherwise each one is released
     * and the list is rebuilt from the mementos in their order.
     */
    private void restoreTouchAnimParts(ProjectMemento m) {
        List<TouchAnimPartMemento> touchAnimPartMementos = m.getTouchAnimPartMementos();
        if (touchAnimPartMementos != null) {
            synchronized (touchAnimParts) {
                if (touchAnimParts.size() > 0) {
                    for (AbsTouchAnimPart part : touchAnimParts) {
                        part.release();
                    }
                }
                touchAnimParts.clear();
                for (TouchAnimPartMemento tm : touchAnimPartMementos) {
                    AbsTouchAnimPart part = AbsTouchAnimPart.CreateTouchAnimPartFromType(PlayerConfig.appContext, tm.getTouchStickerAnimType());
                    if (part != null) {
                        part.restoreFromMemento(tm);
                        touchAnimParts.add(part);
                    }
                }

            }
        }
    }

    /**
     * 将帧序号换算为合成后的播放时间
     */
    public long getPlaybackTime(long time) {
        // Example: part 1 has 10 frames and a length of 1000, part 2 has a wait time of 50. Frame
        // 15 does not fall in part 1, so pbTime is 1000; in part 2, pStart is 10, and 1000 + 5 ×
        // 50 gives 1250. An index past the last frame returns the total length.
        long pbTime = 0;
        if (slideshow) {
            // In slideshow mode every frame lasts frameWaitTime, so the time is the index times
            // that wait.
            pbTime = (long) (((double) time) * getFrameWaitTime());
        } else {
            long partTime = 0;
            for (VideoPart p : getVideoParts()) {
                partTime += p.getFrameLength();
                if (partTime > time) {
                    long pStart = partTime - p.getFrameLength();
                    pbTime += (time - pStart) * p.getFrameWaitTime();
                    break;
                }
                pbTime += p.getLengthInTime();
            }

        }
        return pbTime;
    }

    /**
     * 将合成后的播放时间换算为帧序号
     */
    public int getFrameAtTime(long time) {
        // Inverse of getPlaybackTime. Example: with part 1 at 1000 long and 10 frames, and part 2
        // at a wait of 50, time 1250 gives 10 + round(250 / 50) = 15. A time past the end returns
        // the total frame count.
        int f = 0;
        if (slideshow) {
            // The cast truncates, so a time part-way through a frame maps to that frame.
            f = (int) (((double) time) / getFrameWaitTime());
        } else {
            long vTime = 0;
            for (VideoPart p : getVideoParts()) {
                vTime += p.getLengthInTime();
                if (vTime > time) {
                    f += Math.round((time - (vTime - p.getLengthInTime())) / p.getFrameWaitTime());
                    break;
                }
                f += p.getFrameLength();
            }
        }
        return f;
    }

    /**
     * Readies a built project for playing and export: decoder size support, transitions, time
     * format.
     */
    public void prepare() {
        // Must run first, because fixTransitions hands hardwareSizeSupported to every end
        // transition.
        checkSizeSupport();
        fixTransitions();
        updateTimeFormat();
    }

    /**
     * 更新显示的时间格式
     */
    public void updateTimeFormat() {
        // HH:mm:ss applies from one hour on; mm:ss would wrap to 00:00 there.
        if (getDuration() >= 3600000) {
            timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
            timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        } else {
            timeFormat = new SimpleDateFormat("mm:ss", Locale.US);
            timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        }
    }

    /**
     * DateFormat treats a Number as milliseconds since the epoch; with the GMT zone, 75000 formats
     * as 01:15 under mm:ss.
     */
    public String formatTime(double time) {
        return timeFormat.format(time);
    }

    public void addVideoPart(VideoPart part) {
        synchronized (videoParts) {
            videoParts.add(part);
        }
    }

    /**
     * A null part, or an index below 0 or above the size, is ignored without notice; an index
     * equal to the size appends.
     */
    public void insertVideoPart(int index, VideoPart part) {
        synchronized (videoParts) {
            if (part == null ||
                    index < 0 ||
                    index > videoParts.size()) {
                return;
            } else {
                videoParts.add(index, part);
            }
        }
    }

    public void removeVideoPart(VideoPart part) {
        synchronized (videoParts) {
            videoParts.remove(part);
        }
    }

    /**
     * Not locked, and matches with equals.
     */
    public int indexOfVideoPart(VideoPart part) {
        return videoParts.indexOf(part);
    }

    /**
     * A null list or an out-of-range index returns null instead of throwing.
     */
    public VideoPart getVideoPart(int index) {
        if (videoParts != null &&
                videoParts.size() > index && index >= 0) {
            return videoParts.get(index);
        } else {
            return null;
        }
    }

    public FilterPart getFilterPart(int index) {
        if (filterParts != null &&
                filterParts.size() > index && index >= 0) {
            return filterParts.get(index);
        } else {
            return null;
        }
    }

    /**
     * The listener is called while the filter list is still locked.
     */
    public void addFilterPart(FilterPart part) {
        synchronized (filterParts) {
            filterParts.add(part);
            if (listener != null) {
                listener.onPartAdded(part);
            }
        }
    }

    public void removeFilterPart(FilterPart part) {
        synchronized (filterParts) {
            filterParts.remove(part);
            if (listener != null) {
                listener.onPartRemoved(part);
            }
        }
    }

    public void addFrameItem(TimeRange part) {
        synchronized (frameParts) {
            frameParts.add(part);
            if (listener != null) {
                listener.onPartAdded(part);
            }
        }
    }

    /**
     * Only a FramePart is released here, and the listener is told even if the item was not in the
     * list.
     */
    public void removeFrameItem(TimeRange part) {
        synchronized (frameParts) {
            frameParts.remove(part);
            if (part instanceof FramePart) {
                ((FramePart) part).release();
            }
            if (listener != null) {
                listener.onPartRemoved(part);
            }
        }
    }

    /**
     * Matches on class, not identity, and the last part in the list of the same class as the
     * argument is the one removed and released. Example: for [A1, B, A2], passing A1 removes and
     * releases A2.
     */
    public void removeTouchAnimPart(AbsTouchAnimPart part) {
        synchronized (touchAnimParts) {
            int indexRemove = -1;
            int index = 0;
            for (AbsTouchAnimPart p : touchAnimParts) {
                if (p.getClass() == part.getClass()) {
                    indexRemove = index;
                }
                index++;
            }

            if (indexRemove != -1) {
                part = touchAnimParts.remove(indexRemove);
                if (part != null) {
                    part.release();
                }
            }
        }
    }

    /**
     * Removes one overlay part from the list that holds it and releases it.
     */
    public void removePart(TimeRange part) {
        // The checks run in order, filter, music, sticker, frame list, touch animation, so an item
        // in frameParts never reaches the touchAnimParts branch. Music parts are removed without
        // being released.
        if (part instanceof FilterPart) {
            removeFilterPart((FilterPart) part);
        } else if (part instanceof MusicPart) {
            removeMusicPart((MusicPart) part);
        } else if (part instanceof VideoSticker) {
            synchronized (videoStickers) {
                videoStickers.remove(part);
            }
            ((VideoSticker) part).release();
        } else if (frameParts.contains(part)) {
            // removeFrameItem releases only a FramePart, so a touch animation taken from the frame
            // list is released on the next line instead.
            removeFrameItem(part);
            if (part instanceof AbsTouchAnimPart) {
                ((AbsTouchAnimPart) part).release();
            }
        } else if (part instanceof AbsTouchAnimPart) {
            synchronized (touchAnimParts) {
                // Released only if it was actually in the list.
                if (touchAnimParts.remove(part)) {
                    ((AbsTouchAnimPart) part).release();
                }
            }
        }
    }

    public MusicPart getMusicPart(int musicIndex) {
        // An out-of-range index returns null instead of throwing.
        if (musicParts != null && musicParts.size() > musicIndex && musicIndex >= 0) {
            return musicParts.get(musicIndex);
        }
        return null;
    }

    public void addMusicPart(MusicPart part) {
        synchronized (musicParts) {
            musicParts.add(part);
        }
    }

    public void removeMusicPart(MusicPart part) {
        synchronized (musicParts) {
            musicParts.remove(part);
        }
    }

    public void addTouchAnimPart(AbsTouchAnimPart part) {
        synchronized (touchAnimParts) {
            touchAnimParts.add(part);
        }
    }


    /**
     * 生成工程快照
     */
    @Override
    public ProjectMemento createMemento() {
        // Resolution, rotation, frame rate, audio bitrate and the reverse settings are not
        // written, so a restore leaves those values as they are.
        ProjectMemento memento = new ProjectMemento();
        memento.setBgMirrorFlag(bgMirrorFlag);
        memento.setCanvasScaleFollowVideo(canvasScaleFollowVideo);
        memento.setMusicVolume(musicVolume);
        memento.setVideoVolume(videoVolume);
        memento.setUseVignette(useVignette);
        memento.setVideoScale(videoScale);
        // Stores the computed getDuration at this moment, not a field.
        memento.setDuration(getDuration());
        memento.setSaveVideoPath(saveVideoPath);
        memento.setSlideshow(slideshow);
        memento.setFrameWaitTime(frameWaitTime);
        if (background != null) {
            memento.setBackgroundMemento((BackgroundMemento) background.createMemento());
        }
        // Each list is copied under its own lock, one after another, not as a single atomic
        // snapshot.
        synchronized (videoParts) {
            for (VideoPart part : videoParts) {
                memento.addVideoPartMemento(part.createMemento());
            }
        }
        synchronized (picParts) {
            for (PicPart part : picParts) {
                memento.addPicPartMemento(part.createMemento());
            }
        }
        synchronized (filterParts) {
            for (FilterPart part : filterParts) {
                memento.addFilterPartMemento(part.createMemento());
            }
        }

        synchronized (musicParts) {
            for (MusicPart part : musicParts) {
                memento.addMusicPartMemento(part.createMemento());
            }
        }

        synchronized (videoStickers) {
            for (VideoSticker part : videoStickers) {
                memento.addVideoStickerMemento(part.createMemento());
            }
        }
        synchronized (touchAnimParts) {
            for (AbsTouchAnimPart part : touchAnimParts) {
                memento.addTouchAnimPartMementos(part.createMemento());
            }
        }

        // Frame items are split by type into two memento lists, which restoreFrameParts reads back
        // as frame parts first and then touch animations.
        synchronized (frameParts) {
            for (TimeRange part : frameParts) {
                if (part instanceof FramePart) {
                    memento.addFramePartMemento(((FramePart) part).createMemento());
                } else if (part instanceof AbsTouchAnimPart) {
                    memento.addFrameTouchAnimPartMementos(((AbsTouchAnimPart) part).createMemento());
                }
            }
        }

        return memento;
    }

    /**
     * 从快照恢复工程
     */
    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        // Any memento that is not a ProjectMemento is ignored and nothing changes.
        if (memento instanceof ProjectMemento) {
            ProjectMemento m = (ProjectMemento) memento;
            bgMirrorFlag = m.isBgMirrorFlag();
            canvasScaleFollowVideo = m.isCanvasScaleFollowVideo();
            musicVolume = m.getMusicVolume();
            videoVolume = m.getVideoVolume();
            useVignette = m.isUseVignette();
            videoScale = m.getVideoScale();
            saveVideoPath = m.getSaveVideoPath();
            slideshow = m.isSlideshow();
            frameWaitTime = m.getFrameWaitTime();
            // Without a background memento the current background is kept, not cleared.
            if (m.getBackgroundMemento() != null) {
                BackgroundMemento bgMemento = m.getBackgroundMemento();
                background = bgMemento.createBackgroundRes();
                background.setContext(PlayerConfig.appContext);
                background.restoreFromMemento(bgMemento);
            }

            // Video parts come first, so fixTransitions and cloneSharedSources see the restored
            // clip order.
            restoreVideoParts(m);
            restorePicParts(m);
            restoreFilterParts(m);
            restoreMusicParts(m);
            restoreVideoStickers(m);
            restoreTouchAnimParts(m);
            restoreFrameParts(m);

            // Uses the current hardwareSizeSupported; this path does not run checkSizeSupport
            // again.
            fixTransitions();

            // Runs after every list is rebuilt, because restoreVideoParts can give several parts
            // one shared decoder.
            cloneSharedSources();
        }
    }

    @Override
    public long getOriginatorMark() {
        return createTime;
    }

    private boolean isVideoFileExists(String path) {
        if (path == null || "".equals(path)) {
            return false;
        }
        if (path.contains("file://")) {
            String substring = path.substring(7, path.length());
            if (new File(substring).exists()) {
                return true;
            }
        } else {
            if (new File(path).exists()) {
                return true;
            }
        }

        return false;
    }

    /**
     * 去掉首个片段及过短片段的片头转场，并同步到前一片段的片尾转场
     */
    public void fixTransitions() {
        // Example: parts A, B (1500 long, with a head transition) and C (with one). B's head
        // transition is cleared and A's end transition set to null; C keeps its head, and B's end
        // transition becomes C's head. The last part's end transition is never set here.
        for (int i = 0; i < videoParts.size(); i++) {
            VideoPart part = videoParts.get(i);
            if (i > 0) {
                if (part.getLengthInTime() < 2000) {
                    part.setHeadTransition(null);
                }
                VideoTransition transition = part.getHeadTransition();
                part = videoParts.get(i - 1);
                if (transition != null) {
                    part.setEndTransition(transition, hardwareSizeSupported);
                } else {
                    part.setEndTransition(null, hardwareSizeSupported);
                }
            } else {
                // The first part has nothing before it, so its head transition is always removed.
                videoParts.get(i).setHeadTransition(null);
            }
        }
    }

    /**
     * Names the file video_ plus the local time down to seconds, creates the folder and an empty
     * file, and stores the path in saveVideoPath. If external storage is null, nothing changes.
     */
    public void createVideoFile() {
        File sdCardFile = Environment.getExternalStorageDirectory();
        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy_MM_dd_HH_mm_ss", Locale.US);
        String date = format.format(new Date(System.currentTimeMillis()));
        if (sdCardFile != null) {
            String tempPath;
            // A non-empty filesDir takes priority over the external storage folder.
            if (PlayerConfig.filesDir != null && !PlayerConfig.filesDir.equals("")) {
                tempPath = PlayerConfig.filesDir;
            } else {
                // The app's folder, as Settings shows it; tempDir holds the chosen folder's root.
                tempPath = sdCardFile.getAbsolutePath()
                        + "/" + PlayerConfig.cacheDir;
            }

            String dir = "" + tempPath;
            // Two calls within the same second produce the same path; createNewFile leaves an
            // existing file as it is.
            saveVideoPath = tempPath + "/video_" + date + ".mp4";
            File fileDir = new File(dir);
            if (!fileDir.exists()) {
                // Creates any missing parent folders too; a failure is not reported.
                fileDir.mkdirs();
            }

            File saveVideoFile = new File(saveVideoPath);
            try {
                saveVideoFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same folder rule as createVideoFile and also writes saveVideoPath, here as the
     * given name plus .AAC.
     */
    public void createAudioFile(String name) {
        File sdCardFile = Environment.getExternalStorageDirectory();
        if (sdCardFile != null) {
            // The save folder of createVideoFile: tempDir holds the chosen folder's root, not a folder name.
            String tempPath = PlayerConfig.filesDir != null && !PlayerConfig.filesDir.equals("") ? PlayerConfig.filesDir
                    : sdCardFile.getAbsolutePath() + "/" + PlayerConfig.cacheDir;
            String dir = "" + tempPath;
            saveVideoPath = tempPath + "/" + name + ".AAC";

            File fileDir = new File(dir);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }

            File saveVideoFile = new File(saveVideoPath);
            try {
                saveVideoFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void setReverseType(VideoReverse.ReverseType reverseType) {
        // Read here only by getDuration, where the two combined types double the total length.
        this.reverseType = reverseType;
    }

    public VideoReverse.ReverseType getReverseType() {
        return reverseType;
    }

    public void setReverseMode(VideoReverse.ReverseMode reverseMode) {
        this.reverseMode = reverseMode;
    }

    public VideoReverse.ReverseMode getReverseMode() {
        return reverseMode;
    }
}
