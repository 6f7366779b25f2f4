/*
 * Pairs a GPU filter type with a time value in public fields, as a Serializable holder.
 */
package mobi.alriro.ffplayerlib.part;

import java.io.Serializable;

import nobo.svideop.lib.filter.gpu.GPUFilterType;

public class FilterItem implements Serializable{
	public GPUFilterType filterType;
	public long time;

	public FilterItem(GPUFilterType filterType, long time) {
		this.filterType = filterType;
		this.time = time;
	}
}
