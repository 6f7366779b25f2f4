/*
 * Base class for timed media parts. Each instance takes its id from a static counter shared by all
 * subclasses, and subclasses supply containment, cloning, splitting and the time length.
 */
package mobi.alriro.ffplayerlib.part;

import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;

public abstract class MediaPart implements ObjectOriginator {
	protected double lengthInTime;
	protected static int createNumber = 0;
	protected int id;
	public MediaPart() {
		super();
		// Ids rise by one for each construction of any subclass, so a clone always gets a new id.
		this.id = createNumber;
		createNumber++;
	}

	abstract public boolean contains(long time);

	@Override
	abstract public MediaPart clone();

	abstract public MediaPart split(long splitTime);

	public double getLengthInTime() {
		return lengthInTime;
	}

	@Override
	public String toString() {
		return "VideoPart_id=" + id;
	}

}
