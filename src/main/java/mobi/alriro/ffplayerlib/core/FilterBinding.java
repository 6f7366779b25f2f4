package mobi.alriro.ffplayerlib.core;

import mobi.alriro.ffplayerlib.player.FilterHost;
import nobo.svideop.lib.filter.gpu.father.GPUImageFilter;

class FilterBinding implements FilterHost.FilterListener {
    final VideoRecorder3 owner;

    FilterBinding(VideoRecorder3 owner) {
        this.owner = owner;
    }

    /**
     * Forwards every filter change from the FilterHost to the recorder's renderer.
     */
    @Override
    public void onFilterSet(GPUImageFilter filter) {
        owner.renderer.setFilter(filter);
    }
}
