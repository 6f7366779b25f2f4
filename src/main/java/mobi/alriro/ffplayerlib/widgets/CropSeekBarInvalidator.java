/*
 * Runnable that redraws a LifeCycleSeekBar when run, for posting to a Handler.
 */
package mobi.alriro.ffplayerlib.widgets;

class CropSeekBarInvalidator implements Runnable {

    final LifeCycleSeekBar bar;

    CropSeekBarInvalidator(LifeCycleSeekBar bar) {
        this.bar = bar;
    }

    @Override
    public void run() {
        bar.invalidate();
    }
}
