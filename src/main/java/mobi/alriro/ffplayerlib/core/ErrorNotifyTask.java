/*
 * Runnable that calls the loop's worker onError callback when run.
 */
package mobi.alriro.ffplayerlib.core;

class ErrorNotifyTask implements Runnable {
    final RecorderLoop player;

    ErrorNotifyTask(RecorderLoop player) {
        this.player = player;
    }

    @Override
    public void run() {
        player.worker.onError();
    }

}
