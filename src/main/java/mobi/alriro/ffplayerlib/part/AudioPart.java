/*
 * Describes a span of an AudioPlayer's audio between a start and an end time, and saves or
 * restores that span through an AudioPartMemento. The three-argument constructor derives the time
 * length and sample count from the bounds, while the one-argument constructor leaves them at zero
 * until restoreFromMemento fills them in. clone re-runs that derivation through the three-argument
 * constructor instead of copying the fields.
 */
package mobi.alriro.ffplayerlib.part;

import mobi.alriro.ffplayerlib.core.AudioPlayer;
import mobi.alriro.ffplayerlib.mementos.AudioPartMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

public class AudioPart extends MediaPart {
	private AudioPlayer audioSource;
	private long startTime, endTime;
	private int samplesLength;

	public AudioPart(AudioPlayer audioSource) {
		super();
		this.audioSource = audioSource;
	}

	public AudioPart(AudioPlayer audioSource, long startTime, long endTime) {
		super();
		this.audioSource = audioSource;
		this.startTime = startTime;
		this.endTime = endTime;
		this.lengthInTime = this.endTime - this.startTime;
		// The sample count is the span divided by one sample's duration, truncated to an int; for
		// example, a 1000 ms span with a 20 ms sample duration gives 50.
		this.samplesLength = (int) (lengthInTime / this.audioSource.getSampleDuration());
	}

	/**
	 * 复制对象
	 */
	@Override
	public AudioPart clone(){
		return new AudioPart(audioSource, startTime, endTime);
	}

	@Override
	public boolean contains(long pos) {
		// The interval is half-open, so a position equal to endTime is outside.
		// FilterPart.contains is different because it includes both ends.
		return (pos >= startTime && pos < endTime);
	}

	@Override
	public MediaPart split(long pos) {
		return null;
	}

	public AudioPlayer getAudioSource() {
		return audioSource;
	}

	public long getEndTime() {
		return endTime;
	}

	public int getLengthInSamples() {
		return samplesLength;
	}

	public long getStartTime() {
		return startTime;
	}

	@Override
	public void restoreFromMemento(ObjectMemento memento) {
		if (memento instanceof AudioPartMemento) {
			AudioPartMemento audioMemento = (AudioPartMemento) memento;
			this.startTime = audioMemento.getStartTime();
			this.endTime = audioMemento.getEndTime();
			this.samplesLength = audioMemento.getSamplesLength();
			// The time length is recomputed from the restored bounds. The audio source is not
			// restored here and has to be supplied separately with setAudioSource.
			this.lengthInTime = this.endTime - this.startTime;
		}
	}

	public void setAudioSource(AudioPlayer audioSource) {
		this.audioSource = audioSource;
	}

	@Override
	public AudioPartMemento createMemento() {
		AudioPartMemento audioMemento = new AudioPartMemento();
		// With no audio source, the memento comes back with none of its path, times or sample
		// count set.
		if (audioSource != null) {
			audioMemento.setAuidoPath(audioSource.getDataSource());
			audioMemento.setStartTime(this.startTime);
			audioMemento.setEndTime(this.endTime);
			audioMemento.setSamplesLength(this.samplesLength);
		}
		return audioMemento;
	}

	@Override
	public long getOriginatorMark() {
		return 0;
	}

}
