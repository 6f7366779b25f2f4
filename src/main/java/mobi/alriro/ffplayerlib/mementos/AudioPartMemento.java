/*
 * Holds an audio part's file path, start and end times and sample count as plain serializable
 * values, for AddMusicPartMemento to embed.
 */
package mobi.alriro.ffplayerlib.mementos;

/**
 * Snapshot of an AudioPart: the audio file path and the used range.
 */
public class AudioPartMemento extends ObjectMemento {

    private static final long serialVersionUID = 1L;

    /**
     * The field and accessor names are spelled as they are, and serialization stores the field
     * under that name, so renaming it changes the saved format.
     */
    private String auidoPath;
    private long startTime;
    private long endTime;
    private int samplesLength;

    public String getAuidoPath() {
        return auidoPath;
    }

    public void setAuidoPath(String auidoPath) {
        this.auidoPath = auidoPath;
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

    public int getSamplesLength() {
        return samplesLength;
    }

    public void setSamplesLength(int samplesLength) {
        this.samplesLength = samplesLength;
    }
}
