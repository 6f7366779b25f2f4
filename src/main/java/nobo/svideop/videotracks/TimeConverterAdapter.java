/*
 * Lets a TimelineRuler convert between pixels and time by passing both directions to the view's
 * own pix2time and time2pix, so the ruler and the tracks share one scale.
 */
package nobo.svideop.videotracks;

class TimeConverterAdapter implements TimelineRuler.TimeConverter {

    final MultipleTracksView view;

    TimeConverterAdapter(MultipleTracksView view) {
        this.view = view;
    }

    @Override
    public long pix2time(double pix) {
        return view.pix2time(pix);
    }

    @Override
    public double time2pix(double time) {
        return view.time2pix(time);
    }
}
