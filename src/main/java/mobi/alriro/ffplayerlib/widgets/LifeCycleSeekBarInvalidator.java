/*
 * Runnable that redraws its LifeCycleSeekBar; setBitmapList posts one through the view's Handler.
 */
package mobi.alriro.ffplayerlib.widgets;

class LifeCycleSeekBarInvalidator implements Runnable {

    final LifeCycleSeekBar bar;

    LifeCycleSeekBarInvalidator(LifeCycleSeekBar bar) {
        this.bar = bar;
    }

    @Override
    public void run() {
        bar.invalidate();
    }
}
