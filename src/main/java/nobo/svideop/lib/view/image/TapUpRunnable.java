/*
 * Delivers a delayed tap-up to the touch view's listener, reading the listener when run, not when
 * posted.
 */
package nobo.svideop.lib.view.image;

class TapUpRunnable implements Runnable {

    final TouchImageView touchView;

    TapUpRunnable (TouchImageView view) {
        touchView = view;
    }

    @Override
    public void run() {
        touchView.downListener.onTapUp();
    }
}
