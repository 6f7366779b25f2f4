/*
 * Represents a music clip placed on the timeline between startTime and endTime and backed by one
 * AudioPart. setTimeRange fills that range with repeated clones of the part, so a shorter track
 * loops to cover it. The memento methods save the range, resource and audio part, and restoring
 * rebuilds the clones.
 */
package mobi.alriro.ffplayerlib.core;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.mementos.AddMusicPartMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.MediaPart;
import mobi.alriro.ffplayerlib.resource.MusicRes;

public class MusicPart implements TimeRange, ObjectOriginator {
    /**
     * duration equals endTime minus startTime once setTimeRange has run; sampleCount is set only
     * by the three-argument constructor.
     */
    private long startTime, endTime, duration, sampleCount;
    private AudioPart audioPart;
    /**
     * Clones of audioPart, laid back to back to cover the range.
     */
    private List<AudioPart> parts;
    private long originatorMark;
    private MusicRes musicRes;

    public MusicPart(AudioPart audioPart) {
        this.audioPart = audioPart;
        parts = new ArrayList<>();
    }

    public void setMusicRes(MusicRes musicRes) {
        this.musicRes = musicRes;
    }

    public List<AudioPart> getAudioParts() {
        return parts;
    }

    public int getSampleCount() {
        return (int) sampleCount;
    }

    /**
     * Half-open: a time equal to endTime is outside.
     */
    public boolean contains(long time) {
        return startTime <= time && time < endTime;
    }

    public MusicRes getMusicRes() {
        return musicRes;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    @Override
    public long getOriginatorMark() {
        return originatorMark;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        if (memento instanceof AddMusicPartMemento) {
            musicRes = ((AddMusicPartMemento) memento).getMusicRes();
            startTime = ((AddMusicPartMemento) memento).getStartVideoTime();
            endTime = ((AddMusicPartMemento) memento).getEndVideoTime();
            duration = ((AddMusicPartMemento) memento).getLengthInTime();
            originatorMark = ((AddMusicPartMemento) memento).getOriginatorMark();
            if (audioPart != null) {
                audioPart.restoreFromMemento(((AddMusicPartMemento) memento).getAudioPartMemento());
            }
            // Rebuilds the clones from the restored audio part and recomputes duration from the
            // restored range.
            setTimeRange(startTime, endTime);
        }
    }

    /**
     * Adds clones until their summed length reaches the duration. A 10000 range with a 3000 part
     * gets clones at 0, 3000, 6000 and 9000, four in all, with the last running past the end. An
     * empty or negative range adds none.
     */
    public void setTimeRange(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        duration = endTime - startTime;

        parts.clear();
        long tmpLength = 0;
        while (tmpLength < duration) {
            MediaPart tmpPart = audioPart.clone();
            ((List) parts).add(tmpPart);
            // A part with no length would never advance the total, so the loop stops after adding
            // it.
            if (tmpPart.getLengthInTime() <= 0) {
                break;
            }
            tmpLength += tmpPart.getLengthInTime();
        }
    }

    @Override
    public MusicPart clone() {
        // The copy shares the same AudioPart and builds its own clone list.
        MusicPart tmpPart = new MusicPart(audioPart);
        tmpPart.setMusicRes(musicRes);
        tmpPart.setTimeRange(startTime, endTime);
        return tmpPart;
    }

    @Override
    public AddMusicPartMemento createMemento() {
        AddMusicPartMemento memento = new AddMusicPartMemento();
        memento.setMusicRes(musicRes);
        memento.setStartVideoTime(startTime);
        memento.setEndVideoTime(endTime);
        memento.setLengthInTime(duration);
        memento.setAudioPartMemento(audioPart.createMemento());
        memento.setOriginatorMark(originatorMark);
        return memento;
    }

    public MusicPart(AudioPart audioPart, long startTime, long endTime) {
        this.audioPart = audioPart;
        parts = new ArrayList<>();
        setTimeRange(startTime, endTime);
        // For example, a 10000 range with a sample duration of 25 gives 400 samples.
        sampleCount = Math.round((endTime - startTime) / audioPart.getAudioSource().getSampleDuration());
        // The creation time in milliseconds serves as this originator's mark.
        this.originatorMark = System.currentTimeMillis();
    }

    public AudioPart getAudioPart() {
        return audioPart;
    }
}
