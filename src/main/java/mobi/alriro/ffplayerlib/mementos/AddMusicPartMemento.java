/*
 * Holds a MusicPart's state between edits and in saved drafts: where it sits on the video
 * timeline, the chosen MusicRes, its length, and a nested AudioPartMemento for the audio range.
 * The music part fills it through setters and reads it back on restore. contains matches a part to
 * this snapshot by the originator mark.
 */
package mobi.alriro.ffplayerlib.mementos;

import mobi.alriro.ffplayerlib.core.MusicPart;
import mobi.alriro.ffplayerlib.resource.MusicRes;

/**
 * Snapshot of a MusicPart: its place on the video timeline, the music chosen and its audio part.
 */
public class AddMusicPartMemento extends ObjectMemento {

    /**
     * Java serialization checks this value, so changing it makes drafts saved earlier unreadable.
     */
    private static final long serialVersionUID = 1L;

    private MusicRes musicRes;
    private long startVideoTime;
    private long endVideoTime;
    private long lengthInTime;
    /**
     * The audio range goes into its own memento, so it is serialized as part of this one.
     */
    private AudioPartMemento audioPartMemento;

    public boolean contains(MusicPart part) {
        // Matching uses the originator mark, not object identity, so a part rebuilt from a draft
        // still matches if it carries the same mark. Null never matches.
        return part != null && part.getOriginatorMark() == getOriginatorMark();
    }

    public MusicRes getMusicRes() {
        return musicRes;
    }

    public void setMusicRes(MusicRes musicRes) {
        this.musicRes = musicRes;
    }

    public long getStartVideoTime() {
        return startVideoTime;
    }

    public void setStartVideoTime(long startVideoTime) {
        this.startVideoTime = startVideoTime;
    }

    public long getEndVideoTime() {
        return endVideoTime;
    }

    public void setEndVideoTime(long endVideoTime) {
        this.endVideoTime = endVideoTime;
    }

    public long getLengthInTime() {
        return lengthInTime;
    }

    public void setLengthInTime(long lengthInTime) {
        this.lengthInTime = lengthInTime;
    }

    public AudioPartMemento getAudioPartMemento() {
        return audioPartMemento;
    }

    public void setAudioPartMemento(AudioPartMemento audioPartMemento) {
        this.audioPartMemento = audioPartMemento;
    }
}
