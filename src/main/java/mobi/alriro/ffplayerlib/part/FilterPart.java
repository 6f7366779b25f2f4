/*
 * Applies one GPU filter type over an inclusive time range, and saves and restores that state
 * through FilterPartMemento. Besides the current filterType it keeps oriFilterType, the type the
 * part was created with. hashCode uses oriFilterType, so the hash stays tied to the creation type
 * even when subclasses change the protected filterType. The start and end setters recompute
 * lengthInTime from the bounds.
 */
package mobi.alriro.ffplayerlib.part;

import mobi.alriro.ffplayerlib.core.TimeRange;
import mobi.alriro.ffplayerlib.mementos.FilterPartMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;

import nobo.svideop.lib.filter.gpu.GPUFilterType;

public class FilterPart implements TimeRange, ObjectOriginator {
	protected GPUFilterType filterType = GPUFilterType.NOFILTER;

	/**
	 * This field is initialised from filterType in declaration order, so a part built with the
	 * no-argument constructor starts with NOFILTER in both fields.
	 */
	private GPUFilterType oriFilterType = filterType;
	protected long startTime;
	protected long endTime;
	protected double lengthInTime;
public FilterPart(){};
	/**
	 * Hook for subclasses that react to the current play time.
	 * @param nowPlayTime
	 */
	public void setPlayTime(long nowPlayTime) {
	}

	public FilterPart(GPUFilterType filterType, long startTime, long endTime) {
		this.filterType = filterType;
		this.oriFilterType = filterType;
		this.startTime = startTime;
		this.endTime = endTime;
		this.lengthInTime = this.endTime - this.startTime;
	}

	@Override
	public boolean contains(long nowTime) {
		// Both ends are inclusive: for a part from 1000 to 2000, the times 1000 and 2000 are both
		// contained.
		return startTime <= nowTime && nowTime <= endTime;
	}

	@Override
	public long getEndTime() {
		return endTime;
	}

	public GPUFilterType getFilterType() {
		return filterType;
	}

	public double getLengthInTime() {
		return lengthInTime;
	}

	@Override
	public long getStartTime() {
		return startTime;
	}

	@Override
	public int hashCode(){
		return oriFilterType.hashCode();
	}

	@Override
	public void restoreFromMemento(ObjectMemento memento) {
		if (memento instanceof FilterPartMemento) {
			FilterPartMemento filterMemento = (FilterPartMemento)memento;
			this.startTime = filterMemento.getStartTime();
			this.endTime = filterMemento.getEndTime();
			// The length is taken from the memento as stored and is not recomputed from the
			// restored bounds.
			this.lengthInTime = filterMemento.getLengthInTime();
			this.filterType = filterMemento.getFilterType();
			this.oriFilterType = filterMemento.getOriFilterType();
		}
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
		this.lengthInTime = endTime - startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
		this.lengthInTime = endTime - startTime;
	}

	/**
	 * 复制对象
	 */
	@Override
	public FilterPart clone() {
		// The copy is always a plain FilterPart, even when called on a subclass that does not
		// override clone.
		FilterPart filterPart = new FilterPart();
		filterPart.filterType = this.filterType;
		// The copy's original type is set to this part's current filterType rather than its
		// oriFilterType, so the copy's hash follows the type in effect at the moment of cloning.
		filterPart.oriFilterType = this.filterType;
		filterPart.startTime = this.startTime;
		filterPart.endTime = this.endTime;
		filterPart.lengthInTime = this.lengthInTime;
		return filterPart;
	}


	@Override
	public FilterPartMemento createMemento() {
		FilterPartMemento filterMemento = new FilterPartMemento();
		filterMemento.setStartTime(this.startTime);
		filterMemento.setEndTime(this.endTime);
		filterMemento.setLengthInTime(this.lengthInTime);
		filterMemento.setFilterType(this.filterType);
		filterMemento.setOriFilterType(this.oriFilterType);
		return filterMemento;
	}

	@Override
	public long getOriginatorMark() {
		return 0;
	}
}
